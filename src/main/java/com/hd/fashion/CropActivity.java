/*
 * Shows an image in a crop view, lets the user pick one of five aspect ratios and rotate in
 * 90-degree steps, then saves the crop as a PNG in app-private storage and returns both paths to
 * the caller. onCreate reads the "image_uri" extra and calls initViews. initViews picks one of
 * three load routes: a file inside the package's storage through the shared ImageLoader, an http
 * or https URL the same way, or any other path through a media scan that yields a uri for the crop
 * view. Every route and the save task show and hide one shared progress dialog. initImageLoader
 * must run before initViews, because loadImage reads imageLoader.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends LocalBaseActivity {

    /**
     * Tag passed to every Logger call here; it is the simple class name, so subclasses log under
     * their own name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Raw value of the "image_uri" extra, which may be a file path or an http(s) URL; it is sent
     * back unchanged as the "image_path" result extra.
     */
    private String imagePath;
    /**
     * Assigned on the background thread just before saveCroppedBitmap opens it, so that method
     * must not be called before this is set.
     */
    private File croppedFile;
    ImageLoader imageLoader;
    /**
     * Built lazily on first show and kept afterwards, so later shows reuse the same Dialog instead
     * of inflating the layout again.
     */
    private Dialog progressDialog;
    private final AppUpdateDialogs appUpdateDialogs = new AppUpdateDialogs();
    private CropImageView cropView;
    private ImageView rotateClockwiseButton, rotateCounterClockwiseButton, doneButton;
    private ImageView imageCrop11, imageCrop43, imageCrop169, imageCrop916, imageCrop34;
    private TextView textCrop11, textCrop43, textCrop34, textCrop169, textCrop916;
    private LinearLayout layoutCrop11, layoutCrop43, layoutCrop34, layoutCrop916, layoutCrop169;
    /**
     * One listener serves every button and ratio row, choosing a branch by comparing the clicked
     * view's identity with the stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == doneButton) {
                try {
                    // Saving runs off the main thread, with the dialog shown before the work and
                    // hidden after it.
                    TaskRunner.execute(new BackgroundTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress(true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // The name uses whole seconds, e.g. 1700000000123 ms gives
                                // "cropped_1700000000.png", so two saves within the same second
                                // map to the same file name.
                                croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("image_path", imagePath);
                                resultIntent.putExtra("crop_path", saveCroppedBitmap());
                                // This line is reached only when saving succeeded; if an exception
                                // is thrown no result is set and the caller gets the activity's
                                // default RESULT_CANCELED.
                                setResult(RESULT_OK, resultIntent);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            showProgress(false);
                            // Finishes whether or not the save worked, so the crop screen never
                            // stays open after Done.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == layoutCrop11) {
                // Each ratio branch gives its own label the active color and the other four the
                // normal color, shows only its own indicator image and then switches the crop
                // frame; the remaining branches repeat this pattern for their own ratio.
                try {
                    textCrop11.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    textCrop43.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop34.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop169.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop916.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    imageCrop11.setVisibility(View.VISIBLE);
                    imageCrop43.setVisibility(View.INVISIBLE);
                    imageCrop34.setVisibility(View.INVISIBLE);
                    imageCrop169.setVisibility(View.INVISIBLE);
                    imageCrop916.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.SQUARE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == layoutCrop43) {
                try {
                    textCrop11.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop43.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    textCrop34.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop169.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop916.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    imageCrop11.setVisibility(View.INVISIBLE);
                    imageCrop43.setVisibility(View.VISIBLE);
                    imageCrop34.setVisibility(View.INVISIBLE);
                    imageCrop169.setVisibility(View.INVISIBLE);
                    imageCrop916.setVisibility(View.INVISIBLE);
                    // Ratios are width to height, so 4:3 is a landscape frame and the 3:4 branch
                    // below is its portrait twin.
                    cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == layoutCrop34) {
                try {
                    textCrop11.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop43.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop34.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    textCrop169.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop916.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    imageCrop11.setVisibility(View.INVISIBLE);
                    imageCrop43.setVisibility(View.INVISIBLE);
                    imageCrop34.setVisibility(View.VISIBLE);
                    imageCrop169.setVisibility(View.INVISIBLE);
                    imageCrop916.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == layoutCrop169) {
                try {
                    textCrop11.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop43.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop34.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop169.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    textCrop916.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    imageCrop11.setVisibility(View.INVISIBLE);
                    imageCrop43.setVisibility(View.INVISIBLE);
                    imageCrop34.setVisibility(View.INVISIBLE);
                    imageCrop169.setVisibility(View.VISIBLE);
                    imageCrop916.setVisibility(View.INVISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == layoutCrop916) {
                try {
                    textCrop11.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop43.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop34.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop169.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_normal));
                    textCrop916.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_crop_active));
                    imageCrop11.setVisibility(View.INVISIBLE);
                    imageCrop43.setVisibility(View.INVISIBLE);
                    imageCrop34.setVisibility(View.INVISIBLE);
                    imageCrop169.setVisibility(View.INVISIBLE);
                    imageCrop916.setVisibility(View.VISIBLE);
                    cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == rotateClockwiseButton) {
                try {
                    // A positive 90 degrees turns the image clockwise; the next branch uses minus
                    // 90 to turn it back.
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (view == rotateCounterClockwiseButton) {
                try {
                    cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set explicitly before the default back handling closes the screen, so the
        // caller can tell a cancel apart from a finished crop.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropview);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // finish() does not end onCreate, so the calls below still run; with no extra imagePath
        // stays null, the load step in initViews throws, and its catch only logs the error.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        initImageLoader();
        initViews();
        checkProcessAd(true);
    }

    /**
     * Only an existing regular file starts a load; any other path returns silently with no
     * progress dialog and no message.
     */
    private void loadImageFromFile(String filePath) {

        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The dialog shown here is hidden by loadCropImage's callbacks, or by the catch
                // below if setup fails.
                showProgress(true);

                // The MIME type comes from the text after the last dot, e.g. "/sdcard/a/photo.jpg"
                // gives ".jpg", then "jpg", then "image/jpg"; a path with no dot makes
                // substring(-1) throw, which lands in the catch and shows the failure toast.
                String mimeType = "image/" + filePath.substring(filePath.lastIndexOf(".")).replace(".", "");
                Logger.logWarning(logTag, "picUri mineType : " + mimeType);
                // The scan result is handed to onMediaScanned together with the File, which is
                // needed if the scan returns no uri.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{file.getAbsolutePath()},
                        new String[]{mimeType},
                        (scannedPath, uri) -> onMediaScanned(file, scannedPath, uri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            showProgress(false);
            appUpdateDialogs.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Runs on the background thread, reading the crop view's current selection, rotation and
     * ratio, and returns the absolute path of the written file.
     */
    private String saveCroppedBitmap() throws IOException {
        Bitmap bitmap = cropView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // PNG is lossless, so the quality value 100 has no effect. If the file cannot be
            // written, the error goes to the caller, which then sets no result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // The steps after the write only tidy up: they remove the file from the media store and
        // evict any cached image stored under this path, so their failures are printed and the
        // path is still returned.
        String cropPath = croppedFile.getAbsolutePath();
        try {
            AppUtils.unregisterMediaFile(getActivity(), croppedFile);
            Logger.logWarning(logTag, "crop_path:" + cropPath);
            MemoryCacheUtils.removeFromCache(cropPath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(cropPath, imageLoader.getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cropPath;
    }

    /**
     * Takes the shared loader instance that loadImage and saveCroppedBitmap use for loading and
     * cache eviction.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every control to clickListener, sets the starting crop state, then starts loading the
     * image by one of three routes.
     */
    private void initViews() {

        rotateClockwiseButton = findViewById(R.id.img_rotate_clockwise);
        rotateClockwiseButton.setOnClickListener(clickListener);
        rotateCounterClockwiseButton = findViewById(R.id.img_rotate_counter_clockwise);
        rotateCounterClockwiseButton.setOnClickListener(clickListener);
        doneButton = findViewById(R.id.img_crop_done);
        doneButton.setOnClickListener(clickListener);
        cropView = findViewById(R.id.crop_image_view);
        // Starts in square mode, matching the 1:1 row; handles stay visible, while guide lines
        // show only during a touch.
        cropView.setCropMode(CropImageView.CropMode.SQUARE);
        cropView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        layoutCrop11 = findViewById(R.id.lay_crop_11);
        layoutCrop43 = findViewById(R.id.lay_crop_4_3);
        layoutCrop34 = findViewById(R.id.lay_crop_3_4);
        layoutCrop169 = findViewById(R.id.lay_crop_16_9);
        layoutCrop916 = findViewById(R.id.lay_crop_9_16);

        textCrop11 = findViewById(R.id.txt_crop_11);
        textCrop43 = findViewById(R.id.txt_crop_4_3);
        textCrop34 = findViewById(R.id.txt_crop_3_4);
        textCrop169 = findViewById(R.id.txt_crop_16_9);
        textCrop916 = findViewById(R.id.txt_crop_9_16);

        imageCrop11 = findViewById(R.id.img_crop_11);
        imageCrop43 = findViewById(R.id.img_crop_4_3);
        imageCrop34 = findViewById(R.id.img_crop_3_4);
        imageCrop169 = findViewById(R.id.img_crop_16_9);
        imageCrop916 = findViewById(R.id.img_crop_9_16);

        layoutCrop11.setOnClickListener(clickListener);
        layoutCrop43.setOnClickListener(clickListener);
        layoutCrop34.setOnClickListener(clickListener);
        layoutCrop169.setOnClickListener(clickListener);
        layoutCrop916.setOnClickListener(clickListener);

        try {
            // This is a substring test on the whole string, so any value holding the package name,
            // even a URL, takes this first route; a missing file here loads nothing and shows no
            // message.
            if (imagePath.contains(getPackageName())) {
                final File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    loadImage("file:///" + imageFile.getAbsolutePath());
                }
            } else if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                loadImage(imagePath);
            } else {
                // Any other value is treated as a local file path that needs a media scan to get a
                // uri for the crop view.
                loadImageFromFile(imagePath);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called by the media scanner when a scan ends, carrying the scanned path and the uri the
     * scanner returned, which is null if the scan gave none.
     */
    private void onMediaScanned(File imageFile, String filePath, Uri uri) {
        Uri picUri = uri;
        if (picUri == null) {
            // The scanner gave no content uri, so share the file through the provider instead
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared with that authority, or getUriForFile throws.
                picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile);
            } else {
                picUri = Uri.fromFile(imageFile);
            }
        }
        Logger.logWarning(logTag, "picUri : " + picUri);
        Logger.logWarning(logTag, "picPath : " + filePath);
        final Uri finalPicUri = picUri;
        // The crop view is touched only on the UI thread, so loading is posted there instead of
        // running on the scanner's callback thread.
        runOnUiThread(() -> loadCropImage(finalPicUri));
    }

    /**
     * startLoad works asynchronously, and both of its callbacks hide the dialog; if startLoad
     * itself throws, the error is only logged and the dialog stays open.
     */
    private void loadCropImage(Uri picUri) {
        try {
            cropView.startLoad(picUri, new LoadCallback() {
                @Override
                public void onSuccess() {
                    showProgress(false);
                }

                @Override
                public void onError(Throwable throwable) {
                    showProgress(false);
                    appUpdateDialogs.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Safe to call repeatedly: a show while the dialog is already visible does nothing, and a hide
     * before any show finds no dialog and does nothing.
     */
    private void showProgress(boolean isVisible) {
        if (isVisible) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so Back cannot close the dialog while an image is loading or
                    // a crop is saving.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // A transparent window background leaves only the custom layout's own
                        // content visible.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView textView = window.findViewById(R.id.txt_message);
                        textView.setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void loadImage(String urlPath) {
        Logger.logWarning(logTag, "file_path:" + urlPath);
        // Drop cached copies so the image is read fresh
        MemoryCacheUtils.removeFromCache(urlPath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(urlPath, imageLoader.getDiskCache());
        // The start callback shows the dialog, and the failed, complete and cancelled callbacks
        // each hide it; only the complete callback hands a bitmap to the crop view.
        imageLoader.loadImage(urlPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logWarning(logTag, "onLoadingFailed");
                // Unlike the media-scan route, a failure here shows no toast; it only logs and
                // hides the dialog.
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logWarning(logTag, "Image Loaded");
                showProgress(false);
                // The bitmap goes straight to the crop view, replacing any image shown before, so
                // crop mode and handles apply to it directly.
                cropView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingCancelled");
                showProgress(false);
            }
        });
    }
}
