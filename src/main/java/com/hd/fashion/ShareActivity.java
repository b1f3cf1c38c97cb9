/*
 * Previews a saved image and sends it to another app from a row of share buttons. onCreate takes
 * the file path from the "image_uri" extra and finishes at once if the extra is missing. Otherwise
 * it loads the preview through the shared ImageLoader behind a blocking progress dialog. A share
 * tap checks the network, then passes scanAndShare to processDirectAd. The media scanner's
 * callback hands the file to prepareShareUri, which builds a URI and posts sendImageIntent to the
 * UI thread to pick the intent for the target package. Every launched share uses requestCodeSmall,
 * so each return lands in onActivityResult and re-runs checkProcessAd.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends LocalBaseActivity {
    private final String tag = getClass().getSimpleName();
    private final AppUpdateDialogs messageHelper = new AppUpdateDialogs();
    private boolean fromMain = false;
    /**
     * Absolute filesystem path from the "image_uri" extra. The preview, all four share buttons and
     * the back result use it.
     */
    private String imagePath;
    private ImageView previewImageView;
    /**
     * Built on the first toggleProgress(true) and reused after that; null until then.
     */
    private Dialog progressDialog;
    /**
     * Assigned in initImageLoader, which onCreate calls before initViews starts the first load.
     */
    ImageLoader imageLoader;

    /**
     * The MIME subtype comes from the text after the last dot of picPath, so picPath must contain
     * a dot. For example "/pics/card.final.jpg" gives ".jpg", then "jpg", then "image/jpg". The
     * package name picks one of four intent shapes: attach-data for "set_wallpaper", a
     * multi-stream send for one package prefix, an unbound send for null or empty, and a
     * package-bound send otherwise. Every launch failure ends in a toast. Only the attach-data and
     * unbound cases retry with a view intent first.
     */
    private void sendImageIntent(String picPath, String packageName, Uri picUri) {
        String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Logger.logInfo(tag, "picUri extension : " + extension);
        // ACTION_ATTACH_DATA asks the system for any app that can take the image as data, such as
        // a wallpaper setter, rather than sending it to a named package.
        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(picUri, "image/" + extension);
                intent.putExtra("mimeType", "image/" + extension);
                // The read and write grants give the receiving app access to picUri. It needs
                // that grant when picUri is a FileProvider content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, AppConstants.requestCodeSmall);
            } catch (Exception e) {
                e.printStackTrace();
                // startActivityForResult throws ActivityNotFoundException when nothing handles the
                // intent. This retry then just opens the image in a viewer.
                try {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(picUri, "image/" + extension);
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(viewIntent, AppConstants.requestCodeSmall);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    this.messageHelper.showToast(this.getActivity(), this.getString(R.string.no_app_found));
                }
            }
        } else {
            // The copy runs only for a non-null name. A null target skips it, while the empty
            // string from the generic share button still copies the caption.
            try {
                // The caption is copied for every target except WhatsApp
                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText(getActivity()
                                    .getString(R.string.app_name), ShareUtils.buildAppShareMessage(getActivity())));
                    messageHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
            // This prefix gets ACTION_SEND_MULTIPLE with a one-item stream list and no text or
            // subject extras, so the caption reaches it only through the clipboard copy above.
            if (packageName != null && packageName.length() != 0 && packageName.startsWith("com.facebook")) {
                try {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    uriList.add(picUri);
                    Intent multiShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    multiShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    multiShareIntent.setType("image/" + extension);
                    multiShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    multiShareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // setPackage limits resolution to that exact package. If it is not installed,
                    // the launch throws and the catch shows no_app_found without a viewer
                    // fallback.
                    multiShareIntent.setPackage(packageName);
                    startActivityForResult(multiShareIntent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.messageHelper.showToast(this.getActivity(), this.getString(R.string.no_app_found));
                }
            } else if (packageName == null || packageName.length() == 0) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
                    shareIntent.setType("image/" + extension);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(shareIntent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Tried only when no app accepts the send at all, so the image is at least
                    // shown.
                    try {
                        Intent fallbackViewIntent = new Intent();
                        fallbackViewIntent.setAction(Intent.ACTION_VIEW);
                        fallbackViewIntent.setDataAndType(picUri, "image/" + extension);
                        fallbackViewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fallbackViewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(fallbackViewIntent, AppConstants.requestCodeSmall);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        this.messageHelper.showToast(this.getActivity(), this.getString(R.string.no_app_found));
                    }
                }
            } else {
                // Bound to one package like the prefix branch, so a missing app ends in the toast
                // with no viewer fallback.
                try {
                    Intent packageShareIntent = new Intent(Intent.ACTION_SEND);
                    packageShareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                    packageShareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
                    packageShareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
                    packageShareIntent.setType("image/" + extension);
                    packageShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    packageShareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    packageShareIntent.setPackage(packageName);
                    startActivityForResult(packageShareIntent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.messageHelper.showToast(this.getActivity(), this.getString(R.string.no_app_found));
                }
            }
        }
    }

    private void prepareShareUri(File imageFile, String packageName, String picPath, Uri picUri) {
        if (picUri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile);
            } else {
                picUri = Uri.fromFile(imageFile);
            }
        }
        Logger.logInfo(tag, "picUri : " + picUri);
        Logger.logInfo(tag, "picPath : " + picPath);
        // Copied into an effectively final local because picUri is reassigned above and the lambda
        // cannot capture it.
        Uri finalPicUri = picUri;

        // This method is reached from the scanner's callback, so the intent launch and any toast
        // are posted to the main thread.
        runOnUiThread(() -> sendImageIntent(picPath, packageName, finalPicUri));
    }

    /**
     * Does nothing, with no toast, when filePath is not an existing regular file.
     */
    private void scanAndShare(String filePath, String packageName) {
        try {
            File imageFile = new File(filePath);
            if (imageFile.isFile() && imageFile.exists()) {
                // Same last-dot rule as sendImageIntent, e.g. "a.png" gives "image/png".
                String mimeType = "image/" + filePath.substring(filePath.lastIndexOf(".")).replace(".", "");
                Logger.logInfo(tag, "picUri mineType : " + mimeType);
                // Scanning registers the file with the media store. The callback receives the
                // scanned path and its content URI, or null, and may run off the main thread.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()},
                        new String[]{mimeType}, (path, uri) -> {
                            prepareShareUri(imageFile, packageName, path, uri);
                        });
            }
        } catch (Exception exception) {
            // Only failures before the scan starts reach this catch; exceptions thrown inside the
            // callback are not caught here.
            Logger.logException(exception);
            this.messageHelper.showToast(this.getActivity(), this.getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * true shows the dialog, building it once on first use. false cancels and hides it if it
     * exists, so calling false before any show does nothing.
     */
    private void toggleProgress(boolean toShow) {
        try {
            if (toShow) {
                if (this.progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    // The feature must be requested before setContentView.
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so back and outside taps cannot dismiss it; only
                    // toggleProgress(false) from a loader callback closes it.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        // A transparent window background leaves only the custom layout's own
                        // drawing visible.
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ((ProgressBar) window.findViewById(R.id.custom_progress)).setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                // An already visible dialog is not shown again, so repeated start callbacks keep a
                // single dialog.
                if (!this.progressDialog.isShowing()) {
                    progressDialog.show();
                    return;
                }
                return;
            }
            if (this.progressDialog != null) {
                progressDialog.cancel();
                progressDialog.hide();
            }
        } catch (Exception exception) {
            try {
                Logger.logException(exception);
            } catch (Exception exception2) {
                Logger.logException(exception2);
            }
        }
    }


    /**
     * A null bitmap is ignored and the view keeps whatever it showed before.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            previewImageView.setImageBitmap(bitmap);
        }
    }


    /**
     * The URI string is the key in both caches. Evicting it first forces a fresh decode, so an
     * image rewritten at the same path is not shown from an older cached copy.
     */
    private void loadPreviewImage(String filePath) {
        Logger.logInfo(tag, "file_path:" + filePath);
        MemoryCacheUtils.removeFromCache(filePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(filePath, imageLoader.getDiskCache());
        // No target view is given, so the bitmap arrives only through this listener. Each of the
        // three ending callbacks hides the progress dialog opened on start.
        imageLoader.loadImage(filePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logInfo(tag, "onLoadingStarted");
                toggleProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logInfo(tag, "onLoadingFailed");
                toggleProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.logInfo(tag, "Image Loaded");
                toggleProgress(false);
                showPreviewBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logInfo(tag, "onLoadingCancelled");
                toggleProgress(false);
            }
        });
    }


    /**
     * Only fetches the process-wide singleton. The library needs init with a configuration before
     * loadImage, or loadImage throws IllegalStateException.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Wires the done button and the four share buttons, then starts the preview load only when the
     * file at imagePath exists.
     */
    private void initViews() {
        previewImageView = findViewById(R.id.shareImageView);
        this.findViewById(R.id.img_share_done).setOnClickListener(this.doneClickListener);
        this.findViewById(R.id.img_share_what_up).setOnClickListener((v) -> {
            this.onWhatsAppClick(v);
        });
        this.findViewById(R.id.img_share_facebook).setOnClickListener((v) -> {
            this.onFacebookClick(v);
        });
        this.findViewById(R.id.img_share_instagram).setOnClickListener((v) -> {
            this.onInstagramClick(v);
        });
        this.findViewById(R.id.img_share_other).setOnClickListener((v) -> {
            this.onOtherShareClick(v);
        });
        try {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                // The prefixed string is both the load source and the cache key evicted in
                // loadPreviewImage.
                loadPreviewImage("file:///" + imgFile.getAbsolutePath());
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onWhatsAppClick(View v) {
        this.shareFileToApp(this.imagePath, "com.whatsapp");
    }

    private void onFacebookClick(View v) {
        this.shareFileToApp(this.imagePath, "com.facebook.katana");
    }

    private void onInstagramClick(View v) {
        this.shareFileToApp(this.imagePath, "com.instagram.android");
    }

    /**
     * An empty package name routes to the unbound send in sendImageIntent, where the user picks
     * the app, and still copies the caption.
     */
    private void onOtherShareClick(View v) {
        this.shareFileToApp(this.imagePath, "");
    }

    /**
     * Closing is handed to processDirectAd as its callback, with 2 as the second argument. The
     * result is RESULT_OK with no data, unlike back.
     */
    private void onDoneClick(View v) {
        this.processDirectAd(() -> {
            this.finishWithResult();
        }, 2);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A field initializer, so it is set during construction, before onCreate reaches initViews and
     * attaches it.
     */
    View.OnClickListener doneClickListener = this::onDoneClick;

    /**
     * Offline, a settings dialog is shown and nothing is scanned or shared. Online, the
     * scan-and-share work is passed to processDirectAd with 0 as the second argument.
     */
    public void shareFileToApp(String filePath, String packageName) {
        if (!AppUtils.isNetworkAvailable(this.getActivity())) {
            this.messageHelper.showSettingsDialog(this.getActivity(), this.getString(R.string.title_connection), this.getString(R.string.msg_connection_not_available), false);
        } else {
            this.processDirectAd(() -> {
                this.scanAndShare(filePath, packageName);
            }, 0);
        }
    }

    /**
     * All share intents here use requestCodeSmall, so returning from any of them re-runs
     * checkProcessAd(false) whatever the result code.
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
        // Returns the path under the same key it was read from.
        Intent intent = new Intent();
        intent.putExtra("image_uri", imagePath);
        // RESULT_CANCELED lets the caller tell back apart from done, which sets RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);
        // setActivity runs before anything here calls getActivity.
        this.setActivity(this);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("from_main")) {
            this.fromMain = this.getIntent().getExtras().getBoolean("from_main", false);
        }

        Logger.logInfo(this.tag, "from_main:" + this.fromMain);
        // Without an "image_uri" extra the activity finishes before any views, loader or ads are
        // set up.
        if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("image_uri")) {
            this.imagePath = this.getIntent().getExtras().getString("image_uri");
            // The loader is fetched first because initViews starts the preview load through it.
            this.initImageLoader();
            this.initViews();
            this.processBannerAd();
            this.checkProcessAd(true);
        } else {
            this.finish();
        }

    }
}
