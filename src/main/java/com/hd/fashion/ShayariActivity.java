/*
 * Hosts a fragment flow for browsing, reading and sharing short texts, and can hand a chosen
 * item's path back to the caller. onCreate reads the "is_select", "shayari_data" and "notify_open"
 * extras, then places the first fragment. A notification launch gets a details fragment; otherwise
 * cached category metadata in preferences picks a main-category fragment or a plain list. The
 * public navigation methods swap fragments through replaceFragment onto the back stack, so back
 * walks the screens in reverse. Sharing appends a short link, waits on processDirectAd, then
 * copies the text and sends it as text/plain.
 */
package com.hd.fashion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.shayari.ShayariDetailsFragment;
import com.syteria.name.photo.editor.shayari.ShayariListFragment;
import com.syteria.name.photo.editor.shayari.ShayariMainCategoryFragment;
import com.syteria.name.photo.editor.shayari.ShayariSubCategoryFragment;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.lang.reflect.Type;

public class ShayariActivity extends LocalBaseActivity {
    private final String tag = this.getClass().getSimpleName();
    /**
     * Set only when the launch carried "notify_open". It changes both the first fragment and what
     * back does.
     */
    private boolean fromNotification = false;
    /**
     * Raw text from the "shayari_data" extra, forwarded to the details fragment only on a
     * notification launch.
     */
    private String shayariData;
    /**
     * From the "is_select" extra; forwarded to each list fragment created in this class.
     */
    private boolean isSelect = false;

    /**
     * Returns the chosen path as RESULT_OK under "shayari_path" and closes.
     */
    private void returnShayariPath(String shayariPath) {
        Intent intent = new Intent();
        intent.putExtra("shayari_path", shayariPath);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * The text is always copied to the clipboard first, whatever the target, and a clipboard
     * failure is only logged. A null or empty packageName leaves SEND unbound, so the user picks
     * the app. A named app that is missing ends in a toast with no fallback.
     */
    private void shareText(String shayari, String packageName) {
        try {
            ((ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(this.getString(R.string.message), shayari));
            dialogs.showToast(this.getActivity(), this.getString(R.string.msg_caption_copied));
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (packageName != null && packageName.length() != 0) {
            try {
                Intent packageShareIntent = new Intent(Intent.ACTION_SEND);
                packageShareIntent.setType("text/plain");
                packageShareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
                packageShareIntent.putExtra(Intent.EXTRA_TEXT, shayari);
                packageShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                packageShareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                packageShareIntent.setPackage(packageName);
                this.startActivityForResult(packageShareIntent, AppConstants.requestCodeSmall);
            } catch (Exception e) {
                e.printStackTrace();
                dialogs.showToast(this.getActivity(), this.getString(R.string.no_app_found));
            }
        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shayari);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                this.startActivityForResult(shareIntent, AppConstants.requestCodeSmall);
            } catch (Exception e) {
                e.printStackTrace();
                dialogs.showToast(this.getActivity(), this.getString(R.string.no_app_found));
            }
        }

    }

    /**
     * Every swap is added to the back stack under its tag, including the first one from onCreate,
     * so popping the last entry leaves the container empty. The four animations are, in order,
     * enter, exit, pop-enter and pop-exit. commit throws IllegalStateException after state is
     * saved; that and any other error is printed and the swap dropped.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(
                    R.anim.slide_out_right, R.anim.slide_in_left,
                    R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

            transaction.addToBackStack(tag);
            transaction.replace(R.id.fragment_container, fragment, tag);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning the path is handed to processDirectAd as its callback, with 2 as the second
     * argument.
     */
    public void onShayariSelected(String path) {
        this.processDirectAd(() -> {
            this.returnShayariPath(path);
        }, 2);
    }

    /**
     * The position goes to ShayariDetailsFragment under the "status_position" key.
     */
    public void showShayariDetails(int position) {
        // Like the other navigation methods, it records the step with AdHelper and calls
        // checkProcessAd(false) before swapping in the new fragment.
        AdHelper.registerNavigation(this.getActivity());
        this.checkProcessAd(false);
        Fragment fragment = new ShayariDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("status_position", position);


        fragment.setArguments(bundle);
        this.replaceFragment(fragment, ShayariDetailsFragment.getFragmentName());
    }

    /**
     * All text shares launch with requestCodeSmall, so coming back from any target re-runs
     * checkProcessAd(false); the result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == AppConstants.requestCodeSmall) {
            this.checkProcessAd(false);
        }

    }

    @Override
    public void onBackPressed() {
        if (fromNotification) {
            // Opened from a notification: go back to the splash screen instead of closing
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            // super.onBackPressed pops the top back-stack entry. If that entry was the first
            // fragment, the count drops to 0 and the container is empty, so a second call finishes
            // the activity. E.g. with list then details: back from details leaves one entry, and
            // back from list leaves zero and closes.
            super.onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shayari);
        this.setActivity(this);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("is_select")) {
            isSelect = this.getIntent().getExtras().getBoolean("is_select", false);
        }


        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("shayari_data")) {
            shayariData = this.getIntent().getExtras().getString("shayari_data");
            Logger.logInfo(this.tag, "Shayari Details::" + shayariData);

        }

        // The presence of the key alone marks a notification launch; its value is only logged.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = this.getIntent().getExtras().getString("notify_open");
            Logger.logInfo(this.tag, "notify_open::" + notify_open);
            fromNotification = true;
            trackAdStatus("notify_open", "Shayari Details");
        }

        Logger.logInfo(this.tag, "is_from_notification::" + fromNotification);

        // After recreation, the top restored back-stack entry is popped and any fragment left in
        // the container is removed. That way the fragment placed below does not sit on a restored
        // one.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        // Needs both the notification flag and data. A notification launch without "shayari_data"
        // falls through to the category check.
        if (fromNotification && shayariData != null) {
            Fragment fragment = new ShayariDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("shayari_data", shayariData);
            bundle.putString("notify_open", "notify_open");
            fragment.setArguments(bundle);
            replaceFragment(fragment, ShayariDetailsFragment.getFragmentName());
        } else {
            // Category metadata is the JSON cached under "meta_data". A null result or an empty
            // category list opens the plain list directly.
            String metaData = AppUtils.getStringPref(getActivity(), "meta_data", "");
            Type type = new TypeToken<MetaDataCategory>() {
            }.getType();
            Gson jsonParser = new Gson();
            MetaDataCategory metaDataCategory = jsonParser.fromJson(metaData, type);

            if (metaDataCategory != null && metaDataCategory.shayariCategoryDataArrayList != null
                    && !metaDataCategory.shayariCategoryDataArrayList.isEmpty()) {
                this.replaceFragment(new ShayariMainCategoryFragment(), ShayariMainCategoryFragment.getFragmentTag());
            } else {
                Fragment listFragment = new ShayariListFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_select", isSelect);
                listFragment.setArguments(bundle);
                this.replaceFragment(listFragment, ShayariListFragment.getFragmentName());
            }
        }
        this.processBannerAd();
        this.checkProcessAd(true);
    }


    /**
     * The list fragment gets categoryId under "category_id", categoryName under "parent_id" and
     * the isSelect flag.
     */
    public void showShayariList(String categoryName, String categoryId) {
        AdHelper.registerNavigation(this.getActivity());
        this.checkProcessAd(false);
        Fragment fragment = new ShayariListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        bundle.putString("parent_id", categoryName);
        bundle.putBoolean("is_select", isSelect);

        fragment.setArguments(bundle);
        this.replaceFragment(fragment, ShayariListFragment.getFragmentName());
    }

    /**
     * Only parentId is passed, under "parent_id".
     */
    public void showSubcategoryList(String parentId) {
        AdHelper.registerNavigation(this.getActivity());
        this.checkProcessAd(false);
        Fragment fragment = new ShayariSubCategoryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parentId);

        fragment.setArguments(bundle);
        this.replaceFragment(fragment, ShayariSubCategoryFragment.getFragmentTag());
    }

    /**
     * Offline, a settings dialog appears and nothing is copied or sent. Online, the text gets a
     * line with the short link, e.g. "Hello" becomes "Hello\n From : " followed by the link.
     * shareText then runs through processDirectAd with 0 as the second argument. Any exception,
     * including one from building the link, is only logged.
     */
    public void shareShayari(String shayari, String packageName) {
        try {
            if (!AppUtils.isNetworkAvailable(this.getActivity())) {
                dialogs.showSettingsDialog(this.getActivity(), this.getString(R.string.title_connection), this.getString(R.string.msg_connection_not_available), false);
            } else {
                shayari = shayari + "\n From : " +
                        ShareUtils.getShortUrl(getActivity());
                // A final copy for the lambda, because shayari was reassigned just above.
                String finalShayari = shayari;

                processDirectAd(() -> {
                    this.shareText(finalShayari, packageName);
                }, 0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
}
