/*
 * Shows a horizontal row of texture categories parsed from cached metadata preferences and a
 * two-column grid of texture paths for the chosen category. Choosing a category clears the shared
 * name list and runs LocalTextureTask, which reads the names stored for that category. If none are
 * stored and the view still exists, downloadTextures posts a request; TextureResponseHandler keeps
 * the reply text in responseJson, and when the request finishes TextureListTask parses it, stores
 * each name and shows the list. For the category at position 0 an asset border entry is put at the
 * head of the grid. Picking a texture hands its path to MainActivity and then goes back.
 */
package com.syteria.name.photo.editor.border;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.TextureCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.CategoryAdapter;
import com.syteria.name.photo.editor.adapter.TextureAdapter;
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

/**
 * Fragment that lists texture categories and the textures of the selected category.
 * Textures are read from the local store first and downloaded from the server when
 * none are stored yet.
 */
public class TextureFragment extends Fragment {

    /**
     * Log tag passed to every Logger call in this fragment and its inner classes.
     */
    private final String TAG = TextureFragment.class.getSimpleName();
    // Helper used to show alert dialogs.
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();

    /**
     * Created lazily by toggleProgress on first use and reused after that; dismissed in
     * onDestroyView.
     */
    private Dialog progressDialog;
    private RecyclerView categoryList;
    private TextureAdapter textureAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Replaced on every download. Requests still pending for this activity are cancelled first,
     * and again when the view is destroyed.
     */
    private AsyncHttpClient httpClient;
    /**
     * Raw JSON text shared by the loading steps: first the cached category metadata, later the
     * body of the texture request. TextureListTask reads it, so onStart resets it to empty before
     * each request.
     */
    private String responseJson;
    /**
     * Reused for two shapes: MetaDataCategory when reading the cache, then ArrayList<String> when
     * parsing a download.
     */
    private Type responseType;
    private MetaDataCategory metaData;

    /**
     * Category list shown by categoryAdapter; filled by loadCachedCategories before the adapter
     * receives it.
     */
    private final ArrayList<TextureCategoryData> categories = new ArrayList<>();
    private FavouritesStore textureDatabase;
    /**
     * Texture paths shown in the grid. Each task clears and refills this one list, then hands it
     * to textureAdapter.
     */
    private final ArrayList<String> textureNames = new ArrayList<>();
    private RecyclerView textureList;
    private ImageLoader imageLoader;

    /**
     * Handler for the cancel image; it leaves through the activity's back handling.
     */
    private void goBack(View v) {
        getActivity().onBackPressed();
    }

    /**
     * A null or empty path is ignored, and nothing happens unless the host is MainActivity.
     */
    private void returnSelectedTexture(String texturePath) {
        if (texturePath != null && texturePath.length() != 0){
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onTexturePathSelected(texturePath);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Null category items from the adapter are ignored.
     */
    private void onCategoryClicked(int position, TextureCategoryData categoryData) {
        if (categoryData != null) {
            loadTextures(position, categoryData);
        }
    }

    private void loadCachedCategories() {
        // An empty default means no metadata has been cached; categories then stays empty and
        // onCreateView closes the fragment.
        responseJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.logWarning(TAG, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null) {
                // A missing or empty category array adds nothing.
                if (metaData.textureCategoryDataArrayList != null && !metaData.textureCategoryDataArrayList.isEmpty()) {
                    Logger.logWarning(TAG, "textureCategoryDataArrayList:" + metaData.textureCategoryDataArrayList.size());
                    // Items are appended to the final list, which is only emptied in onDestroyView.
                    categories.addAll(metaData.textureCategoryDataArrayList);
                }
            }
        }
    }

    /**
     * Entry point for showing one category: always tries the local store first, and only
     * LocalTextureTask decides whether to download.
     */
    private void loadTextures(int position, TextureCategoryData category) {
        try {
            // LocalTextureTask's onPostExecute replaces this shared list with the category's
            // stored names.
            textureNames.clear();
            TaskRunner.execute(new LocalTextureTask(position, category));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void downloadTextures(int position, TextureCategoryData category) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Request the texture list of this category directory from the server.
                String categoryDir = category.dir_path!=null&&category.dir_path.length()!=0?
                        category.dir_path+ category.category_id: category.category_id;
                RequestParams requestParams = ApiClient.buildParams(categoryDir);
                Logger.logWarning(TAG, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
                Logger.logWarning(TAG, "DirectoriesList Params:" + requestParams.toString());
                // Cancel earlier requests so a reply for a category the user has left does not
                // start its own TextureListTask.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // Uses the standard HTTP and HTTPS ports.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);
                httpClient.post(getActivity(), ApiClient.getDirectoriesUrl(), requestParams, new TextureResponseHandler(position, category));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Without a network the settings dialog is shown and no download starts, so the grid
            // stays empty for this category.
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private void initImageLoader() {
        try {
            // If this fails, imageLoader stays null and is passed to TextureAdapter as it is.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_texture, container, false);
        // Store that LocalTextureTask reads from and TextureListTask writes to.
        textureDatabase = new FavouritesStore(getActivity());
        initImageLoader();
        // Must run before categoryAdapter.setItems below, so the adapter receives the filled list.
        loadCachedCategories();
        categoryList = view.findViewById(R.id.list_texture_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new CategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setOnCategoryClickListener((position, category) -> onCategoryClicked(position, category));
        textureList = view.findViewById(R.id.list_texture);
        textureList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        textureList.setItemAnimator(new DefaultItemAnimator());
        textureAdapter = new TextureAdapter(imageLoader);
        textureList.setAdapter(textureAdapter);
        textureList.setHasFixedSize(true);
        textureAdapter.setOnTextureClickListener(texturePath -> returnSelectedTexture(texturePath));
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> goBack(v));
        // With only one category the selector row is hidden, since there is nothing to choose
        // between.
        if (categories.size() != 0) {
            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }
            // The first category is loaded automatically; position 0 also gets the asset border
            // entry.
            loadTextures(0, categories.get(0));
        } else {
            // With no categories there is nothing to show, so the fragment closes itself once shown.
            view.post(requireActivity()::onBackPressed);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Order matters: pending requests are cancelled before the lists and adapters are cleared,
        // so a late reply finds nothing to update.
        try {
            // Cancel a pending request, close the progress dialog, clear cached data and detach
            // the adapters.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            responseJson = null;
            responseType = null;
            metaData = null;
            textureNames.clear();
            // categories must be cleared here because loadCachedCategories only appends; otherwise
            // the next onCreateView would list every category twice.
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            // Detaching the adapters drops their references to this view's lists.
            categoryList.setAdapter(null);
            textureAdapter.clear();
            textureList.removeAllViewsInLayout();
            textureList.setAdapter(null);
        } catch (Exception e){
            // Failures here are swallowed so that super.onDestroyView() below always runs.
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Method to display progress of some background processing that is currently performing.
     */
    private void toggleProgress(boolean show) {
        try {
            if (show) {
                // The dialog is built once; later calls only show or hide it.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while loading is in progress.
                    progressDialog.setCancelable(false);
                    if (progressDialog.getWindow() != null) {
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView txtMsg = progressDialog.getWindow().findViewById(R.id.txt_message);
                        txtMsg.setText(getString(R.string.loading));
                        ProgressBar progress = progressDialog.getWindow().findViewById(R.id.custom_progress);
                        progress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Several steps request progress in a row (LocalTextureTask, onStart,
                // TextureListTask), so this check keeps a second show from happening while the
                // dialog is already on screen.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept rather than cleared, so the next show reuses it.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * <P>Method to get the name/tag of this fragment.</P>
     *
     * @return {@link String} Fragment Name, not fragment id.
     */
    public static String getFragmentName() {
        // Fixed name returned for tagging this fragment.
        return "TextureFragment";
    }

    /**
     * Carries the category and its position from the request to the TextureListTask started when
     * the request finishes.
     */
    private class TextureResponseHandler extends AsyncHttpResponseHandler {

        int position;
        TextureCategoryData category;

        TextureResponseHandler(int position, TextureCategoryData category) {
            super();
            this.category = category;
            this.position = position;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Cleared so that a failed request leaves nothing for TextureListTask to parse.
            responseJson = "";
            // Display progress bar, we are sending request.
            toggleProgress(true);
        }

        @Override
        public void onFinish() {
            // onFinish follows both success and failure, so TextureListTask always runs. After a
            // failure responseJson is still empty, and the task only toggles progress.
            super.onFinish();
            // Request completed, parse and store the received texture list.
            TaskRunner.execute(new TextureListTask(position, category));
        }

        /**
         * Called when the HTTP request succeeds; the response is stored as text.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // convert response data to utf-8 standards.
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));
                if (responseJson.length() > 0) {
                    Logger.logWarning(TAG, "TextureResponceHandler response:" + responseJson);

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            try {
                // Hide progressbar, unable to send request.
                Logger.logWarning(TAG, "error:" + error.getMessage());
                // Progress is hidden here, but onFinish still starts TextureListTask, which shows
                // and hides it once more.
                toggleProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Turns the downloaded reply into texture names, saves them for the category and shows them.
     */
    private class TextureListTask extends BackgroundTask<Void, Void, Void> {

        TextureCategoryData category;
        int position;
        /**
         * Filled in doInBackground and read in onPostExecute, so only this task's own results
         * reach the grid.
         */
        final ArrayList<String> downloadedNames = new ArrayList<>();

        TextureListTask(int position, TextureCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Empty text means the request failed or the body was empty; nothing is parsed or
                // stored.
                if (responseJson != null && responseJson.length() > 0) {

                    Logger.logWarning(TAG, "response:" + responseJson);
                    // The reply is expected to be a JSON array of texture path strings.
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> textureArrayList = new Gson().fromJson(responseJson, responseType);
                    if (textureArrayList != null && !textureArrayList.isEmpty()) {
                        Logger.logWarning(TAG, "textureArrayList:" + textureArrayList.size());
                        // onPostExecute puts these names in place of the shared list's contents, so
                        // names left from an earlier read appear only once.
                        for (int i = 0; i < textureArrayList.size(); i++) {
                            // Each name is stored under the category id, so the next
                            // LocalTextureTask for this category finds it locally and makes no
                            // request.
                            textureDatabase.insertTexture(category.category_id, textureArrayList.get(i));
                            downloadedNames.add(textureArrayList.get(i));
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
            toggleProgress(false);
            // When nothing was downloaded, the shared list and the grid are left as they are.
            if (downloadedNames.size() > 0) {
                textureNames.clear();
                textureNames.addAll(downloadedNames);
                if (position == 0) {
                    // Example: ["a.png", "b.png"] downloaded for position 0 is shown as [asset
                    // border, "a.png", "b.png"].
                    textureNames.add(0, "assets://border_00.png");
                }
                textureAdapter.setItems(textureNames);
            }
        }
    }

    /**
     * Reads the category's stored texture names and either shows them or starts a download when
     * there are none.
     */
    private class LocalTextureTask extends BackgroundTask<Void, Void, TextureCategoryData> {
        TextureCategoryData category;
        int position;
        /**
         * Filled by doInBackground and read in onPostExecute.
         */
        final ArrayList<String> storedNames = new ArrayList<>();

        LocalTextureTask(int position, TextureCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected TextureCategoryData doInBackground(Void... voids) {
            try {
                // On failure storedNames stays empty, so onPostExecute falls back to a download.
                storedNames.addAll(textureDatabase.getTextures(category.category_id));
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The category is returned so onPostExecute can pass it to downloadTextures.
            return category;
        }

        @Override
        protected void onPostExecute(TextureCategoryData textureCategoryData) {
            super.onPostExecute(textureCategoryData);
            toggleProgress(false);
            // Replaces whatever the shared list held with the stored names.
            textureNames.clear();
            textureNames.addAll(storedNames);
            // The asset border is added only when stored names exist. An empty store goes to
            // download instead, and TextureListTask adds the entry then.
            if (textureNames.size() > 0) {
                if (position == 0) {
                    textureNames.add(0, "assets://border_00.png");
                }
                textureAdapter.setItems(textureNames);
            } else if (getView() != null) {
                // Nothing stored locally yet, download the list from the server while the view is
                // still there.
                downloadTextures(position, textureCategoryData);
            }
        }
    }

}
