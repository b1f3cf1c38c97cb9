/*
 * Shows one saved image full screen with four share buttons. onCreate reads the "image_path"
 * argument into imagePath. onCreateView then inflates the layout, takes the image loader singleton
 * and wraps the image view in an ImageViewHelper. It also wires the share buttons and loads the
 * file if it exists on disk. Loader callbacks show or hide the progress bar and refresh the helper
 * once the bitmap arrives. Each share button hands imagePath and a target package name to the host
 * AlbumActivity, and does nothing under any other host.
 */
package com.syteria.name.photo.editor.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.gesture.ImageViewHelper;
import com.hd.fashion.AlbumActivity;

import java.io.File;

public class AlbumDetailsFragment extends Fragment {

    /**
     * Set only in onCreate from the "image_path" argument; it stays null when that argument is
     * missing, and the share methods then pass null on.
     */
    private String imagePath;
    private final String TAG = AlbumDetailsFragment.class.getSimpleName();
    @SuppressWarnings("FieldCanBeLocal")
    private ImageLoader imageLoader;
    private ImageViewHelper photoAttacher;
    private ImageView imageView;
    private ProgressBar progressBar;

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cached copies of the URL are dropped from the memory and disk caches before displayImage runs.
     */
    private void loadImage(String url) {
        Logger.logInfo(TAG, "file_path:" + url);
        // Both caches are keyed by this URL, so a file rewritten at the same path would otherwise
        // be shown from the old cached bitmap.
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());
        imageLoader.displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logInfo(TAG, "Image Loaded");
                try {
                    // The bar is hidden first so it disappears even if the helper calls below
                    // throw; their exceptions are logged instead of escaping the loader callback.
                    setLoadingVisible(false);
                    photoAttacher.update();
                    photoAttacher.reset();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logInfo(TAG, "onLoadingStarted");
                setLoadingVisible(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logInfo(TAG, "onLoadingFailed");
                setLoadingVisible(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logInfo(TAG, "onLoadingCancelled");
                setLoadingVisible(false);
            }
        });
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void shareToWhatsApp(View v) {
        // The instanceof check makes the button a no-op under any other activity, and also while
        // detached, since getActivity then returns null.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).shareImageIfOnline(imagePath, "com.whatsapp");
        }//share with WhatsApp
    }

    private void shareToFacebook(View v) {
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).shareImageIfOnline(imagePath, "com.facebook.katana");
        }
    }

    private void shareToInstagram(View v) {
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).shareImageIfOnline(imagePath, "com.instagram.android");
        }
    }

    private void shareToOtherApps(View v) {
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).shareImageIfOnline(imagePath, "");
        }
    }

    /**
     * Fixed string equal to the class's simple name; unlike TAG, which is read by reflection, it
     * will not follow a rename of the class.
     */
    public static String tagName() {
        return "AlbumDetailsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the host is asked to go back, and imagePath stays null.
        if (getArguments() != null && getArguments().containsKey("image_path")) {
            imagePath = getArguments().getString("image_path");
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_details, container, false);
        initImageLoader();
        imageView = view.findViewById(R.id.imgFullPhoto);
        photoAttacher = new ImageViewHelper(imageView);
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        progressBar = view.findViewById(R.id.progressBarView);
        // Hidden until the loader reports onLoadingStarted.
        progressBar.setVisibility(View.GONE);
        ImageView imgShareWhatsUp = view.findViewById(R.id.img_share_what_up);
        imgShareWhatsUp.setOnClickListener(this::shareToWhatsApp);
        ImageView imgShareFacebook = view.findViewById(R.id.img_share_facebook);
        imgShareFacebook.setOnClickListener(this::shareToFacebook);
        ImageView imgShareInstagram = view.findViewById(R.id.img_share_instagram);
        imgShareInstagram.setOnClickListener(this::shareToInstagram);
        ImageView imgShareOther = view.findViewById(R.id.img_share_other);
        imgShareOther.setOnClickListener(this::shareToOtherApps);
        try {
            // A null imagePath makes new File throw NullPointerException, and a missing file skips
            // loading; either way the view shows no image and no progress bar.
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // The absolute path is turned into a file URI string, the form the image loader
                // takes for local files.
                loadImage("file:///" + imageFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return view;
    }
}
