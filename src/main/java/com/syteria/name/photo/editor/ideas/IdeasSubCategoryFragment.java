/*
 * Shows the subcategories under a parent id passed in the "parent_id" argument, reading from the
 * local store first and the network second. onCreateView starts LoadCategoriesTask, which fills
 * the shared categories list from FavouritesStore. If rows are found, they are shown; if none are
 * found, loadFromServer posts a request whose CategoryResponseHandler stores the body in
 * responseBody. The handler's onFinish queues ParseResponseTask, which parses that body, saves
 * each item to the store, refills categories and calls updateView. The categories list and
 * responseBody are written on background threads and read in UI callbacks, so the order load,
 * fetch, parse, update must hold.
 */
package com.syteria.name.photo.editor.ideas;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.IdeasCategoryAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.IdeasActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class IdeasSubCategoryFragment extends Fragment {

    private final String TAG = IdeasSubCategoryFragment.class.getSimpleName();

    /**
     * Used only for the dialog that appears when no network is available.
     */
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();

    private TextView emptyView;
    private Dialog progressDialog;
    private RecyclerView categoryList;
    private IdeasCategoryAdapter adapter;
    private String parentId;
    /**
     * Kept so that a new fetch can cancel the previous one and onDestroyView can cancel pending
     * requests.
     */
    private AsyncHttpClient httpClient;

    /**
     * Written in CategoryResponseHandler.onSuccess and read by ParseResponseTask. If the first
     * request fails, it stays null, the parse finds nothing, and the empty view appears.
     */
    private String responseBody;
    private Type listType;
    private IdeasCategoryDataList categoryResponse;
    private FavouritesStore dbHelper;

    /**
     * Shared by the background tasks and the UI callbacks; loadFromDatabase and ParseResponseTask
     * clear it before refilling.
     */
    private final ArrayList<IdeasCategoryData> categories = new ArrayList<>();

    private void loadFromServer() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            try {
                final RequestParams params = ApiClient.buildSubCategoryParams(parentId);
                if (httpClient != null) {
                    // Any request still running for this activity is cancelled before a new client
                    // replaces the field.
                    httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
                }
                // 80 and 443 are the ports the client uses for http and https.
                httpClient = new AsyncHttpClient(80, 443);
                AppUtils.addRequestHeaders(Objects.requireNonNull(getActivity()), httpClient);
                httpClient.post(Objects.requireNonNull(getActivity()), ApiClient.getSubCategoryUrl(), params, new CategoryResponseHandler());
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
        } else {
            // When offline, only a settings dialog is shown; updateView is not called, so the
            // empty view stays hidden as set in onCreateView.
            dialogHelper.showSettingsDialog(Objects.requireNonNull(getActivity()), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without "parent_id", the fragment asks the activity to go back and parentId stays null.
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }

    private void onCategorySelected(final IdeasCategoryData data) {
        if (data == null) return;
        // Unlike the main fragment, this passes the current parent id together with the tapped
        // category's id.
        if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
            ((IdeasActivity) Objects.requireNonNull(getActivity())).openSubCategory(parentId, data.category_id);
        }
    }

    private void loadFromDatabase() {
        try {
            // Clearing first keeps the store's rows from being appended to the results of an
            // earlier load.
            categories.clear();
            TaskRunner.execute(new LoadCategoriesTask());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgress(final boolean show) {
        try {
            if (show) {
                // The dialog is built once and reused; later calls only show it again if it is not
                // already visible.
                if (progressDialog == null) {
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while a load or parse is
                    // running.
                    progressDialog.setCancelable(false);
                    final Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView msgView = window.findViewById(R.id.txt_message);
                        msgView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The dialog is only hidden here and the object is kept for the next show;
                    // onDestroyView is where it is dismissed.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            try {
                Logger.logException(ex);
            } catch (Exception logEx) {
                Logger.logException(logEx);
            }
        }
    }

    private void updateView() {
        // The empty view's visibility changes only when its current state differs, so repeated
        // calls leave it untouched.
        if (categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView.getVisibility() == View.GONE) emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setCategories(categories);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ideas_sub_category, container, false);
        // The store must exist before loadFromDatabase, because both background tasks use it.
        dbHelper = new FavouritesStore(Objects.requireNonNull(getActivity()));
        emptyView = view.findViewById(R.id.txt_no_ideas_sub_category);
        // Hidden until updateView decides from the loaded list whether to show it.
        emptyView.setVisibility(View.GONE);

        categoryList = view.findViewById(R.id.list_ideas_sub_category);
        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());

        adapter = new IdeasCategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(adapter);
        categoryList.setHasFixedSize(true);
        adapter.setOnCategoryClickListener(data -> onCategorySelected(data));

        // The load starts only after the adapter exists, because updateView calls it when the task
        // finishes.
        loadFromDatabase();
        return view;
    }

    /**
     * The try works as in the main fragment: a failure while clearing must not skip super.onDestroyView().
     */
    @Override
    public void onDestroyView() {
        try {
            // Pending requests are cancelled before the list and adapter they would feed are
            // released.
            if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
            // Unlike the cancel and hide in showProgress, dismiss releases the dialog's window as
            // the view goes away.
            if (progressDialog != null) progressDialog.dismiss();
            responseBody = null;
            listType = null;
            categoryResponse = null;
            categories.clear();
            adapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    public static String getFragmentName() {
        return "IdeasSubCategoryFragment";
    }

    // ================================================================
    // Background Tasks
    // ================================================================

    private class LoadCategoriesTask extends BackgroundTask<Void, Void, Void> {

        LoadCategoriesTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears on the UI thread before the store query runs.
            showProgress(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // If the query throws, the exception is logged and the list stays empty, which
                // sends onPostExecute to the server fetch.
                categories.addAll(dbHelper.getCategoriesByParent(parentId));
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void results) {
            super.onPostExecute(results);
            showProgress(false);
            // Stored rows are shown directly; zero rows, for example on the first visit to a
            // parent, trigger loadFromServer.
            if (categories.size() > 0) {
                updateView();
            } else {
                loadFromServer();
            }
        }
    }

    private class ParseResponseTask extends BackgroundTask<Void, Void, Void> {

        ParseResponseTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // A null or empty body skips parsing, so categories keeps whatever it already
                // holds (empty after a store miss).
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logWarning(TAG, "response:" + responseBody);

                    listType = new TypeToken<IdeasCategoryDataList>() {}.getType();
                    categoryResponse = new Gson().fromJson(responseBody, listType);

                    // Only a status code of 1 together with a non-empty list replaces the
                    // contents; any other response leaves the list as it was.
                    if (categoryResponse != null && categoryResponse.statuscode == 1
                            && categoryResponse.ideasCategoryDatas != null && !categoryResponse.ideasCategoryDatas.isEmpty()) {
                        categories.clear();
                        for (int i = 0; i < categoryResponse.ideasCategoryDatas.size(); i++) {
                            // Each item is saved under parentId, so the next LoadCategoriesTask
                            // for this parent finds rows and skips the network.
                            dbHelper.saveCategory(categoryResponse.ideasCategoryDatas.get(i), parentId);
                            categories.add(categoryResponse.ideasCategoryDatas.get(i));
                        }
                    }
                }
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void results) {
            super.onPostExecute(results);
            showProgress(false);
            // The view is updated even when nothing was parsed, which is when the empty text
            // becomes visible.
            updateView();
        }
    }

    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // ParseResponseTask calls showProgress(true) again later; because the dialog is only
            // shown when not already showing, no second dialog appears.
            showProgress(true);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBytes) {
            try {
                // The body is decoded using a charset name taken from a string resource.
                responseBody = new String(responseBytes, getString(R.string.lbl_utf8));
                if (responseBody.length() > 0) {
                    Logger.logWarning(TAG, "IdeasSubCategoryResponseHandler response:" + responseBody);
                }
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBytes, final Throwable e) {
            try {
                Logger.logWarning(TAG, "error:" + e.getMessage());
                // Only the progress dialog is hidden here; onFinish still queues the parse task,
                // which then finds no new body.
                showProgress(false);
            } catch (final Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish follows both onSuccess and onFailure, so each completed request queues
            // exactly one parse.
            TaskRunner.execute(new ParseResponseTask());
        }
    }
}
