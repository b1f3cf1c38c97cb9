/*
 * Shows the border picker: a horizontal strip of border categories read from saved meta data, and
 * a two-column grid of border image paths for the chosen category. Choosing a category first reads
 * that category's stored paths on a background task. When none are stored, it posts to the
 * directories endpoint, and once the request finishes a second task parses the JSON reply, stores
 * each path and fills the grid. Both tasks and the response handler share borderPaths,
 * responseJson and one progress dialog, so each new category or download replaces what the
 * previous one left. Picking a border hands its path to MainActivity and goes back.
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

import com.android.objects.BorderCategoryData;
import com.android.objects.MetaDataCategory;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.BorderAdapter;
import com.syteria.name.photo.editor.adapter.BorderCategoryAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.database.FavouritesStore;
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

public class BorderFragment extends Fragment {
    private final String TAG = BorderFragment.class.getSimpleName();
    /**
     * Used only to show the no-connection settings dialog in downloadBorders.
     */
    public AppUpdateDialogs alertHelper = new AppUpdateDialogs();
    /**
     * Created on the first showProgress(true) and reused after that; dismissed in onDestroyView.
     */
    private Dialog progressDialog;
    /**
     * Holds raw JSON text: first the saved meta data, then each server reply. The response handler
     * empties it in onStart and fills it in onSuccess, and BorderListTask reads it after onFinish,
     * so an empty value there means there is nothing to parse.
     */
    private String responseJson;
    /**
     * Gson target type, overwritten by each parse: MetaDataCategory for the meta data,
     * ArrayList<String> for a border reply.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    /**
     * Only one client is kept; a new download cancels this fragment's earlier requests before
     * replacing it.
     */
    private AsyncHttpClient httpClient;

    private RecyclerView categoryList;
    private RecyclerView borderList;

    private BorderCategoryAdapter categoryAdapter;
    private BorderAdapter borderAdapter;

    private ImageLoader imageLoader;

    /**
     * Shared by both tasks and the response path and handed to borderAdapter. Only the main thread
     * changes it: each task fills a list of its own and puts it here in onPostExecute.
     */
    private final ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Categories from the saved meta data, in order; the one at index 0 is loaded when the view
     * opens.
     */
    private final ArrayList<BorderCategoryData> borderCategories = new ArrayList<>();

    /**
     * Local store of border paths keyed by category id; BorderCategoryTask reads it and
     * BorderListTask writes to it.
     */
    private FavouritesStore borderCache;

    /**
     * Null or empty paths are ignored; otherwise the path goes to MainActivity and the picker
     * closes with a back press. With any other host activity nothing happens.
     */
    private void onBorderSelected(String path) {
        if (path != null && path.length() != 0) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onBorderSelected(path);
                getActivity().onBackPressed();
            }
        }
    }

    private void onCancelClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Starts the store-first lookup for one category; an exception while queuing the task is only
     * printed.
     */
    private void loadBorders(int position, final BorderCategoryData category) {
        try {
            // BorderCategoryTask's onPostExecute replaces the list with this category's cached
            // paths.
            borderPaths.clear();
            TaskRunner.execute(new BorderCategoryTask(position, category));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the meta_data preference, parses it as MetaDataCategory and appends its border
     * categories. An empty preference, a null parse or an empty category list adds nothing, and
     * when borderCategories stays empty onCreateView backs out of the picker.
     */
    private void loadMetaData() {
        responseJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(TAG, "response:" + responseJson);

            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null) {
                if (metaData.borderCategoryDataArrayList != null && !metaData.borderCategoryDataArrayList.isEmpty()) {
                    Logger.log(TAG, "borderCategoryDataArrayList:" + metaData.borderCategoryDataArrayList.size());
                    borderCategories.addAll(metaData.borderCategoryDataArrayList);
                }
            }
        }
    }

    /**
     * Shows or hides one shared dialog; calls from the tasks and the handler can overlap, so
     * showing an already visible dialog is skipped. Exceptions are only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the back key does not dismiss it while a load runs.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                // A null dialog was never shown, so there is nothing to close.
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
     * Fetches a category's border list from the server when a network is available; otherwise
     * offers the connection settings dialog and sends no request.
     */
    private void downloadBorders(int position, BorderCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The request key is dir_path followed by category_id when dir_path is set, else
                // category_id alone; for example dir_path "frames/" and id "12" give "frames/12".
                RequestParams params = ApiClient.buildParams((category.dir_path != null && category.dir_path.length() != 0 ? category.dir_path + category.category_id : category.category_id));
                Logger.log(TAG, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
                Logger.log(TAG, "DirectoriesList Params:" + params.toString());
                // Cancelling first leaves only this category's request active on this fragment.
                if (this.httpClient != null) {
                    this.httpClient.cancelRequests(getActivity(), true);
                }
                // Plain HTTP on port 80 and HTTPS on port 443.
                this.httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), this.httpClient);
                this.httpClient.post(getActivity(), ApiClient.getDirectoriesUrl(), params, new BorderResponseHandler(position, category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            this.alertHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Carries the category and its list position from the request through to BorderListTask, which
     * does the parsing.
     */
    private class BorderResponseHandler extends AsyncHttpResponseHandler {

        BorderCategoryData category;
        int position;

        BorderResponseHandler(int position, BorderCategoryData category) {
            this.category = category;
            this.position = position;
        }

        /**
         * Only logs and hides the progress; responseJson keeps the empty value set in onStart, so
         * the task started in onFinish adds nothing.
         */
        @Override
        public void onFailure(int statuscode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.log(TAG, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Runs after both success and failure, so the parsing task is started either way.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            TaskRunner.execute(new BorderListTask(position, category));
        }

        /**
         * Emptying the text first keeps an earlier reply from being parsed for this category.
         */
        @Override
        public void onStart() {
            super.onStart();
            responseJson = "";
            showProgress(true);
        }

        @Override
        public void onSuccess(int statuscode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the charset named by R.string.lbl_utf8. If decoding
                // throws, responseJson stays empty.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.log(TAG, "BorderResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Parses the latest reply on a background thread, saves its paths for the category and shows
     * them.
     */
    private class BorderListTask extends BackgroundTask<Void, Void, Void> {
        BorderCategoryData category;
        int position;
        /**
         * Filled off the main thread and read only in onPostExecute, so the background thread
         * never touches borderPaths.
         */
        final ArrayList<String> downloadedPaths = new ArrayList<>();

        BorderListTask(int position, BorderCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * A reply that is not a JSON array of strings makes Gson throw before anything is added;
         * the exception is logged, downloadedPaths stays empty and the grid is left alone.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.log(TAG, "response:" + responseJson);

                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> borderArrayList = new Gson().fromJson(responseJson, responseType);
                    if (borderArrayList != null && !borderArrayList.isEmpty()) {
                        Logger.log(TAG, "borderArrayList:" + borderArrayList.size());
                        // The list is replaced in onPostExecute only when the reply parses to at
                        // least one path; otherwise it stays as it was.
                        for (int i = 0; i < borderArrayList.size(); i++) {
                            // Each path is saved under the category id, so BorderCategoryTask can
                            // read it from the store the next time this category is chosen.
                            borderCache.addBorder(category.category_id, borderArrayList.get(i));
                            downloadedPaths.add(borderArrayList.get(i));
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
            if (downloadedPaths.size() > 0) {
                borderPaths.clear();
                borderPaths.addAll(downloadedPaths);
                // The first category also gets the bundled border_00 asset in front: three
                // downloaded paths become four items, with the asset at index 0.
                if (position == 0) {
                    borderPaths.add(0, "assets://border_00.png");
                }
                borderAdapter.setItems(borderPaths);
            }
        }
    }

    /**
     * Reads stored paths for a category off the main thread; onPostExecute shows them or falls
     * back to downloadBorders.
     */
    private class BorderCategoryTask extends BackgroundTask<Void, Void, BorderCategoryData> {
        BorderCategoryData category;
        int position;
        final ArrayList<String> cachedPaths = new ArrayList<>();

        BorderCategoryTask(int position, BorderCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected BorderCategoryData doInBackground(Void... params) {
            try {
                // Fills the task's own list, which onPostExecute puts in borderPaths; an empty
                // result sends onPostExecute to the network path.
                cachedPaths.addAll(borderCache.getBorders(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return category;
        }

        /**
         * result is the same category object given to the constructor, passed on unchanged to the
         * download.
         */
        @Override
        protected void onPostExecute(BorderCategoryData result) {
            super.onPostExecute(result);
            showProgress(false);
            borderPaths.clear();
            borderPaths.addAll(cachedPaths);
            if (borderPaths.size() > 0) {
                if (position == 0) {
                    borderPaths.add(0, "assets://border_00.png");
                }

                borderAdapter.setItems(borderPaths);
            } else if (getView() != null) {
                // nothing stored for this category yet, fetch it from the server while the view
                // is still there
                downloadBorders(position, result);
            }
        }
    }

    /**
     * Takes the library's shared ImageLoader; if that throws, imageLoader stays null and
     * BorderAdapter is built with null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null category from the adapter is ignored.
     */
    private void onCategoryClick(int position, BorderCategoryData category) {
        if (category != null) {
            loadBorders(position, category);
        }
    }

    /**
     * Builds both lists, then opens the first category. With no categories, the back press is
     * posted to run after view creation instead of during it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border, container, false);

        // The store, the image loader and the categories must be ready before the adapters are
        // built and the first category is loaded.
        borderCache = new FavouritesStore(getActivity());

        initImageLoader();
        loadMetaData();

        categoryList = view.findViewById(R.id.list_border_category);
        // Categories scroll horizontally in a single row.
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());

        categoryAdapter = new BorderCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(borderCategories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnCategoryClickListener((position, category) -> onCategoryClick(position, category));

        borderList = view.findViewById(R.id.list_border);
        // Borders show in a grid of two columns.
        borderList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        borderList.setItemAnimator(new DefaultItemAnimator());

        borderAdapter = new BorderAdapter(imageLoader);
        borderList.setAdapter(borderAdapter);

        borderList.setHasFixedSize(true);
        borderAdapter.setOnBorderSelectListener(path -> onBorderSelected(path));

        view.findViewById(R.id.img_cancel).setOnClickListener(v -> onCancelClicked(v));

        // A single category hides the strip since there is nothing to choose; with none, the
        // picker is left.
        if (borderCategories.size() != 0) {
            if (borderCategories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else
                categoryList.setVisibility(View.VISIBLE);

            loadBorders(0, borderCategories.get(0));
        } else
            view.post(requireActivity()::onBackPressed);

        return view;
    }


    @Override
    public void onDestroyView() {
        try {
            // A download still in flight is cancelled and the progress dialog closed with the view.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Drops the cached text, type and parsed meta data along with the view.
            responseJson = null;
            responseType = null;
            metaData = null;
            borderPaths.clear();
            // Removing child views and detaching the adapters lets both RecyclerViews release
            // their items with the view.
            borderAdapter.clear();

            borderList.removeAllViewsInLayout();
            borderList.setAdapter(null);

            // Without this clear, loadMetaData in the next onCreateView would append the same
            // categories a second time.
            borderCategories.clear();
            categoryAdapter.clear();

            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Returns the constant text "BorderFragment", the same text as TAG.
     */
    public static String getFragmentTag() {
        return "BorderFragment";
    }
}
