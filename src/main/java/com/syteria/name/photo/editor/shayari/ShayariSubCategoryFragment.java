/*
 * Shows the subcategories of one parent category. It reads them from the local FavouritesStore
 * first and asks the server only when the store has none for that parent. LocalLoadTask fills the
 * shared subCategories list off the main thread. If the list stays empty, a POST is sent; its
 * handler keeps the raw reply in responseBody and then starts RemoteParseTask, which parses the
 * reply, saves each subcategory to the store and refreshes the list. One reused progress dialog is
 * shown during each stage, and a tap opens the shayari list in ShayariActivity for the parent and
 * the chosen subcategory.
 */
package com.syteria.name.photo.editor.shayari;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.ShayariCategoryAdapter;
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
import com.hd.fashion.ShayariActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariSubCategoryFragment extends Fragment {

    private ShayariCategoryAdapter subCategoryAdapter;
    private RecyclerView subCategoryList;
    /**
     * Set once in onCreate from the "parent_id" argument; it is the key for the database read, the
     * saves and the server request.
     */
    private String parentId;
    private Dialog progressDialog;
    /**
     * Raw server text, written by the handler's onSuccess and read by RemoteParseTask. It keeps
     * its previous value, null before the first success, when a request fails.
     */
    private String responseBody;
    private TextView emptyView;
    private Type responseType;
    private ShayariCategoryDataList responseData;
    private FavouritesStore dbHelper;
    /**
     * A new client is created for each request; the previous one's requests are cancelled first,
     * and onDestroyView cancels the current one.
     */
    private AsyncHttpClient httpClient;
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();

    private final String logTag = ShayariSubCategoryFragment.class.getSimpleName();

    /**
     * Shared by both background tasks and the adapter: it is filled in doInBackground and shown
     * only from onPostExecute through refreshList.
     */
    private final ArrayList<ShayariCategoryData> subCategories = new ArrayList<ShayariCategoryData>();

    public ShayariSubCategoryFragment() {
    }

    /**
     * Without a connection no request is made and a settings dialog opens instead. refreshList is
     * not called, so the list stays empty with the empty text still hidden.
     */
    private void fetchSubCategoriesFromServer() {
        // check if network connection available
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ApiClient.buildSubCategoryParams(parentId);
                if (httpClient != null) {
                    // Any request still running on the previous client is cancelled before a new
                    // client replaces it.
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Uses the standard ports, 80 for HTTP and 443 for HTTPS.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiClient.getSubCategoryUrl(), params, new SubCategoryResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Ignores null items and hosts other than ShayariActivity. It passes parentId together with
     * the tapped id, so the host gets both levels.
     */
    private void onSubCategoryClicked(ShayariCategoryData shayariCategoryData) {
        if (shayariCategoryData != null) {
            if (getActivity() instanceof ShayariActivity) {
                ((ShayariActivity) getActivity()).showShayariList(parentId, shayariCategoryData.id);
            }
        }
    }

    private void loadSubCategoriesFromDb() {
        try {
            // Cleared here, before the task starts, because LocalLoadTask only adds to the list.
            // Exceptions from starting the task are only printed.
            subCategories.clear();
            TaskRunner.execute(new LocalLoadTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once and reused; later calls only show it again if it is hidden. Hiding
     * calls cancel and then hide and keeps the instance for the next stage; onDestroyView
     * dismisses it.
     */
    private void showProgress(boolean showProgress) {
        try {
            if (showProgress) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView txtMsg = window.findViewById(R.id.txt_message);
                        txtMsg.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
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
     * Sets the empty text from the list size: zero items makes the text visible and any item hides
     * it. Then it passes the same list to the adapter.
     */
    private void refreshList() {
        if (subCategories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        subCategoryAdapter.setItems(subCategories);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "parent_id" argument the fragment asks the activity to go back, and parentId
        // stays null.
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_shayari_sub_category, container, false);

        dbHelper = new FavouritesStore(getActivity());

        emptyView = v.findViewById(R.id.txt_no_shayari_sub_category);
        // Starts hidden, so the empty message does not appear while the local load is still
        // running.
        emptyView.setVisibility(View.GONE);
        subCategoryList = v.findViewById(R.id.list_shayari_sub_category);
        subCategoryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        subCategoryList.setItemAnimator(new DefaultItemAnimator());
        subCategoryAdapter = new ShayariCategoryAdapter(getActivity());
        subCategoryList.setAdapter(subCategoryAdapter);

        subCategoryAdapter.setOnCategoryClickListener(item -> {
            onSubCategoryClicked(item);
        });

        // Called last, after the adapter and listener are set, because the task's onPostExecute
        // calls refreshList, which uses the adapter and the empty view.
        loadSubCategoriesFromDb();

        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            // Cancels pending requests and dismisses the dialog before clearing the view's state.
            // Any exception is only printed, and super.onDestroyView still runs.
            if (httpClient != null) httpClient.cancelRequests(getActivity(), true);
            if (progressDialog != null) progressDialog.dismiss();
            responseBody = null;
            responseType = null;
            responseData = null;

            subCategories.clear();
            subCategoryAdapter.clear();
            subCategoryList.removeAllViewsInLayout();
            subCategoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public static String getFragmentTag() {
        return "ShayariSubCategoryFragment";
    }

    /**
     * Parses responseBody on a background thread into a ShayariCategoryDataList. Only a statuscode
     * of 1 with a non-empty list replaces subCategories, and each item is saved to the store under
     * parentId as it is added. Any other outcome, including a parse exception, leaves the list as
     * it was. onPostExecute still hides the progress and refreshes, so a list that is still empty
     * then shows the empty text.
     */
    private class RemoteParseTask extends BackgroundTask<Void, Void, Void> {

        public RemoteParseTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.logWarning(logTag, "response:" + responseBody);
                    responseType = new com.google.gson.reflect.TypeToken<ShayariCategoryDataList>() {
                    }.getType();
                    responseData = new com.google.gson.Gson().fromJson(responseBody, responseType);
                    if (responseData != null) {
                        if (responseData.statuscode == 1) {
                            if (responseData.shayariCategoryDatas != null && !responseData.shayariCategoryDatas.isEmpty()) {
                                // Cleared only here, just before refilling, so an empty or failed
                                // reply keeps what the list held.
                                subCategories.clear();
                                for (int i = 0; i < responseData.shayariCategoryDatas.size(); i++) {
                                    dbHelper.saveSubCategory(responseData.shayariCategoryDatas.get(i), parentId);
                                    subCategories.add(responseData.shayariCategoryDatas.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            refreshList();
        }
    }

    /**
     * Reads the stored subcategories for parentId in the background. onPostExecute shows them if
     * any were found and otherwise starts the server request, so the network is used only when the
     * store has none for this parent.
     */
    private class LocalLoadTask extends BackgroundTask<Void, Void, Void> {

        public LocalLoadTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                subCategories.addAll(dbHelper.getSubCategoriesByParent(parentId));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showProgress(false);
            if (subCategories.size() > 0) {
                refreshList();
            } else {
                fetchSubCategoriesFromServer();
            }
        }
    }

    /**
     * Handles the POST: onStart shows the progress dialog, then onSuccess or onFailure runs, and
     * onFinish then starts RemoteParseTask.
     */
    private class SubCategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so parsing and refreshList happen either way.
            // After a failure it parses whatever responseBody already held.
            TaskRunner.execute(new RemoteParseTask());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes the bytes with the charset named by the lbl_utf8 string resource. If
                // that name is not supported, the constructor throws before the assignment, so the
                // error is logged and responseBody keeps its old value.
                ShayariSubCategoryFragment.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
                if (ShayariSubCategoryFragment.this.responseBody != null && ShayariSubCategoryFragment.this.responseBody.length() > 0) {
                    Logger.logWarning(logTag, "ShayariSubCategoryResponseHandler response:" + ShayariSubCategoryFragment.this.responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try {
                Logger.logWarning(logTag, "error:" + e.getMessage());
                // Only hides the progress; the RemoteParseTask started from onFinish shows the
                // dialog again.
                showProgress(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
}
