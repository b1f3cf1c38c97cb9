/*
 * Shows one shayari, with buttons to copy, edit, favourite and share it, and arrows to step
 * through the list held by the application. onCreate reads the starting shayari as JSON, a
 * notification flag and a list position from the arguments. onCreateView wires every button to one
 * shared click listener, loads the list and calls showCurrentShayari, which picks the entry at
 * statusPosition and refreshes the text and favourite icon. The arrows only change statusPosition
 * and call showCurrentShayari again. Edit and share hand the displayed text to the host
 * ShayariActivity.
 */
package com.syteria.name.photo.editor.shayari;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.objects.ShayariData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.google.gson.Gson;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.MyApplication;
import com.hd.fashion.ShayariActivity;

import java.util.ArrayList;
import java.util.Objects;

public class ShayariDetailsFragment extends Fragment {
    private final String TAG = ShayariDetailsFragment.class.getSimpleName();
    private TextView shayariText;
    /**
     * The shayari now on screen. It starts as the one decoded from the arguments and is replaced
     * by a list entry whenever showCurrentShayari finds statusPosition in range.
     */
    private ShayariData shayariData;
    public AppUpdateDialogs messageDialog = new AppUpdateDialogs();
    /**
     * Set to true in onCreate whenever the notify_open key exists, whatever its value.
     */
    private boolean notifyOpen = false;
    private ImageView favouriteIcon;
    /**
     * Created in onCreateView, so the click listener and updateFavouriteIcon depend on the view
     * having been built first.
     */
    private FavouritesStore favouritesStore;
    /**
     * Index into shayariList, 0 unless the arguments carry status_position.
     */
    private int statusPosition;
    /**
     * Final, so loadShayariList refills this same list in place.
     */
    private final ArrayList<ShayariData> shayariList = new ArrayList<>();
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            // Every button, the arrows included, is ignored while no shayari is set.
            if (shayariData == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.img_copy_to_clipboard:
                    // Any failure is logged, including the NullPointerException from
                    // requireNonNull when the fragment is detached. The toast follows the
                    // clipboard call, so it is skipped on failure.
                    try {
                        ((ClipboardManager)
                                Objects.requireNonNull(getActivity())
                                        .getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(
                                        ClipData.newPlainText(
                                                getString(R.string.message),
                                                shayariText.getText().toString()));
                        Toast.makeText(
                                        Objects.requireNonNull(getActivity()),
                                        getString(R.string.msg_caption_copied),
                                        Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                case R.id.img_edit_shayari:
                    // toString drops the HTML styling rendered by displayTitle, so the host gets
                    // plain text. A host that is not ShayariActivity gets nothing.
                    if (Objects.requireNonNull(getActivity()) instanceof ShayariActivity) {
                        ((ShayariActivity) Objects.requireNonNull(getActivity()))
                                .onShayariSelected(shayariText.getText().toString());
                    }
                    break;
                case R.id.img_favourite:
                    // The store, not the is_favourite field, decides the current state. The field
                    // and the icon are then set to match the new state.
                    if (favouritesStore.isFavourite(shayariData)) {
                        shayariData.is_favourite = false;
                        favouritesStore.removeFavourite(shayariData);
                        favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_header);
                    } else {
                        shayariData.is_favourite = true;
                        favouritesStore.addFavourite(shayariData);
                        favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_active_header);
                    }
                    break;
                case R.id.img_left_arrow:
                    // The left arrow moves forward through the list and stops at the last index.
                    if (shayariList.size() != 0 && statusPosition < shayariList.size() - 1) {
                        // Example with 5 entries: taps move 0 to 1 and on to 4. At 4 the check 4 <
                        // 4 fails, so further taps do nothing.
                        statusPosition++;
                        showCurrentShayari();
                    }
                    break;
                case R.id.img_right_arrow:
                    // Moves back towards index 0. From 2, two taps reach 0 and a third does
                    // nothing.
                    if (statusPosition > 0) {
                        statusPosition--;
                        showCurrentShayari();
                    }
                    break;
                case R.id.img_share:
                    // The plain share button passes an empty package name, while the other share
                    // buttons name a target app package.
                    shareShayari(shayariText.getText().toString(), "");
                    break;
                case R.id.img_share_facebook:
                    shareShayari(shayariText.getText().toString(), "com.facebook.katana");
                    break;
                case R.id.img_share_instagram:
                    shareShayari(shayariText.getText().toString(), "com.instagram.android");
                    break;
                case R.id.img_share_whatup:
                    shareShayari(shayariText.getText().toString(), "com.whatsapp");
                    break;
            }
        }
    };

    /**
     * Renders the title field as HTML and leaves the text unchanged when no shayari is set.
     */
    private void displayTitle() {
        if (shayariData != null) {
            // API 24 and up use the flags overload with Html.FROM_HTML_MODE_LEGACY. Older
            // releases only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shayariText.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                shayariText.setText(Html.fromHtml(shayariData.title));
            }
        }
    }

    /**
     * Without a network, a settings dialog is shown and nothing is shared. With one, the text and
     * package go to the host ShayariActivity; any other host does nothing.
     */
    private void shareShayari(String text, String packageName) {
        if (!AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            this.messageDialog.showSettingsDialog(
                    Objects.requireNonNull(getActivity()),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false);
        } else if (Objects.requireNonNull(getActivity()) instanceof ShayariActivity) {
            ((ShayariActivity) Objects.requireNonNull(getActivity())).shareShayari(text, packageName);
        }
    }

    private void showCurrentShayari() {
        Logger.logWarning(this.TAG, "shayariData.size():" + this.shayariList.size());
        Logger.logWarning(this.TAG, "status_position:" + this.statusPosition);
        // An out-of-range position keeps the previous shayari; for example, an empty list keeps
        // the one from the arguments. The icon and text are still refreshed either way.
        if (this.shayariList.size() > this.statusPosition) {
            this.shayariData = this.shayariList.get(this.statusPosition);
        }
        updateFavouriteIcon();
        displayTitle();
    }

    /**
     * clear runs before addAll, so a second onCreateView call does not duplicate entries. If the
     * cast fails, the list is left untouched. If getShayaris throws, the list stays empty. Either
     * way the error is only logged.
     */
    private void loadShayariList(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            this.shayariList.clear();
            this.shayariList.addAll(myApplication.getShayaris());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void updateFavouriteIcon() {
        // With no shayari set, the inactive icon is shown.
        if (this.shayariData == null || !
                this.favouritesStore.isFavourite(this.shayariData)) {
            this.favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_header);
        } else {
            this.favouriteIcon.setImageResource(R.drawable.icon_ideas_favourites_active_header);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shayari arrives as a JSON string in the arguments and is decoded with Gson.
        if (getArguments() != null && getArguments().containsKey("shayari_data")) {
            this.shayariData = new Gson().fromJson(getArguments().getString("shayari_data"), ShayariData.class);
        }
        if (getArguments() != null && getArguments().containsKey("notify_open")) {
            String notifyOpenValue = getArguments().getString("notify_open");
            this.notifyOpen = true;
            Logger.logWarning(this.TAG, "notify_open::" + notifyOpenValue);
        }
        if (getArguments() != null && getArguments().containsKey("status_position")) {
            this.statusPosition = getArguments().getInt("status_position", 0);
            Logger.logWarning(this.TAG, "status_position::" + this.statusPosition);
        }
        // Runs only while the stored flag is false. The flag is saved before the host check, so
        // later openings skip this block whatever the host is.
        if (!AppUtils.getBooleanPref(Objects.requireNonNull(getActivity()), "mobile_level_achieved", Boolean.FALSE)) {
            AppUtils.saveBooleanPref(Objects.requireNonNull(getActivity()), "mobile_level_achieved", Boolean.TRUE);
            if (Objects.requireNonNull(getActivity()) instanceof ShayariActivity) {
                ((ShayariActivity) Objects.requireNonNull(getActivity())).onAdLoadEvent("Shayari Details");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shayari_details, container, false);
        // requireNonNull throws if the fragment is not attached to an activity.
        this.favouritesStore = new FavouritesStore(Objects.requireNonNull(getActivity()));
        this.shayariText = view.findViewById(R.id.txt_shayari);
        this.shayariText.setTypeface(AppUtils.loadAppTypeface(Objects.requireNonNull(getActivity())));

        // Every button shares clickListener, which picks its action by switching on the view id.
        view.findViewById(R.id.img_share_whatup).setOnClickListener(this.clickListener);
        view.findViewById(R.id.img_share_instagram).setOnClickListener(this.clickListener);
        view.findViewById(R.id.img_share).setOnClickListener(this.clickListener);
        ImageView editButton = view.findViewById(R.id.img_edit_shayari);
        editButton.setOnClickListener(this.clickListener);
        view.findViewById(R.id.img_copy_to_clipboard).setOnClickListener(this.clickListener);
        this.favouriteIcon = view.findViewById(R.id.img_favourite);
        this.favouriteIcon.setOnClickListener(this.clickListener);
        ImageView rightArrow = view.findViewById(R.id.img_right_arrow);
        rightArrow.setOnClickListener(this.clickListener);
        ImageView leftArrow = view.findViewById(R.id.img_left_arrow);
        leftArrow.setOnClickListener(this.clickListener);
        // When opened from a notification, editing and navigation are hidden
        if (this.shayariData == null || !this.notifyOpen) {
            // The controls stay visible whenever no shayari came in the arguments, even when
            // notify_open was set.
            editButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
        }
        // The list loads after the views and store exist, so showCurrentShayari can set the text
        // and icon at once. The arguments' shayari is replaced here when statusPosition is within
        // the list.
        loadShayariList(Objects.requireNonNull(getActivity()));
        showCurrentShayari();
        return view;
    }

    /**
     * Fixed name for the fragment, equal to the class's simple name.
     */
    public static String getFragmentName() {
        return "ShayariDetailsFragment";
    }
}
