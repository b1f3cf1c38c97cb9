/*
 * Shows one idea image full screen, with download or delete, sharing, favourites, editing and
 * paging through a list of images. The image and its position come from the fragment arguments,
 * and the list is copied from the application object; showCurrentImage then picks the entry at
 * imagePosition, refreshes both action icons and loads the display URL into the zoomable view. All
 * action buttons share one click listener, and most actions go through shareImage. A photo already
 * on storage is passed to the host activity by its path. Otherwise startDownload fetches the full
 * image, SaveImageTask writes it on a background task, and shareDownloaded carries out the
 * requested action, while a blocking progress dialog stays open across that chain.
 */
package com.syteria.name.photo.editor.ideas;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.DotRingProgressDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.gesture.ImageViewHelper;
import com.hd.fashion.IdeasActivity;
import com.hd.fashion.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class IdeasDetailFragment extends Fragment {

    /**
     * Shared ImageLoader singleton, set in onCreateView through initImageLoader. It is used for
     * on-screen display, for downloads and for cache eviction.
     */
    private ImageLoader imageLoader;
    private ImageView fullImageView;
    /**
     * Wraps fullImageView and is reset and updated after each successful load.
     */
    private ImageViewHelper imageViewHelper;
    /**
     * Image on screen. It is first parsed from the arguments, then replaced by the list entry at
     * imagePosition when the list is long enough. While it is null, every click is ignored.
     */
    private ImageData currentImage;
    private ImageView downloadButton;
    private ImageView favouriteButton;
    private ProgressBar progressBar;
    /**
     * Index into ideasList, 0 unless an "image_position" argument is given. The arrow handlers
     * keep it within 0 to size-1 once it is in that range.
     */
    private int imagePosition;
    /**
     * Local copy of the application's images, refilled by loadIdeasList. It is final so the click
     * listener and showCurrentImage always read the same instance.
     */
    private final ArrayList<ImageData> ideasList = new ArrayList<>();
    private final String tag = IdeasDetailFragment.class.getSimpleName();
    /**
     * Created in onCreateView. Both the favourite click and updateFavouriteIcon depend on it, so
     * they must not run before the view is created.
     */
    private FavouritesStore favourites;
    /**
     * Built lazily on first use and reused for every later download, then hidden rather than
     * discarded.
     */
    private Dialog progressDialog;
    /**
     * Holds at most one delete dialog, because showDeleteConfirm dismisses any earlier one first.
     */
    private AlertDialog deleteDialog;
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();
    /**
     * Set when the arguments hold a "notify_open" key, whatever its value. With an argument image,
     * this hides editing and paging and skips loading the list.
     */
    private boolean isFromNotification = false;

    /**
     * Called from onDestroyView. It empties the view, drops its tag and cancels the loader's
     * pending display task for this view.
     */
    private void clearImageView() {
        try {
            fullImageView.invalidate();
            fullImageView.setImageResource(0);
            fullImageView.setTag(null);
            imageLoader.cancelDisplayTask(fullImageView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks before removing a downloaded copy; the positive button passes the same image to
     * deleteImage. The button colours are set only after show(), because AlertDialog creates its
     * buttons when it is shown and getButton would return null before that. A detached fragment
     * makes requireNonNull throw, and the outer catch logs it.
     */
    private void showDeleteConfirm(final ImageData image) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            alertBuilder.setTitle(R.string.title_image_delete);
            alertBuilder.setMessage(R.string.msg_image_delete);
            alertBuilder.setCancelable(true);
            alertBuilder.setPositiveButton(R.string.btn_del, (dialog, which) -> deleteImage(image, dialog, which));
            alertBuilder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            deleteDialog = alertBuilder.create();
            deleteDialog.show();
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses a showing dialog, then cancels it and clears the reference, so a repeated call
     * does nothing.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Example: with 5 images and imagePosition 3, currentImage becomes entry 3. With an empty
     * list, as in the notification case, the argument image is kept. The icons and the load always
     * run. With a null image, the download icon keeps its old state, the favourite icon shows
     * inactive and the view is left blank.
     */
    private void showCurrentImage() {
        Logger.logWarning(tag, "ideasListData.size():" + ideasList.size());
        Logger.logWarning(tag, "image_position:" + imagePosition);

        if (ideasList.size() > imagePosition) {
            currentImage = ideasList.get(imagePosition);
        }
        updateDownloadIcon();
        updateFavouriteIcon();
        loadImage();
    }

    /**
     * Replaces the list with the application's images. Any exception, such as a failed cast, is
     * only logged. On a first call that leaves the list empty, so showCurrentImage falls back to
     * the argument image.
     */
    private void loadIdeasList(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            ideasList.clear();
            ideasList.addAll(myApplication.getImages());

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The download button doubles as delete: it shows the delete icon while the photo exists on
     * storage. A null image leaves the icon unchanged.
     */
    private void updateDownloadIcon() {
        if (currentImage != null) {
            if (!AppUtils.isPhotoInSdCard(Objects.requireNonNull(getActivity()), currentImage)) {
                downloadButton.setImageResource(R.drawable.icon_ideas_download);
            } else {
                downloadButton.setImageResource(R.drawable.icon_ideas_delete_image);
            }
        }
    }

    /**
     * Shows the inactive icon both when the image is not a favourite and when there is no image.
     */
    private void updateFavouriteIcon() {
        if (currentImage != null && favourites.isFavourite(currentImage)) {
            favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active_header);
        } else {
            favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_header);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog first, then checks again that the photo is still stored before finding its
     * path and deleting it. The file path is then evicted from the loader's memory and disk
     * caches, so a later load cannot reuse the deleted copy. Errors during eviction are only
     * printed. The icon is refreshed whenever the photo was stored, even if no path was found.
     */
    private void deleteImage(ImageData image, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (AppUtils.isPhotoInSdCard(Objects.requireNonNull(getActivity()), image)) {
                String path = AppUtils.findPhotoPath(Objects.requireNonNull(getActivity()), image);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    AppUtils.deleteDownloadedFile(Objects.requireNonNull(getActivity()), file);
                    try {
                        MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateDownloadIcon();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the view before loading so the previous image is not left showing. The progress bar
     * follows the loader callbacks. A null image leaves the view empty and starts no load.
     */
    private void loadImage() {
        fullImageView.setImageResource(0);
        fullImageView.setImageBitmap(null);
        if (currentImage != null) {
            imageLoader.displayImage(ApiClient.getDisplayUrl(currentImage), fullImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        setLoading(false);
                        imageViewHelper.reset();
                        imageViewHelper.update();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setLoading(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        setLoading(false);
                        dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_fail_to_load_image));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        setLoading(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Writes a downloaded bitmap as a JPEG at quality 100, using medium priority and the medium
     * executor. The result is the saved path, or null on any failure. onPostExecute turns that
     * result into the next step.
     */
    private class SaveImageTask extends BackgroundTask<String, Void, String> {
        private final MyQueue queue;
        private final Bitmap bitmap;

        SaveImageTask(MyQueue queue, Bitmap bitmap) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            try {
                // Example: photo id 42 with name "sunset" gives "Name Photo Editor_42_sunset". The
                // "jpg" format is passed to saveBitmap separately.
                String fileName = "Name Photo Editor_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        // A null bitmap or a failed save leaves path null. The inner catch only
                        // prints the error, so a detached fragment ends here as well.
                        path = AppUtils.saveBitmap(Objects.requireNonNull(getActivity()), bitmap, fileName, 100, "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                showProgressDialog(false);
                if (path != null && path.length() != 0) {
                    Logger.logWarning(tag, "Wallpaper has been download successfully.");

                    File file = new File(path);
                    if (file.exists()) {
                        shareDownloaded(queue);
                    } else {
                        AppUtils.deleteDownloadedFile(Objects.requireNonNull(getActivity()), file);
                        dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_no_images_found));
                    }
                } else {
                    dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_failed_to_save_image));
                Logger.logException(e);
            }
        }
    }

    // share_type: 0 download only, 1 set as wallpaper, 2 share, 3 WhatsApp, 4 Instagram, 5 Facebook
    private void shareImage(ImageData photo, int share_type) {
        // The network check comes first. Without a connection only a settings dialog appears, even
        // for a photo that is already stored.
        if (!AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            dialogHelper.showSettingsDialog(Objects.requireNonNull(getActivity()), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // For a stored photo the download is skipped and the path goes straight to the host. Type
        // 0 has no branch here, but the download button never sends it for a stored photo; it
        // opens the delete dialog instead.
        if (AppUtils.isPhotoInSdCard(Objects.requireNonNull(getActivity()), photo)) {
            String path = AppUtils.findPhotoPath(Objects.requireNonNull(getActivity()), photo);
            if (path != null && path.length() > 0) {
                if (share_type == 1) {
                    // Each target acts only when the host is an IdeasActivity. For any other host,
                    // the click does nothing.
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "set_wallpaper");
                    }
                } else if (share_type == 2) {
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "");
                    }
                } else if (share_type == 3) {
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.whatsapp");
                    }
                } else if (share_type == 4) {
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.instagram.android");
                    }
                } else if (share_type == 5) {
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.facebook.katana");
                    }
                }
            }
        } else {
            // For a photo not yet stored, the photo and its action travel together in a MyQueue
            // through startDownload, SaveImageTask and shareDownloaded.
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = share_type;

            try {
                // The download starts only when the photo directory resolves to a non-empty path.
                // Otherwise nothing happens and nothing is shown to the user.
                String path = AppUtils.getPhotoDirectory(Objects.requireNonNull(getActivity()));
                if (path != null && path.length() != 0) {
                    startDownload(queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void setLoading(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the path again from the photo rather than using the saved path, and passes the file to
     * scanMediaFile before acting. Type 0 or any unknown type shows the success toast. The icon
     * refresh reads currentImage, which may already be a different image than queue.photo if the
     * user paged during the download.
     */
    private void shareDownloaded(MyQueue queue) {
        String path = AppUtils.findPhotoPath(Objects.requireNonNull(getActivity()), queue.photo);
        if (path != null && path.length() > 0) {
            Logger.logWarning("sdcardPath", path);

            File file = new File(path);
            AppUtils.scanMediaFile(Objects.requireNonNull(getActivity()), file);

            if (queue.share_type == 1) {
                if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                    ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "set_wallpaper");
                }
            } else if (queue.share_type == 2) {
                if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                    ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "");
                }
            } else if (queue.share_type == 3) {
                if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                    ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.whatsapp");
                }
            } else if (queue.share_type == 4) {
                if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                    ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.instagram.android");
                }
            } else if (queue.share_type == 5) {
                if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                    ((IdeasActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.facebook.katana");
                }
            } else {
                dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_downloaded_successfully));
            }
            updateDownloadIcon();
        }
    }

    /**
     * One listener serves every button and switches on the view id. The lint suppression covers
     * using R ids as switch case labels.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (currentImage == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.img_download:
                    // The same button downloads a missing photo and offers to delete a stored one.
                    if (AppUtils.isPhotoInSdCard(Objects.requireNonNull(getActivity()), currentImage)) {
                        showDeleteConfirm(currentImage);
                    } else {
                        shareImage(currentImage, 0);
                    }
                    break;

                case R.id.img_share:
                    shareImage(currentImage, 2);
                    break;

                case R.id.img_share_what_app:
                    shareImage(currentImage, 3);
                    break;

                case R.id.img_share_instagram:
                    shareImage(currentImage, 4);
                    break;

                case R.id.img_edit_image:
                    // Passes the full image URL from getImageUrl, not the display URL, to the host
                    // for editing.
                    String url_path = ApiClient.getImageUrl(currentImage);
                    if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                        ((IdeasActivity) Objects.requireNonNull(getActivity())).returnImagePath(url_path);
                    }
                    break;

                case R.id.img_set_image_as:
                    shareImage(currentImage, 1);
                    break;

                case R.id.img_favourite:
                    // Toggles the image's own flag and the store together, then sets the icon
                    // directly instead of calling updateFavouriteIcon.
                    if (favourites.isFavourite(currentImage)) {
                        currentImage.is_favourite = false;
                        favourites.removeFavourite(currentImage);
                        favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_header);

                    } else {
                        currentImage.is_favourite = true;
                        favourites.addFavourite(currentImage);
                        favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active_header);
                    }
                    break;

                // The left arrow moves to the next higher index. Example: with 5 images, position
                // 3 becomes 4, and at 4 the click does nothing.
                case R.id.img_left_arrow:
                    if (!(ideasList.size() == 0)) {
                        if (imagePosition < ideasList.size() - 1) {
                            imagePosition++;
                            showCurrentImage();
                        }
                    }
                    break;

                case R.id.img_right_arrow:
                    // The right arrow moves to the lower index and stops at 0.
                    if (imagePosition > 0) {
                        imagePosition--;
                        showCurrentImage();
                    }
                    break;

            }
        }
    };

    /**
     * The first show builds a title-less, non-cancelable dialog with a transparent background, a
     * "loading" message and a DotRingProgressDrawable spinner. Later calls reuse it. Showing only
     * when not already visible keeps repeated starts from stacking. Closing cancels and hides the
     * dialog but keeps the instance.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);

                    final Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar dialogProgressBar = window.findViewById(R.id.custom_progress);
                        dialogProgressBar.setIndeterminateDrawable(new DotRingProgressDrawable());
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
     * Removes the full image URL from both caches before loading, so the download does not reuse a
     * cached copy. loadImage is used without a target view, because the bitmap is handed to
     * SaveImageTask rather than displayed.
     */
    private void startDownload(final MyQueue queue) {
        String url_path = ApiClient.getImageUrl(queue.photo);

        Logger.logWarning(tag, "url_path:" + url_path);

        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());

        // The progress dialog is opened on start and closed on every outcome except a successful
        // bitmap. In that case SaveImageTask closes it.
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A completed load with a null bitmap is handled like a failure.
                if (bitmap != null) {
                    TaskRunner.execute(new SaveImageTask(queue, bitmap));
                } else {
                    showProgressDialog(false);
                    dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
                dialogHelper.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }
        });
    }

    /**
     * Reads up to three optional arguments. "image_data" is JSON parsed by Gson into ImageData,
     * and "image_position" defaults to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("image_data")) {
            String image_data = getArguments().getString("image_data");
            currentImage = new Gson().fromJson(image_data, ImageData.class);
        }
        if (getArguments() != null && getArguments().containsKey("image_position")) {
            imagePosition = getArguments().getInt("image_position", 0);
            Logger.logWarning(tag, "image_position::" + imagePosition);
        }
        if (getArguments() != null && getArguments().containsKey("notify_open")) {
            String notify_open = getArguments().getString("notify_open");
            Logger.logWarning(tag, "notify_open::" + notify_open);
            isFromNotification = true;
        }

        Logger.logWarning(tag, "is_from_notification::" + isFromNotification);

        // One-time flag: on the first detail view ever opened, the pref is saved and the host's
        // onAdLoadEvent receives "Image Details". Later openings skip this block.
        if (!AppUtils.getBooleanPref(Objects.requireNonNull(getActivity()), "mobile_level_achieved", false)) {
            AppUtils.saveBooleanPref(Objects.requireNonNull(getActivity()), "mobile_level_achieved", true);
            if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                ((IdeasActivity) Objects.requireNonNull(getActivity())).onAdLoadEvent("Image Details");
            }
        }
    }

    /**
     * Creates the favourites store and the image loader before binding views, because
     * showCurrentImage at the end needs all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ideas_detail, container, false);
        favourites = new FavouritesStore(Objects.requireNonNull(getActivity()));

        initImageLoader();

        fullImageView = view.findViewById(R.id.imgFullPhoto);
        imageViewHelper = new ImageViewHelper(fullImageView);
        // CENTER_INSIDE shows the whole image without cropping it.
        imageViewHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        progressBar = view.findViewById(R.id.progressBarView);
        // The spinner stays hidden until a load reports that it has started.
        progressBar.setVisibility(View.GONE);

        downloadButton = view.findViewById(R.id.img_download);
        downloadButton.setOnClickListener(clickListener);

        favouriteButton = view.findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(clickListener);

        view.findViewById(R.id.img_share).setOnClickListener(clickListener);
        view.findViewById(R.id.img_share_what_app).setOnClickListener(clickListener);
        view.findViewById(R.id.img_share_instagram).setOnClickListener(clickListener);

        ImageView img_edit_image = view.findViewById(R.id.img_edit_image);
        img_edit_image.setOnClickListener(clickListener);

        view.findViewById(R.id.img_set_image_as).setOnClickListener(clickListener);

        ImageView img_right_arrow = view.findViewById(R.id.img_right_arrow);
        img_right_arrow.setOnClickListener(clickListener);

        ImageView img_left_arrow = view.findViewById(R.id.img_left_arrow);
        img_left_arrow.setOnClickListener(clickListener);

        // Opened from a notification: only the single image is shown, without editing or paging
        if (currentImage != null && isFromNotification) {
            img_edit_image.setVisibility(View.GONE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.GONE);

            img_right_arrow.setVisibility(View.GONE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);

            img_left_arrow.setVisibility(View.GONE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
        } else {
            img_edit_image.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);

            img_right_arrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);

            img_left_arrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
        }

        // This must run after every view and the image loader are set, because showCurrentImage
        // updates both buttons and loads into fullImageView. A notified image is shown alone.
        if (currentImage == null || !isFromNotification) loadIdeasList(Objects.requireNonNull(getActivity()));
        showCurrentImage();

        return view;
    }

    /**
     * Clears the image view and cancels its pending load before the view hierarchy is torn down.
     * Errors are only printed.
     */
    @Override
    public void onDestroyView() {
        try {
            clearImageView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Returns a fixed literal, so it stays the same even if the class is renamed.
     */
    public static String getFragmentName() {
        return "IdeasDetailFragment";
    }
}
