/*
 * Shows background images by category and returns the one the user picks, or a cropped photo of
 * their own, to the calling screen. Categories come from metadata JSON cached in preferences. For
 * a chosen category, LoadCategoryImagesTask reads the image paths stored in FavouritesStore. Only
 * when none are stored does the screen post a request to the server; SaveShayariTask then parses,
 * stores and shows the reply. responseJson is written by the HTTP handler and read by
 * SaveShayariTask in the background, while shayariPaths feeds the image adapter. Picking a photo
 * runs the system picker (request 292), saves the image as a JPEG, opens CropActivity (request
 * 393) and passes both returned paths back.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariBackgroundCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.ShayariBackgroundAdapter;
import com.syteria.name.photo.editor.adapter.ShayariBackgroundCategoryAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariGalleryActivity extends LocalBaseActivity {

    /**
     * Class simple name, used as the tag for every Logger call in this activity.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Shared by both load tasks and handed to shayariAdapter. Only the main thread changes it: each
     * task fills a list of its own in the background and puts it here in onPostExecute.
     */
    private final ArrayList<String> shayariPaths = new ArrayList<String>();
    /**
     * Holds the cached metadata JSON after loadMetaData, then each server reply. A request's
     * onStart resets it to empty and onSuccess fills it; SaveShayariTask parses whatever it holds
     * once the request finishes.
     */
    private String responseJson;
    /**
     * Gson target type, reassigned for each parse: MetaDataCategory for metadata and a list of
     * strings for server replies.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private RecyclerView categoryList;
    private final ArrayList<ShayariBackgroundCategoryData> categories = new ArrayList<ShayariBackgroundCategoryData>();
    private FavouritesStore shayariDatabase;
    private ShayariBackgroundCategoryAdapter categoryAdapter;
    private ImageLoader imageManager;
    private RecyclerView shayariList;
    private ShayariBackgroundAdapter shayariAdapter;
    private String imagePath;
    /**
     * The client for the current fetch; each new fetch cancels this client's requests before
     * replacing it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Created on the first show and reused afterwards; hiding keeps the instance, and onDestroy
     * dismisses it.
     */
    private Dialog progressDialog;
    /**
     * JPEG written from the picked image; cropSelectedImage sends its path to CropActivity.
     */
    public File savedFile;
    View.OnClickListener pickImageClickListener = view -> onAddPhotoClicked(view);

    /**
     * Reached only through the runnable that onImageSelected hands to processDirectAd.
     */
    private void returnShayariPath(String shayariGalleryPath) {

        Intent intent = new Intent();
        intent.putExtra("shayari_gallery_path", shayariGalleryPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reached from a successful crop result (request 393); it passes both paths back and closes
     * this screen.
     */
    private void returnCropResult(String image_path, String crop_path) {

        Intent intent = new Intent();
        intent.putExtra("image_path", image_path);
        intent.putExtra("crop_path", crop_path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Click callback of the category bar; a null item is ignored, so no load starts.
     */
    private void onCategorySelected(int clickedPos, ShayariBackgroundCategoryData category) {

        if (category != null)
            loadShayariImages(clickedPos, category);
    }

    private void onImageSelected(final String shayariPath) {

        if (shayariPath != null && shayariPath.length() != 0) {

            String shayariGalleryPath = shayariPath;
            if (shayariGalleryPath.startsWith("file:///")) {
                shayariGalleryPath = shayariGalleryPath.replaceFirst("file:///", "");
            }

            Logger.logWarning(logTag, "shayari_gallery_path::" + shayariGalleryPath);

            final String path = shayariGalleryPath;
            // Returning the result is handed to processDirectAd as a runnable instead of being
            // done here.
            processDirectAd(() -> returnShayariPath(path), 2);
        }
    }

    /**
     * Same as the back key, so the caller gets RESULT_CANCELED.
     */
    private void onCancelClicked(View view) {
        onBackPressed();
    }

    /**
     * Starts the load for one category; the category at position 0 also gets the passed-in image
     * at the top.
     */
    private void loadShayariImages(int clicked_pos, ShayariBackgroundCategoryData category) {

        try {

            // The task's onPostExecute replaces the list with this category's stored paths.
            shayariPaths.clear();

            TaskRunner.execute(new LoadCategoryImagesTask(clicked_pos, category));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills categories from the JSON cached in preferences under "meta_data". With no cached text,
     * a null parse or no categories, the list stays empty and onCreate then finishes the screen.
     */
    private void loadMetaData() {

        responseJson = AppUtils.getStringPref(getActivity(), "meta_data", "");

        if (responseJson != null && responseJson.length() > 0) {

            Logger.logWarning(logTag, "response:" + responseJson);
            //parse response...
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);


            if (metaData != null) {

                if (metaData.shayariBackgroundCategoryDataArrayList != null && !metaData.shayariBackgroundCategoryDataArrayList.isEmpty()) {

                    Logger.logWarning(logTag, "shayariBackgroundCategoryDataArrayList:" + metaData.shayariBackgroundCategoryDataArrayList.size());
                    // Appends, so it relies on categories being empty, as it is when onCreate
                    // calls this.
                    categories.addAll(metaData.shayariBackgroundCategoryDataArrayList);
                }
            }
        }
    }

    /**
     * Shows or hides the one loading dialog; both tasks and the HTTP handler call it around their
     * work.
     */
    private void showProgress(final boolean show) {

        try {

            if (show) {

                // Built once: no title, not cancelable, transparent window, a loading message and
                // a ProgressDrawable spinner.
                if (progressDialog == null) {

                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    final Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // Skips show when the dialog is already on screen.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The instance is kept after cancel and hide, so the next show reuses it.
                    progressDialog.cancel();
                    progressDialog.hide();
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

    private void openImagePicker() {
        launchImagePicker();
    }

    /**
     * Builds the request id from the category: a non-empty dir_path goes before category_id, so
     * dir_path "a/" and id "12" give "a/12"; otherwise the id alone is used. Without a network it
     * shows a settings dialog and sends nothing. ShayariResponseHandler receives the reply.
     */
    private void fetchShayariFromServer(int clicked_pos, ShayariBackgroundCategoryData category) {

        if (AppUtils.isNetworkAvailable(getActivity())) {

            try {
                String category_id;
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    category_id = category.dir_path + category.category_id;
                } else {
                    category_id = category.category_id;
                }

                RequestParams params = ApiClient.buildParams(category_id);
                Logger.logWarning(logTag, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
                Logger.logWarning(logTag, "DirectoriesList Params:" + params.toString());

                // Cancels any request still running for this screen, so only the newest reply
                // writes the shared responseJson.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }

                // A fresh client for each request, on ports 80 and 443, with the app's request
                // headers added next.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);

                httpClient.post(getActivity(), ApiClient.getDirectoriesUrl(), params, new ShayariResponseHandler(clicked_pos, category));

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * ImageLoader singleton handed to the image adapter; a failure is logged and leaves it null.
     */
    private void initImageManager() {

        try {
            imageManager = ImageLoader.getInstance();
        } catch (Exception e1) {
            Logger.logException(e1);
        }

    }

    private void onAddPhotoClicked(View view) {
        try {

            openImagePicker();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, writes it to a new file from
     * AppUtils.createImageFile and asks the media scanner to index it. Returns the absolute path,
     * or an empty string when creating or writing the file throws IOException.
     */
    public String saveBitmapToFile(Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try {
            File destination = AppUtils.createImageFile(getActivity());
            try (FileOutputStream fo = new FileOutputStream(destination)) {
                fo.write(bytes.toByteArray());
                AppUtils.scanMediaFile(getActivity(), destination);
            }

            Logger.logInfo(logTag, "File Saved::--->" + destination.getAbsolutePath());
            return destination.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens CropActivity on savedFile with request code 393, which onActivityResult matches; if no
     * saved file exists, a toast is shown instead.
     */
    public void cropSelectedImage() {

        if (savedFile != null && savedFile.exists()) {

            final String file_path = savedFile.getAbsolutePath();
            Logger.logWarning(logTag, "file_path::" + file_path);

            final Intent cropIntent = new Intent(getActivity(), CropActivity.class);
            cropIntent.putExtra("image_uri", file_path);
            startActivityForResult(cropIntent, 393);
        } else {
            dialogs.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public void launchImagePicker() {
        try {

            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pickIntent, 292);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 292 is the picker and 393 the crop screen; any other code is ignored here.
        if (requestCode == 292) {

            if (resultCode == RESULT_OK) {

                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();

                    String savedPath = null;
                    try {
                        // The picked content is decoded into memory and saved as a local JPEG, so
                        // the crop screen gets a file path instead of a content Uri.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
                        savedPath = bitmap != null ? saveBitmapToFile(bitmap) : "";
                        savedFile = new File(savedPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every OK result, even one without a Uri; cropSelectedImage then checks
                // whether savedFile exists.
                cropSelectedImage();
            } else {

                // A cancelled pick or crop goes to checkProcessAd(false) and leaves this screen
                // open.
                checkProcessAd(false);

            }

        } else if (requestCode == 393) {

            if (resultCode == RESULT_OK) {

                // Both extras must be present and non-empty before anything is returned; otherwise
                // the screen stays open.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    final String cropPath = data.getStringExtra("crop_path");
                    final String photoPath = data.getStringExtra("image_path");

                    if (cropPath != null && cropPath.length() != 0) {
                        if (photoPath != null && photoPath.length() != 0) {

                            Logger.logWarning(logTag, "crop_path::" + cropPath);
                            Logger.logWarning(logTag, "image_path::" + photoPath);

                            try {
                                processDirectAd(() -> returnCropResult(photoPath, cropPath), 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {

                checkProcessAd(false);

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Set before super so that the caller sees a cancel when this screen closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Order matters: the store and image loader are created before the adapters and tasks use
     * them. loadMetaData fills categories before the adapter receives the list and before the size
     * check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_background);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");

            if (imagePath != null && !imagePath.startsWith("https://") && !imagePath.startsWith("http://")) {
                imagePath = "file:///" + imagePath;
            }
        }

        shayariDatabase = new FavouritesStore(getActivity());

        initImageManager();

        loadMetaData();

        categoryList = findViewById(R.id.list_shayari_background_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new ShayariBackgroundCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);
        categoryList.setHasFixedSize(true);
        // Tapping a category starts the load for it: stored paths first, the server only when none
        // are stored.
        categoryAdapter.setOnCategoryClickListener((clicked_pos, category) -> onCategorySelected(clicked_pos, category));

        shayariList = findViewById(R.id.list_shayari_background);
        shayariList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        shayariList.setItemAnimator(new DefaultItemAnimator());
        shayariAdapter = new ShayariBackgroundAdapter(imageManager);
        shayariList.setAdapter(shayariAdapter);
        shayariList.setHasFixedSize(true);
        // Tapping an image returns its path through onImageSelected.
        shayariAdapter.setOnItemClickListener(image_path -> onImageSelected(image_path));

        final ImageView imgAddPhoto = findViewById(R.id.img_add_photo);
        // Starts the pick, crop and return sequence.
        imgAddPhoto.setOnClickListener(pickImageClickListener);

        final ImageView imgCancel = findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener((View v) -> onCancelClicked(v));

        // With one category the bar is hidden, since there is nothing to switch to. With none,
        // there is nothing to show and the screen closes.
        if (categories.size() != 0) {

            if (categories.size() == 1) {
                categoryList.setVisibility(View.GONE);
            } else {
                categoryList.setVisibility(View.VISIBLE);
            }

            // Position 0 also makes the passed-in image appear first.
            loadShayariImages(0, categories.get(0));

            processBannerAd();

            checkProcessAd(true);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {

        try {

            // A pending request is cancelled and the progress dialog closed with the screen.
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            responseJson = null;
            responseType = null;
            metaData = null;

            shayariPaths.clear();
            shayariAdapter.clear();
            shayariList.removeAllViewsInLayout();
            shayariList.setAdapter(null);

            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Callbacks for one server fetch. It keeps the category and position so the follow-up
     * SaveShayariTask stores and shows the right list.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {

        ShayariBackgroundCategoryData category;
        int clicked_pos;

        ShayariResponseHandler(int clicked_pos, ShayariBackgroundCategoryData category) {
            this.category = category;
            this.clicked_pos = clicked_pos;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.logWarning(logTag, "error:" + error.getMessage());

                showProgress(false);

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();

            TaskRunner.execute(new SaveShayariTask(clicked_pos, category));
        }

        @Override
        public void onStart() {
            super.onStart();
            responseJson = "";

            showProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                responseJson = new String(responseBody, getString(R.string.lbl_utf8));

                if (responseJson.length() > 0) {
                    Logger.logWarning(logTag, "ShayariBackgroundResponceHandler response:" + responseJson);

                }
            } catch (Exception e) {
                Logger.logException(e);
            }


        }
    }

    /**
     * Parses the saved reply off the main thread, stores each path in FavouritesStore under the
     * category id, then shows the paths.
     */
    private class SaveShayariTask extends BackgroundTask<Void, Void, Void> {

        ShayariBackgroundCategoryData category;
        int clicked_pos;
        /**
         * The task's own result list; it stays empty when the reply is empty or an empty array, or
         * when parsing throws.
         */
        final ArrayList<String> savedPaths = new ArrayList<String>();

        SaveShayariTask(int clicked_pos, ShayariBackgroundCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.clicked_pos = clicked_pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (responseJson != null && responseJson.length() > 0) {

                    Logger.logWarning(logTag, "response:" + responseJson);
                    //parse response...
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The reply must be a JSON array of strings, so ["u1","u2"] gives two paths;
                    // any other JSON makes Gson throw, and the exception is logged.
                    ArrayList<String> paths = gson.fromJson(responseJson, responseType);


                    if (paths != null && !paths.isEmpty()) {

                        Logger.logWarning(logTag, "shayariBackgroundArrayList:" + paths.size());

                        // store each downloaded path for this category; onPostExecute shows them
                        for (int i = 0; i < paths.size(); i++) {

                            shayariDatabase.insertBackground(category.category_id, paths.get(i));

                            savedPaths.add(paths.get(i));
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

            // An empty result leaves shayariPaths untouched, so a failed fetch adds nothing to the
            // list.
            if (savedPaths.size() != 0) {
                shayariPaths.clear();
                shayariPaths.addAll(savedPaths);

                // the first category also shows the passed-in image on top
                if (clicked_pos == 0) {
                    if (imagePath != null && imagePath.length() != 0) {
                        shayariPaths.add(0, imagePath);
                    }
                }
                shayariAdapter.setItems(shayariPaths);
            }
        }
    }

    /**
     * Reads the paths already stored for a category and shows them; when none are stored, it goes
     * on to the server fetch.
     */
    private class LoadCategoryImagesTask extends BackgroundTask<Void, Void, ShayariBackgroundCategoryData> {

        ShayariBackgroundCategoryData category;
        int clicked_pos;
        final ArrayList<String> storedPaths = new ArrayList<String>();

        LoadCategoryImagesTask(int clicked_pos, ShayariBackgroundCategoryData category) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.category = category;
            this.clicked_pos = clicked_pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);
        }

        @Override
        protected ShayariBackgroundCategoryData doInBackground(Void... params) {


            try {

                // A database error is logged and leaves storedPaths empty, which then leads to a
                // server fetch.
                storedPaths.addAll(shayariDatabase.getBackgrounds(category.category_id));

            } catch (Exception e) {
                Logger.logException(e);
            }

            // The category is returned so onPostExecute can pass it on to fetchShayariFromServer.
            return category;
        }

        @Override
        protected void onPostExecute(ShayariBackgroundCategoryData category) {
            super.onPostExecute(category);

            showProgress(false);
            shayariPaths.clear();
            shayariPaths.addAll(storedPaths);

            if (shayariPaths.size() > 0) {

                // the first category also shows the passed-in image on top
                if (clicked_pos == 0) {
                    if (imagePath != null && imagePath.length() != 0) {
                        shayariPaths.add(0, imagePath);
                    }
                }

                shayariAdapter.setItems(shayariPaths);
            } else if (!isDestroyed()) {
                // nothing stored locally yet, load it from the server while the screen is there
                fetchShayariFromServer(clicked_pos, category);
            }
        }
    }

}
