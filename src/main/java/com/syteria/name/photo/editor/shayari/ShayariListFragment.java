/*
 * Shows a scrollable list of shayari for one category, or for the favourites when the category id
 * is "-999", and lets each row be shared, copied, favourited or handed to the hosting activity.
 * onCreateView calls loadShayariData, which runs LocalLoadTask to fill the shared shayariList from
 * the local store. If that comes back empty, fetchFromServer posts a paged request, and
 * ShayariResponseHandler keeps the body in responseJson until onFinish starts ServerParseTask,
 * which saves and appends the rows. After each load, the canLoadMore flag decides whether the
 * scroll listener may request the next page, using the adapter's item count as the offset. The
 * list is also pushed to and reloaded from the application object after every load.
 */
package com.syteria.name.photo.editor.shayari;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.ShayariAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;
import com.syteria.name.photo.editor.util.VisibleItemFinder;
import com.hd.fashion.MyApplication;
import com.hd.fashion.ShayariActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariListFragment extends Fragment {

    /**
     * Returns a fixed literal, so the name stays the same even if the class is renamed, unlike
     * TAG.
     */
    public static String getFragmentName() {
        return "ShayariListFragment";
    }

    /**
     * Prefix for the warning logs written by the response handler and the two background tasks.
     */
    private final String TAG = ShayariListFragment.class.getSimpleName();
    private ShayariAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; the tasks use it to read favourites, to save server rows and to
     * check each row's favourite flag.
     */
    private FavouritesStore database;
    /**
     * Kept between requests so that a new fetch can cancel the one still in flight before it
     * starts.
     */
    private AsyncHttpClient httpClient;

    /**
     * Built lazily on the first showProgress(true) and then reused for every later show and hide.
     */
    private Dialog progressDialog;
    /**
     * Besides showing the "no data" message, onItemClick uses its text as scratch space to turn a
     * row's HTML title into plain text.
     */
    private TextView emptyView;

    // "-999" as category id marks the favourites list
    private String categoryId, parentId;

    /**
     * Shows the connection dialog whenever a fetch or a share is tried without a network.
     */
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();

    /**
     * The single backing list. Both tasks append to it on a background thread, and
     * updateEmptyState hands it to the adapter on the main thread.
     */
    private final ArrayList<ShayariData> shayariList = new ArrayList<>();

    /**
     * When true, tapping a row returns its text to the activity as a selection instead of opening
     * the detail view.
     */
    private boolean isSelectMode = false;

    /**
     * Set by ServerParseTask from the parsed body and cleared in onDestroyView.
     */
    private ShayariDataList responseData;

    private Type listType;

    /**
     * Written by the response handler on success, cleared on failure, and read by ServerParseTask;
     * only a non-empty value gets parsed.
     */
    private String responseJson;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "category_id" argument, the id comes from ShareUtils instead.
        if (getArguments() != null && getArguments().containsKey("category_id"))
            categoryId = getArguments().getString("category_id");
        else categoryId = ShareUtils.getShayariCategoryId(getActivity());

        // Without a "parent_id" argument, the parent falls back to the same ShareUtils category
        // id, so parent and category are then equal.
        if (getArguments() != null && getArguments().containsKey("parent_id"))
            parentId = getArguments().getString("parent_id");
        else parentId = ShareUtils.getShayariCategoryId(getActivity());

        if (getArguments() != null && getArguments().containsKey("is_select")) {
            isSelectMode = getArguments().getBoolean("is_select", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shayari_list, container, false);

        // The store must exist before loadShayariData runs below, because LocalLoadTask reads from
        // it.
        database = new FavouritesStore(getActivity());

        emptyView = view.findViewById(R.id.txt_no_shayari);
        emptyView.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.list_shayari);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attached before any data arrives, but it does nothing until a load enables canLoadMore.
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new ShayariAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Each click reports the row position and the child view that was tapped; onItemClick
        // branches on that view's id.
        adapter.setOnItemClickListener((position, v) -> ShayariListFragment.this.onItemClick(position, v));

        if (categoryId != null && categoryId.equalsIgnoreCase("-999"))
            emptyView.setText(getString(R.string.no_favourite_data));
        else emptyView.setText(getString(R.string.no_data_found));

        // Starting the load here, not in onCreate, ensures emptyView, the adapter and the
        // RecyclerView already exist when the tasks finish.
        loadShayariData();
        return view;
    }

    /**
     * Resets the message for the current mode, because onItemClick overwrites emptyView's text. It
     * then shows the view only when the list is empty and gives the adapter the whole list again.
     */
    private void updateEmptyState() {
        try {
            if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                emptyView.setText(getString(R.string.no_favourite_data));
            } else {
                emptyView.setText(getString(R.string.no_data_found));
            }

            if (shayariList.size() > 0) {
                if (emptyView.getVisibility() == View.VISIBLE)
                    emptyView.setVisibility(View.GONE);
            } else {
                if (emptyView.getVisibility() == View.GONE)
                    emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setItems(shayariList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void fetchFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The adapter's current count is the paging offset: with 20 rows shown, the
                // request asks for rows starting at "20".
                RequestParams params = ApiClient.buildShayariParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                // Clearing the flag before posting stops further scroll events from sending
                // duplicate requests while this one is pending.
                disableLoadMore();
                if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
                // A new client is made for every request, using ports 80 and 443.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiClient.getShayariListUrl(), params, new ShayariResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline, the load-more flag is left as it was, so another scroll near the end shows
            // this dialog again.
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Replaces the contents of shayariList with the list the application holds. If the cast or the
     * read fails, the error is logged and the list may stay cleared.
     */
    private void loadFromApplication(Context context) {
        try {
            final MyApplication app = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(app.getShayaris());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the list and publishes the empty list to the application before the asynchronous
     * local load starts appending to it.
     */
    private void loadShayariData() {
        try {
            shayariList.clear();
            cacheShayariList(getActivity(), shayariList);
            loadFromApplication(getActivity());
            TaskRunner.execute(new LocalLoadTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onItemClick(int position, View v) {
        // The row adapter is expected to tag each clickable view with its ShayariData; a click on
        // an untagged view is ignored.
        final ShayariData info = (ShayariData) v.getTag();
        if (info == null)
            return;

        if (v.getId() == R.id.img_share) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Setting the HTML title on emptyView and reading it back yields plain text
                // without markup; the same trick recurs in every branch that needs the text.
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            // An empty package name is passed for the generic share button; the specific buttons
            // name the target app's package.
            shareShayari(emptyView.getText().toString(), "");
        } else if (v.getId() == R.id.img_share_whatup) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            shareShayari(emptyView.getText().toString(), "com.whatsapp");
        } else if (v.getId() == R.id.img_share_twitter) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            shareShayari(emptyView.getText().toString(), "com.twitter.android.lite");
        } else if (v.getId() == R.id.img_share_instagram) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            shareShayari(emptyView.getText().toString(), "com.instagram.android");
        } else if (v.getId() == R.id.img_edit_shayari) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            if (getActivity() instanceof ShayariActivity)
                ((ShayariActivity) getActivity()).onShayariSelected(emptyView.getText().toString());
        } else if (v.getId() == R.id.img_favourite) {
            // The flag on the object and the stored favourite are flipped together. The row stays
            // in shayariList even in favourites mode and only disappears after the next load.
            if (database.isFavourite(info)) {
                info.is_favourite = false;
                database.removeFavourite(info);
            } else {
                info.is_favourite = true;
                database.addFavourite(info);
            }
            // Writing the same object back and calling updateEmptyState pushes the changed flag to
            // the adapter.
            shayariList.set(position, info);
            updateEmptyState();
        } else if (v.getId() == R.id.img_copy_to_clipboard) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                emptyView.setText(Html.fromHtml(info.title));
            }
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled with the R.string.message text, and its content is the
                // plain-text title.
                ClipData clip = ClipData.newPlainText(getString(R.string.message), emptyView.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (v.getId() == R.id.lay_my_shayari) {
            try {
                // A tap on the row itself either returns the text to the activity as a selection
                // or opens the details for this position.
                if (isSelectMode) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        emptyView.setText(Html.fromHtml(info.title, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        emptyView.setText(Html.fromHtml(info.title));
                    }
                    if (getActivity() instanceof ShayariActivity)
                        ((ShayariActivity) getActivity()).onShayariSelected(emptyView.getText().toString());
                } else {
                    if (getActivity() instanceof ShayariActivity)
                        ((ShayariActivity) getActivity()).showShayariDetails(position);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * False at start, so scrolling cannot fetch until a load ends with a true result.
     * fetchFromServer clears it, and the tasks' applyResult sets it.
     */
    private boolean canLoadMore = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final VisibleItemFinder finder = VisibleItemFinder.from(recyclerView);
            final int visibleItemCount = recyclerView.getChildCount();
            final int totalItemCount = finder.getItemCount();

            // Request the next page when within 5 items of the end
            boolean loadMore = (finder.findFirstVisibleItemPosition() + visibleItemCount) >= totalItemCount - 5;

            // For example, with the first visible position at 12, 6 attached children and 20
            // items, 12 + 6 = 18 is at least 20 - 5 = 15, so the next page is requested if paging
            // is enabled.
            if (loadMore && canLoadMore()) {
                fetchFromServer();
            }
        }
    };

    /**
     * Sharing needs the network. Offline, the connection dialog is shown and the activity is not
     * called.
     */
    private void shareShayari(String message, String pkgName) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (getActivity() instanceof ShayariActivity)
                ((ShayariActivity) getActivity()).shareShayari(message, pkgName);
        } else {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Shows progress when the request starts and only stores or clears the body. Parsing waits for
     * onFinish, so it runs on a background task and not in the callback.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // fetchFromServer cleared the flag before posting, so the usual path starts the parse;
            // the task's onPreExecute shows progress again, keeping the dialog up until parsing
            // ends.
            if (!canLoadMore())
                TaskRunner.execute(new ServerParseTask());
            else showProgress(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                // The charset name is read from a string resource instead of a constant.
                responseJson = new String(bytes, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0)
                    Logger.logWarning(TAG, "ShayariResponceHandler response:" + responseJson);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            try {
                Logger.logWarning(TAG, "error:" + throwable.getMessage());
                // A failed request drops any earlier body, so the parse in onFinish adds nothing.
                responseJson = null;
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Appends local rows to shayariList off the main thread. Its Boolean result tells
     * onPostExecute whether server paging should be enabled.
     */
    private class LocalLoadTask extends BackgroundTask<Void, Void, Boolean> {

        LocalLoadTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    // Favourites mode takes every stored favourite, with no category filter.
                    shayariList.addAll(database.getAllFavourites());
                } else {
                    shayariList.addAll(database.getShayarisByCategory(categoryId, parentId));
                    Logger.logWarning(TAG, "shayariListData:" + shayariList.size());
                    if (shayariList.size() > 0) {
                        // Rows loaded by category carry no favourite state of their own, so each
                        // one is checked against the favourites store.
                        for (int i = 0; i < shayariList.size(); i++) {
                            shayariList.get(i).is_favourite = database.isFavourite(shayariList.get(i));
                        }
                    }
                }

                cacheShayariList(getActivity(), shayariList);
                loadFromApplication(getActivity());

                // True for any category other than favourites, which enables paging; false for
                // favourites, and false after an exception, from the line below.
                return categoryId == null || !categoryId.equalsIgnoreCase("-999");

            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            try {
                // Favourites never page. A category with local rows shows them and then applies
                // the result. A category with no local rows goes straight to the server.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    updateEmptyState();
                    disableLoadMore();
                } else if (shayariList.size() > 0) {
                    updateEmptyState();
                    // The flag is changed in a later main-thread message posted through the
                    // RecyclerView, after the adapter has received the list above.
                    recyclerView.post(() -> applyResult(result));
                } else {
                    fetchFromServer();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        private void applyResult(Boolean result) {
            if (!result) {
                disableLoadMore();
            } else {
                enableLoadMore();
            }
        }
    }

    /**
     * Parses responseJson with Gson into ShayariDataList. A status code of 1 with rows saves,
     * flags and appends each row. Status 0, an empty or missing body, no rows or an exception all
     * return false, which turns paging off.
     */
    private class ServerParseTask extends BackgroundTask<Void, Void, Boolean> {

        ServerParseTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logWarning(TAG, "onPreExecute:Call");
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    // The TypeToken supplies the generic target type for Gson and is kept in a
                    // field that onDestroyView clears.
                    listType = new com.google.gson.reflect.TypeToken<ShayariDataList>() {
                    }.getType();
                    responseData = new com.google.gson.Gson().fromJson(responseJson, listType);
                    if (responseData != null && responseData.statuscode == 0) {
                        return false;
                    } else if (responseData != null && responseData.statuscode == 1 && responseData.shayariDatas != null && !responseData.shayariDatas.isEmpty()) {
                        for (int i = 0; i < responseData.shayariDatas.size(); i++) {
                            // Each row is stored under the current category and parent ids, so a
                            // later LocalLoadTask for the same ids can find it offline.
                            database.saveShayari(responseData.shayariDatas.get(i), categoryId, parentId);
                            responseData.shayariDatas.get(i).is_favourite = database.isFavourite(responseData.shayariDatas.get(i));
                            shayariList.add(responseData.shayariDatas.get(i));
                        }

                        cacheShayariList(getActivity(), shayariList);
                        loadFromApplication(getActivity());

                        // A full page of 20 means more may follow
                        return responseData.shayariDatas.size() >= 20;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            // Runs even when nothing was parsed, so an empty list then shows the "no data"
            // message.
            updateEmptyState();
            recyclerView.post(() -> applyResult(result));
        }

        /**
         * Same flag update as LocalLoadTask.applyResult, also posted through the RecyclerView in
         * onPostExecute.
         */
        private void applyResult(Boolean result) {
            if (!result) {
                disableLoadMore();
            } else {
                enableLoadMore();
            }
        }
    }

    /**
     * Publishes the list to the application object. Together with loadFromApplication, this keeps
     * what the application holds in step with this fragment after each load.
     */
    private void cacheShayariList(Context context, ArrayList<ShayariData> shayaris) {
        try {
            final MyApplication app = (MyApplication) context.getApplicationContext();
            app.setShayaris(shayaris);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides one shared, non-cancelable loading dialog with a transparent window and a
     * custom progress drawable. Repeated shows are ignored while it is visible; hiding both
     * cancels and hides it. Any failure is only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // The handler and the tasks both call showProgress(true) in turn, so this check
                // avoids calling show on a dialog that is already visible.
                if (!progressDialog.isShowing())
                    progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * These two setters are the only writers of canLoadMore after its initial false.
     */
    private void enableLoadMore() {
        canLoadMore = true;
    }

    private void disableLoadMore() {
        canLoadMore = false;
    }

    @Override
    public void onDestroyView() {
        // Drops the cached response and parse state and detaches the adapter, so a recreated view
        // starts clean through loadShayariData. Errors are printed and do not stop
        // super.onDestroyView.
        try {
            responseJson = null;
            listType = null;
            responseData = null;

            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
