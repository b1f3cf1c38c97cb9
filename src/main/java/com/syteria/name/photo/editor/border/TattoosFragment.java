/*
 * Shows a picker of tattoo images grouped by category, with the categories read from JSON metadata
 * saved in preferences. onCreateView fills a horizontal category strip and a two-column grid, then
 * loads the first category through LoadCachedCategoryTask, which reads names from FavouritesStore.
 * When the store has none, fetchCategoryTattoos posts a request. Its TattoosResponseHandler keeps
 * the body in responseJson and, when finished, starts FetchTattoosTask to parse the body, save
 * each name and fill the grid. These steps share tattooNames, responseJson and one progress
 * dialog, and picking a tattoo hands its path to MainActivity and closes the picker.
 */
package com.syteria.name.photo.editor.border;

import android.app.Dialog;
import android.graphics.Color;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.TattoosCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.TattooAdapter;
import com.syteria.name.photo.editor.adapter.TattooCategoryAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TattoosFragment extends Fragment {
    /**
     * Shows the connection-settings dialog when fetchCategoryTattoos finds no network.
     */
    public AppUpdateDialogs alertHelper = new AppUpdateDialogs();
    private final String TAG = TattoosFragment.class.getSimpleName();
    private RecyclerView categoryList;
    private ImageLoader imageLoader;
    private TattooAdapter tattoosAdapter;
    /**
     * The shared list handed to tattoosAdapter. The tasks' onPostExecute methods replace its
     * contents on the main thread rather than assigning a new list.
     */
    private final ArrayList<String> tattooNames = new ArrayList<>();
    /**
     * Filled by loadMetaData and cleared in onDestroyView, so a recreated view adds the categories
     * again without duplicating them.
     */
    private final ArrayList<TattoosCategoryData> categories = new ArrayList<>();
    private RecyclerView tattoosList;
    /**
     * Built on the first showProgress(true) and reused afterwards; hiding it keeps the instance.
     */
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    /**
     * Body of the latest directory response. onStart resets it to empty, onSuccess decodes it and
     * FetchTattoosTask parses it, so after a failure the task finds nothing to add.
     */
    private String responseJson;
    /**
     * Reused for two Gson types: MetaDataCategory in loadMetaData and ArrayList<String> in
     * FetchTattoosTask.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private FavouritesStore dbHelper;
    private TattooCategoryAdapter categoryAdapter;

    /**
     * Null or empty paths are ignored, as is any host activity other than MainActivity. Otherwise
     * the path reaches the activity before the back press removes this picker.
     */
    private void selectTattoo(String tattooPath) {
        if (tattooPath != null && tattooPath.length() != 0 && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onTattooPathSelected(tattooPath);
            getActivity().onBackPressed();
        }
    }

    private void goBack(View view) {
        getActivity().onBackPressed();
    }

    /**
     * If starting the task throws, the trace is printed and tattooNames stays empty.
     */
    private void loadCachedCategory(TattoosCategoryData category) {
        try {
            this.tattooNames.clear();
            // LoadCachedCategoryTask's onPostExecute replaces the list with the category's stored
            // names.
            TaskRunner.execute(new LoadCachedCategoryTask(category));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMetaData() {
        // A missing preference yields the empty default, so nothing is parsed and categories stays
        // empty; onCreateView then posts a back press.
        this.responseJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (this.responseJson != null && this.responseJson.length() > 0) {
            Logger.logWarning(this.TAG, "response:" + this.responseJson);
            this.responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            this.metaData = new Gson().fromJson(this.responseJson, this.responseType);
            // A null parse result or a missing or empty category list adds nothing.
            if (this.metaData != null && this.metaData.tattoosCategoryDataArrayList != null && !this.metaData.tattoosCategoryDataArrayList.isEmpty()) {
                Logger.logWarning(this.TAG, "tattoosCategoryDataArrayList:" + this.metaData.tattoosCategoryDataArrayList.size());
                this.categories.addAll(this.metaData.tattoosCategoryDataArrayList);
            }
        }
    }

    /**
     * Any error, such as building the dialog without an attached activity, is logged and not
     * rethrown, so network and task callbacks can call this freely.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (this.progressDialog == null) {
                    this.progressDialog = new Dialog(getActivity());
                    this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot close it while a load or request runs;
                    // only showProgress(false) or onDestroyView does.
                    this.progressDialog.setCancelable(false);
                    Window window = this.progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView msgView = window.findViewById(R.id.txt_message);
                        msgView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // The isShowing check lets overlapping steps, such as the handler's onStart
                // followed by FetchTattoosTask's onPreExecute, both ask for the dialog without
                // showing it twice.
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } else {
                // cancel and hide are both called on the same instance, which stays in the field
                // for the next showProgress(true).
                if (this.progressDialog != null) {
                    this.progressDialog.cancel();
                    this.progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void fetchCategoryTattoos(TattoosCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The request key is dir_path followed by category_id when dir_path is non-empty.
                // For example, dir_path "a/" and id "7" give "a/7", while a null or empty dir_path
                // gives just "7".
                RequestParams params = ApiClient.buildParams(category.dir_path != null && category.dir_path.length() != 0 ? category.dir_path + category.category_id : category.category_id);
                Logger.logWarning(this.TAG, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
                Logger.logWarning(this.TAG, "DirectoriesList Params:" + params.toString());
                // Requests still running on the previous client are cancelled before the field is
                // replaced, so tapping another category stops the earlier fetch.
                if (this.httpClient != null) {
                    this.httpClient.cancelRequests(getActivity(), true);
                }
                // 80 and 443 are the HTTP and HTTPS ports.
                this.httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), this.httpClient);
                this.httpClient.post(getActivity(), ApiClient.getDirectoriesUrl(), params, new TattoosResponseHandler(category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a network the grid keeps its current items, and only the settings dialog
            // appears.
            this.alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onCategoryClicked(TattoosCategoryData category) {
        // A null category is ignored; otherwise the grid is reloaded from the store, falling back
        // to the network.
        if (category != null) {
            Logger.logWarning(this.TAG, "tattoosCategoryData category_id:" + category.category_id);
            Logger.logWarning(this.TAG, "tattoosCategoryData category_name:" + category.category_name);
            loadCachedCategory(category);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tattoos, container, false);

        // The store must exist before any task runs, since both tasks read or write it by category
        // id.
        this.dbHelper = new FavouritesStore(getActivity());

        initImageLoader();
        loadMetaData();

        // categoryList
        this.categoryList = rootView.findViewById(R.id.list_tattoos_category);
        // Categories scroll sideways above the tattoo grid.
        this.categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        this.categoryAdapter = new TattooCategoryAdapter(getActivity());
        this.categoryList.setAdapter(this.categoryAdapter);
        // categories is already filled by loadMetaData at this point, so the strip shows them
        // immediately.
        this.categoryAdapter.setItems(this.categories);
        this.categoryList.setHasFixedSize(true);
        this.categoryAdapter.setOnCategoryClickListener(category -> onCategoryClicked(category));

        //List
        this.tattoosList = rootView.findViewById(R.id.list_tattoos);
        // Tattoos are laid out two per row.
        this.tattoosList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tattoosList.setItemAnimator(new DefaultItemAnimator());
        this.tattoosAdapter = new TattooAdapter(this.imageLoader);
        this.tattoosList.setAdapter(this.tattoosAdapter);
        this.tattoosList.setHasFixedSize(true);
        this.tattoosAdapter.setOnTattooClickListener(tattooPath -> selectTattoo(tattooPath));

        rootView.findViewById(R.id.img_cancel).setOnClickListener(view -> goBack(view));

        // One category hides the strip, since there is nothing to switch to; two or more show it.
        // In both cases the first category is loaded.
        if (this.categories.size() != 0) {
            if (this.categories.size() == 1) {
                this.categoryList.setVisibility(View.GONE);
            } else {
                this.categoryList.setVisibility(View.VISIBLE);
            }
            loadCachedCategory(this.categories.get(0));
        } else {
            // With no categories, the back press is posted so it runs after onCreateView has
            // returned and the view is attached.
            rootView.post(requireActivity()::onBackPressed);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // A pending request is cancelled and the progress dialog closed with the view.
            if (this.httpClient != null) {
                this.httpClient.cancelRequests(getActivity(), true);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.responseJson = null;
            this.responseType = null;
            this.metaData = null;
            this.tattooNames.clear();
            this.categories.clear();
            // Adapters are emptied and detached from their RecyclerViews before the view hierarchy
            // is released.
            this.categoryAdapter.clear();
            this.categoryList.removeAllViewsInLayout();
            this.categoryList.setAdapter(null);
            this.tattoosAdapter.clear();
            this.tattoosList.removeAllViewsInLayout();
            this.tattoosList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * A fixed tag that callers can use to find this fragment.
     */
    public static String getFragmentTag() {
        return "TattoosFragment";
    }

    /**
     * Turns the body left in responseJson into tattoo names, saving each one and then showing
     * them.
     */
    private class FetchTattoosTask extends BackgroundTask<Void, Void, Void> {

        TattoosCategoryData category;
        final ArrayList<String> fetchedNames = new ArrayList<>();

        FetchTattoosTask(TattoosCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog may already be up from the handler's onStart; showProgress does not show
            // it twice.
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // After a failed or empty response, the body is empty and nothing is parsed or
                // saved.
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.logWarning(TAG, "response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> tattoosArrayList = new Gson().fromJson(responseJson, responseType);
                    if (tattoosArrayList != null && !tattoosArrayList.isEmpty()) {
                        Logger.logWarning(TAG, "tattoosArrayList:" + tattoosArrayList.size());
                        // onPostExecute puts these names in place of the list's contents.
                        for (int i = 0; i < tattoosArrayList.size(); i++) {
                            // Each name is written under the category id in the same pass that
                            // collects it for the grid.
                            dbHelper.insertTattoo(category.category_id, tattoosArrayList.get(i));
                            fetchedNames.add(tattoosArrayList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgress(false);
            // When nothing was parsed, the grid keeps its previous items.
            if (fetchedNames.size() > 0) {
                tattooNames.clear();
                tattooNames.addAll(fetchedNames);
                tattoosAdapter.setItems(tattooNames);
            }
        }
    }

    /**
     * Receives the directory response for one category and passes it on to FetchTattoosTask.
     */
    private class TattoosResponseHandler extends AsyncHttpResponseHandler {

        TattoosCategoryData category;

        TattoosResponseHandler(TattoosCategoryData category) {
            this.category = category;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // An exception here, for instance from a null error, is caught so the progress
                // dialog can still be handled.
                Logger.logWarning(TAG, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, so the task always starts. After a failure,
            // responseJson holds the empty value set in onStart, and the task only closes the
            // dialog.
            TaskRunner.execute(new FetchTattoosTask(category));
        }

        @Override
        public void onStart() {
            super.onStart();
            // Resetting the body keeps a previous category's response from being parsed for this
            // one.
            responseJson = "";
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The charset name comes from a string resource. An unsupported name throws, which
                // is logged, and responseJson stays empty.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logWarning(TAG, "TattoosResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Reads a category's saved tattoo names and shows them, or starts the network fetch when none
     * are stored.
     */
    private class LoadCachedCategoryTask extends BackgroundTask<Void, Void, TattoosCategoryData> {

        TattoosCategoryData category;
        final ArrayList<String> storedNames = new ArrayList<>();

        LoadCachedCategoryTask(TattoosCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected TattoosCategoryData doInBackground(Void... params) {
            try {
                // This runs off the main thread, so it fills the task's own list; onPostExecute
                // puts it in tattooNames.
                storedNames.addAll(dbHelper.getTattoos(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The category is returned so onPostExecute can fetch it from the network when the
            // store had nothing.
            return category;
        }

        @Override
        protected void onPostExecute(TattoosCategoryData result) {
            super.onPostExecute(result);
            showProgress(false);
            tattooNames.clear();
            tattooNames.addAll(storedNames);
            // Names found in the store are shown without any network request.
            if (tattooNames.size() > 0) {
                tattoosAdapter.setItems(tattooNames);
            } else if (getView() != null) {
                // An empty local result triggers the network fetch while the view is still there.
                // That fetch stores every name under the category id, so the next visit is served
                // from the store.
                fetchCategoryTattoos(result);
            }
        }
    }
}
