/*
 * Shows a picker of sticker categories and their stickers, and hands the chosen sticker path to
 * MainActivity. Categories come from JSON saved in the "meta_data" preference, and the first
 * category is loaded as soon as the view is built. For a category, stored names are first read
 * from FavouritesStore on a background task. Only when none are stored is a POST sent to the
 * directories URL; the JSON array of names it returns is parsed, stored and shown. The response
 * handler and both tasks share the responseJson, responseType and stickerNames fields, and every
 * step shows or hides one reusable progress dialog.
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
import com.android.objects.StickerCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.StickerAdapter;
import com.syteria.name.photo.editor.adapter.StickerCategoryAdapter;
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
import java.util.Objects;

/**
 * Fields live as long as the fragment, not its view, which is why onDestroyView resets the lists
 * and buffers.
 */
public class StickerFragment extends Fragment {

    private final String TAG = StickerFragment.class.getSimpleName();

    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();

    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;

    private RecyclerView stickerList, categoryList;

    /**
     * Progress Dialog
     */
    private Dialog progressDialog;

    /**
     * Shared text buffer: loadMetaData fills it with the saved metadata, the response handler
     * empties it and then fills it with the server body, and FetchStickersTask parses whatever it
     * holds at that moment.
     */
    private String responseJson;
    /**
     * Gson target type, reassigned by loadMetaData and by FetchStickersTask before each parse.
     */
    private Type responseType;

    private FavouritesStore stickerDb;

    /**
     * Names shown for the current category; both tasks replace its contents and pass it to
     * stickerAdapter.
     */
    private final ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Categories parsed from metadata, in stored order; index 0 is the one loaded when the view is
     * created.
     */
    private final ArrayList<StickerCategoryData> categories = new ArrayList<>();

    private MetaDataCategory metaData;

    private ImageLoader imageLoader;
    /**
     * Client of the latest sticker request, kept so a new request or onDestroyView can cancel it.
     */
    private AsyncHttpClient httpClient;

    public static String getName() {
        return "StickerFragment";
    }

    /**
     * Null or empty paths are ignored, and nothing happens when the host is not MainActivity.
     * Otherwise the path is handed over first and the back press then closes the picker. A
     * detached fragment makes requireNonNull throw here.
     */
    private void selectSticker(String stickerPath) {
        if (stickerPath != null && stickerPath.length() != 0) {
            if (Objects.requireNonNull(getActivity()) instanceof MainActivity) {
                ((MainActivity) getActivity()).onStickerPathSelected(stickerPath);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Bound to the cancel image; closes the picker with the same back press a selection uses.
     */
    private void closeFragment(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Starts the local lookup for a category; an exception while submitting the task is printed
     * and the names stay cleared.
     */
    private void loadStickers(StickerCategoryData stickerCategoryData) {
        try {
            // LoadCachedStickersTask's onPostExecute replaces this list with the category's stored
            // names.
            stickerNames.clear();
            TaskRunner.execute(new LoadCachedStickersTask(stickerCategoryData));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The preference defaults to an empty string, which adds no categories. Categories are
     * appended only when the parsed object has a non-empty sticker category list.
     */
    private void loadMetaData() {
        responseJson = AppUtils.getStringPref(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (responseJson != null) {
            if (responseJson.length() > 0) {
                Logger.logWarning(TAG, "response:" + responseJson);
                responseType = new TypeToken<MetaDataCategory>() {
                }.getType();
                metaData = new Gson().fromJson(responseJson, responseType);
                if (metaData != null) {
                    if (metaData.stickerCategoryDataArrayList != null) {
                        if (!metaData.stickerCategoryDataArrayList.isEmpty()) {
                            Logger.logWarning(TAG, "stickerCategoryDataArrayList:" + metaData.stickerCategoryDataArrayList.size());
                            // addAll appends, so a recreated view depends on onDestroyView having
                            // cleared categories, or each category would be listed twice.
                            categories.addAll(metaData.stickerCategoryDataArrayList);
                        }
                    }
                }
            }
        }
    }

    /**
     * One dialog is built on first use and reused. true shows it only if it is not already
     * showing; false cancels and hides it but keeps the instance. Any exception is logged instead
     * of thrown, so the loading flow continues without a dialog.
     */
    private void showProgress(boolean is_show) {
        try {
            if (is_show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_progress = window.findViewById(R.id.txt_message);
                        txt_progress.setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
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
        } catch (Exception ex) {
            try {
                Logger.logException(ex);
            } catch (Exception ex2) {
                Logger.logException(ex2);
            }
        }
    }

    /**
     * With no network, a settings dialog is shown and no request is made, so the grid stays empty
     * for that category.
     */
    private void requestStickers(StickerCategoryData stickerCategoryData) {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            try {
                // Server path is category_id alone when dir_path is null or empty, otherwise
                // dir_path followed directly by category_id. For example, dir_path "a/" with id
                // "7" gives "a/7"; no separator is inserted.
                String categoryDir = stickerCategoryData.dir_path == null ? stickerCategoryData.category_id :
                        (stickerCategoryData.dir_path.length() == 0 ? stickerCategoryData.category_id : stickerCategoryData.dir_path + stickerCategoryData.category_id);
                RequestParams params = ApiClient.buildParams(categoryDir);
                Logger.logWarning(TAG, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
                Logger.logWarning(TAG, "DirectoriesList Params:" + params.toString());
                if (httpClient != null) {
                    // Cancels what the previous client still runs for this activity, because once
                    // the field is replaced that client can no longer be reached.
                    httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
                }
                // A new client is made for each request, using ports 80 and 443; headers are added
                // before the POST.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(Objects.requireNonNull(getActivity()), httpClient);
                // The handler keeps the category so that its onFinish can store names under that
                // category_id.
                httpClient.post(Objects.requireNonNull(getActivity()), ApiClient.getDirectoriesUrl(), params, new StickerResponseHandler(stickerCategoryData));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            dialogHelper.showSettingsDialog(Objects.requireNonNull(getActivity()), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Click target of the category strip; a null category is ignored, and any other one is looked
     * up locally first.
     */
    private void onCategorySelected(StickerCategoryData stickerCategoryData) {
        if (stickerCategoryData != null) {
            Logger.logWarning(TAG, "stickerCategoryData category_id:" + stickerCategoryData.category_id);
            Logger.logWarning(TAG, "stickerCategoryData category_name:" + stickerCategoryData.category_name);
            loadStickers(stickerCategoryData);
        }
    }

    /**
     * Order matters here. stickerDb and imageLoader are set before the tasks and StickerAdapter
     * use them, and loadMetaData fills categories before the category adapter receives the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        stickerDb = new FavouritesStore(Objects.requireNonNull(getActivity()));
        initImageLoader();
        loadMetaData();
        categoryList = view.findViewById(R.id.list_sticker_category);
        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new StickerCategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnCategoryClickListener(this::onCategorySelected);

        stickerList = view.findViewById(R.id.list_sticker);
        stickerList.setLayoutManager(new GridLayoutManager(Objects.requireNonNull(getActivity()), 2));
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(imageLoader);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setHasFixedSize(true);
        stickerAdapter.setOnStickerClickListener(this::selectSticker);
        view.findViewById(R.id.img_cancel).setOnClickListener(this::closeFragment);
        // With a single category the strip is hidden because there is nothing to switch to; in
        // both cases the first category is loaded.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            loadStickers(categories.get(0));
        } else {
            // With no categories there is nothing to pick. requireActivity() is evaluated now, but
            // the back press runs only after the posted message, once onCreateView has returned.
            view.post(requireActivity()::onBackPressed);
        }
        return view;
    }

    /**
     * The shared lists are cleared here so the next onCreateView starts empty. The adapters are
     * also detached from the lists, a pending request is cancelled and the progress dialog closed.
     */
    @Override
    public void onDestroyView() {
        // An exception in this cleanup is printed and skips the resets after it, but
        // super.onDestroyView still runs.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            responseJson = null;
            responseType = null;
            metaData = null;
            stickerNames.clear();
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
            stickerAdapter.clear();
            stickerList.removeAllViewsInLayout();
            stickerList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Handles the sticker list POST. It only records the body; parsing happens in
     * FetchStickersTask, which is started from onFinish.
     */
    private class StickerResponseHandler extends AsyncHttpResponseHandler {

        StickerCategoryData stickerCategoryData;

        StickerResponseHandler(StickerCategoryData stickerCategoryData) {
            this.stickerCategoryData = stickerCategoryData;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Emptying the buffer also drops the metadata JSON left by loadMetaData, so a failed
            // request leaves FetchStickersTask nothing to parse.
            responseJson = "";
            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decodes with the charset named by R.string.lbl_utf8; a decoding error is logged
                // and responseJson stays empty.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logWarning(TAG, "StickerResponceHandler response:" + responseJson);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            try {
                Logger.logWarning(TAG, "error:" + error.getMessage());
                // Only hides the dialog. onFinish still follows and starts FetchStickersTask,
                // which finds the empty buffer and leaves the grid unchanged.
                showProgress(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so every response reaches the parsing step by
            // the same path.
            TaskRunner.execute(new FetchStickersTask(stickerCategoryData));
        }
    }

    /**
     * Parses the downloaded sticker list and stores it locally for the category.
     */
    private class FetchStickersTask extends BackgroundTask<Void, Void, Void> {

        StickerCategoryData stickerCategory;
        /**
         * Collected in doInBackground and read only in onPostExecute, so the shared stickerNames
         * changes only in the completion callback.
         */
        final ArrayList<String> fetchedNames = new ArrayList<>();

        FetchStickersTask(StickerCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.stickerCategory = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Expects a JSON array of strings; a parse error is logged and fetchedNames stays
                // empty.
                if (responseJson != null) {
                    if (responseJson.length() > 0) {
                        Logger.logWarning(TAG, "response:" + responseJson);
                        responseType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> stickerArrayList = new Gson().fromJson(responseJson, responseType);
                        if (stickerArrayList != null) {
                            if (!stickerArrayList.isEmpty()) {
                                Logger.logWarning(TAG, "stickerArrayList:" + stickerArrayList.size());
                                // The names are shown in onPostExecute, and only when the response
                                // holds at least one. An empty or unparsable response leaves the
                                // current list untouched.
                                for (int i = 0; i < stickerArrayList.size(); i++) {
                                    // Each name is stored under the category id, so a later
                                    // LoadCachedStickersTask finds it without a request.
                                    stickerDb.insertSticker(stickerCategory.category_id, stickerArrayList.get(i));
                                    fetchedNames.add(stickerArrayList.get(i));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgress(false);
            if (fetchedNames.size() > 0) {
                stickerNames.clear();
                stickerNames.addAll(fetchedNames);
                stickerAdapter.setItems(stickerNames);
            }
        }
    }

    /**
     * Loads stickers stored locally for the category; requests them from the server when none are stored.
     */
    private class LoadCachedStickersTask extends BackgroundTask<Void, Void, StickerCategoryData> {

        StickerCategoryData stickerCategory;
        /**
         * Filled in doInBackground and copied into stickerNames in onPostExecute.
         */
        final ArrayList<String> storedNames = new ArrayList<>();

        LoadCachedStickersTask(StickerCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.stickerCategory = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected StickerCategoryData doInBackground(Void... params) {
            try {
                storedNames.addAll(stickerDb.getStickers(stickerCategory.category_id));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // The category is returned even when the lookup threw; storedNames is then empty, and
            // onPostExecute sends a request.
            return stickerCategory;
        }

        @Override
        protected void onPostExecute(StickerCategoryData categoryData) {
            super.onPostExecute(categoryData);
            showProgress(false);
            stickerNames.clear();
            stickerNames.addAll(storedNames);
            // Stored stickers are shown without a network call. Only an empty local result goes to
            // the server, and only while the view is still there.
            if (stickerNames.size() > 0) {
                stickerAdapter.setItems(stickerNames);
            } else if (getView() != null) {
                requestStickers(categoryData);
            }
        }
    }
}
