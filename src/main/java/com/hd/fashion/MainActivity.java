/*
 * Runs the editor screen where a background photo or solid colour is loaded, fitted to the main
 * frame and shown, then text, image and snap-text layers are placed over it, filters and borders
 * are applied, and the frame is saved and passed to a share screen. Images arrive through
 * ImageLoader callbacks or activity results and pass through setOriginalBitmap and showLoadedImage
 * into three bitmaps: the decoded original, a copy fitted to the frame, and a mutable working copy
 * that filters draw from. The selected layer is held in currentView. Touch and snap callbacks set
 * it, and every edit button checks its type before acting. Pickers open either as fragments in a
 * container that back-press closes, or as activities whose results onActivityResult routes by
 * request code. The edited flag decides whether leaving first offers to save.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.multitouch.EntityTouchListener;
import com.android.objects.FilterEffectItem;
import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariBackgroundCategoryData;
import com.android.snapTextView.SnapTextListener;
import com.android.snapTextView.SnapTextView;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.FilterAdapter;
import com.syteria.name.photo.editor.adapter.FontAdapter;
import com.syteria.name.photo.editor.border.BackgroundsGalleryFragment;
import com.syteria.name.photo.editor.border.BorderFragment;
import com.syteria.name.photo.editor.border.StickerFragment;
import com.syteria.name.photo.editor.border.TattoosFragment;
import com.syteria.name.photo.editor.border.TextureFragment;
import com.syteria.name.photo.editor.colorbuilder.ColorPickerBuilder;
import com.syteria.name.photo.editor.colorpicker.ColorShape;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.entity.ImageEntityView;
import com.syteria.name.photo.editor.entity.TextEntityView;
import com.syteria.name.photo.editor.filters.FilterProvider;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.FontProvider;
import com.syteria.name.photo.editor.util.Logger;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * getActivity, setActivity, checkProcessAd, processDirectAd and processBannerAd are called without
 * being declared or imported here, so they are inherited through LocalBaseActivity.
 */
public class MainActivity extends LocalBaseActivity {
    static {
        // Runs once when the class is first initialised, so the native library is loaded before
        // any instance exists and before any filter is processed.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Taken from the runtime class, so every Logger call below is tagged with the concrete
     * activity's simple name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * Used in only one place, openCropActivity, to report that the temporary picked image cannot
     * be found.
     */
    private final AppUpdateDialogs toaster = new AppUpdateDialogs();
    /**
     * imagePath and cropPath start from the launching intent and are replaced by each picked or
     * cropped image. loadCurrentImage uses them only when both are non-empty. textPath is read
     * once at start and, if present, is added as a text layer after a delay.
     */
    private String imagePath, cropPath, textPath;
    /**
     * Set by loading images, adding layers, filtering and selecting, and cleared only after a
     * successful save. onBackPressed reads it to decide between the save prompt and a plain exit.
     */
    private boolean edited = false;

    private FilterAdapter filterAdapter;
    private ImageLoader imageLoader;
    private LinearLayout effectDrawer;
    private RecyclerView filtersList;
    private FrameLayout fragmentContainer, mainFrame;
    private ImageView backgroundImage;

    /**
     * Each click listener field only forwards to a private handler, so the handler can catch
     * exceptions and be read on its own.
     */
    View.OnClickListener borderClickListener = v -> {
        onBorderClick(v);
    };

    /**
     * originalBitmap is the decoded source, scaledBitmap is its copy fitted to the frame, and
     * workingBitmap is a mutable ARGB_8888 copy of scaledBitmap. Every filter starts again from
     * scaledBitmap, so effects never stack; all three are recycled in onDestroy.
     */
    private Bitmap originalBitmap, scaledBitmap, workingBitmap;
    /**
     * Frame size cached by getScaledBitmap the first time it is non-zero. Later images are
     * therefore fitted to that first measurement, not to the frame size that showLoadedImage
     * shrank for the previous image.
     */
    private int viewHeight, viewWidth;
    private void onTextTextureClick(View v) {
        openTextStyleFragment();
    }
    /**
     * Written by the gallery result as a JPEG copy of the picked image and read by
     * openCropActivity. It is reset to null on each new result so that a stale file is never sent
     * to crop.
     */
    public File tempFile;

    /**
     * Second half of image loading, run 1500 ms after setOriginalBitmap. It fits the original to
     * the frame, resizes the frame and its layers to the fitted size, and shows a fresh working
     * copy.
     */
    private void showLoadedImage() {
        setProgressVisible(false);
        scaledBitmap = getScaledBitmap();
        if (scaledBitmap == null) {
            scaledBitmap = originalBitmap;
        }
        // The same fitted width and height are given to the frame, the sticker layer and the
        // background view. This keeps layer coordinates matched to the image, and the saved
        // capture of mainFrame is exactly the image area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        layoutParams.gravity = Gravity.CENTER;

        mainFrame.setLayoutParams(layoutParams);
        stickerView.setLayoutParams(layoutParams);
        backgroundImage.setLayoutParams(layoutParams);

        // A mutable ARGB_8888 copy, so filters can draw into it without changing scaledBitmap,
        // which applyFilter copies from again for each filter.
        workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);

        backgroundImage.setImageBitmap(workingBitmap);
        // Position 0 is the normal entry that loadFilterItems always adds first, so the
        // highlighted filter matches the unfiltered image just shown.
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(0);
        }
        backgroundImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
    }
    private void onTextBringFrontClick(View v) {
        bringTextToFront();
    }
    /**
     * Both select and unselect make the snap view current and refresh the panels through
     * onEntitySelected, which then shows the snap-text controls in either case.
     */
    SnapTextListener snapListener = new SnapTextListener() {
        @Override
        public void onSnapTextSelected(SnapTextView view) {
            currentView = view;
            onEntitySelected();
        }

        @Override
        public void onSnapTextUnselected(SnapTextView view) {
            currentView = view;
            onEntitySelected();
        }
    };

    /**
     * The filter list is built on a new thread. loadFilterItems itself posts the finished list
     * back to the UI thread, so nothing here waits for it.
     */
    private void loadFilters() {
        Runnable runnable = () -> loadFilterItems();
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void onImageColorClick(View v) {
        showLayerColorPicker();
    }

    /**
     * The new layer is added through stickerView.post, so it is attached from the view's message
     * queue after the current callback returns. edited is set at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addStickerView(Bitmap bmp) {
        edited = true;
        stickerView.post(() -> addImageSticker(bmp));
    }

    /**
     * Only acts on an image layer: it raises that child within stickerView and redraws, so the
     * layer draws above its siblings.
     */
    private void bringImageToFront() {
        if (currentView instanceof ImageEntityView) {
            ImageEntityView entityView = (ImageEntityView) currentView;
            entityView.bringToFront();
            stickerView.invalidate();
        }
    }

    private void onImageBringFrontClick(View v) {
        bringImageToFront();
    }

    /**
     * Starting colour for the background colour picker. onBackgroundColorSelected overwrites it
     * with each confirmed choice, so the picker reopens on the last background colour.
     */
    private int defaultColor = 0x80FFA86F;

    /**
     * Opens a colour picker seeded with the selected image layer's current layer colour.
     * Confirming routes through onStickerColorSelected to updateStickerImageColorFilter.
     */
    private void showLayerColorPicker() {

        try {

            int color;

            if (currentView instanceof ImageEntityView) {
                ImageEntityView entityView = (ImageEntityView) currentView;
                color = entityView.getLayerColor();
            } else {
                // Only image layers carry a layer colour, so with any other selection, or none, no
                // picker opens.
                return;
            }

            ColorPickerBuilder colorPickerDialog = ColorPickerBuilder.create(getActivity());
            colorPickerDialog.setTitle(R.string.select_color);
            colorPickerDialog.setColor(color);
            colorPickerDialog.setRenderer(ColorShape.Renderer.CIRCLE);
            colorPickerDialog.setDensity(5);
            colorPickerDialog.setPositiveButton(R.string.btn_ok, (d, color1, allColors) -> onStickerColorSelected(d, color1, allColors));
            colorPickerDialog.setNegativeButton(R.string.btn_cancel, (d, colors) -> {
            });
            colorPickerDialog.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirm handler for the snap-text background picker. It only applies if the snap view is
     * still the current selection when the dialog is confirmed.
     */
    private void onSnapBackgroundColorSelected(DialogInterface dialog, int colorValue, Integer[] allColors) {

        try {
            if (currentView instanceof SnapTextView) {
                ((SnapTextView) currentView).setSnapTextBackgroundColor(colorValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a picker seeded with the snap view's background colour, or with the fixed fallback
     * when something else is selected. Choosing a colour changes nothing unless the snap view is
     * current.
     */
    private void showSnapBackgroundColorPicker() {
        try {

            int color = 0x80FFA86F;

            if (currentView instanceof SnapTextView) {
                SnapTextView entityView = (SnapTextView) currentView;
                color = entityView.getSnapTextBackgroundColor();
            }

            ColorPickerBuilder colorPickerDialog = ColorPickerBuilder.create(getActivity());
            colorPickerDialog.setTitle(R.string.select_color);
            colorPickerDialog.setColor(color);
            colorPickerDialog.setRenderer(ColorShape.Renderer.CIRCLE);
            colorPickerDialog.setDensity(5);
            colorPickerDialog.setPositiveButton(R.string.btn_ok, (d, color1, allColors) -> onSnapBackgroundColorSelected(d, color1, allColors));
            colorPickerDialog.setNegativeButton(R.string.btn_cancel, (d, colors) -> {
            });
            colorPickerDialog.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onImageColorResetClick(View v) {
        resetImageColor();
    }

    /**
     * First half of image loading. It stores the bitmap as the original, keeps the progress dialog
     * up, and schedules showLoadedImage after 1500 ms. A null bitmap only hides progress and shows
     * the failure toast, leaving the previous image in place.
     */
    private void setOriginalBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            try {
                Logger.logWarning(logTag, "bitmapWidth:" + bitmap.getWidth());
                Logger.logWarning(logTag, "bitmapHeight:" + bitmap.getHeight());
                edited = true;
                originalBitmap = bitmap;
                setProgressVisible(true);
                // The image only appears after this 1500 ms delay. During that time the progress
                // dialog stays visible, because setProgressVisible(true) ran just before.
                new Handler().postDelayed(() -> showLoadedImage(), 1500);
            } catch (Exception e) {
                setProgressVisible(false);
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        } else {
            setProgressVisible(false);
            Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * For a text entity this raises it above other layers. For a snap text, the same button opens
     * the snap background colour picker instead.
     */
    private void bringTextToFront() {
        if (currentView instanceof TextEntityView) {
            TextEntityView entityView = (TextEntityView) currentView;
            entityView.bringToFront();
            stickerView.invalidate();
        } else if (currentView instanceof SnapTextView) {
            showSnapBackgroundColorPicker();
        }
    }

    /**
     * Opens a picker seeded with the text colour of the selected text entity or snap text, or with
     * the fixed fallback when neither is selected.
     */
    private void showFontColorPicker() {

        try {

            int color = 0x80FFA86F;

            if (currentView instanceof TextEntityView) {
                TextEntityView entityView = (TextEntityView) currentView;
                color = entityView.getFontColor();
            } else if (currentView instanceof SnapTextView) {
                SnapTextView entityView = (SnapTextView) currentView;
                color = entityView.getSnapTextColor();
            }
            ColorPickerBuilder colorPickerDialog = ColorPickerBuilder.create(getActivity());
            colorPickerDialog.setTitle(R.string.select_color);
            colorPickerDialog.setColor(color);
            colorPickerDialog.setRenderer(ColorShape.Renderer.CIRCLE);
            colorPickerDialog.setDensity(5);
            colorPickerDialog.setPositiveButton(R.string.btn_ok, (d, color1, allColors) -> onFontColorSelected(d, color1, allColors));
            colorPickerDialog.setNegativeButton(R.string.btn_cancel, (d, colors) -> {
            });
            colorPickerDialog.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the new text colour, then fills the text with a solid bitmap of that colour through
     * applyTextureFill.
     */
    private void onFontColorSelected(DialogInterface dialog, int colorValue, Integer[] allColors) {

        try {

            if (currentView instanceof TextEntityView) {
                TextEntityView entityView = (TextEntityView) currentView;
                entityView.setFontColor(colorValue);
                // A Paint with a shader draws the shader, not its colour. Without this solid fill,
                // an earlier texture would keep covering the text and the new colour would not
                // show.
                Bitmap bitmap = AppUtils.createColorBitmap(entityView.getFontColor());
                applyTextureFill(bitmap);
            } else if (currentView instanceof SnapTextView) {
                SnapTextView entityView = (SnapTextView) currentView;
                entityView.setSnapTextColor(colorValue);
                Bitmap bitmap = AppUtils.createColorBitmap(entityView.getSnapTextColor());
                applyTextureFill(bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the background with one filter, always starting from a fresh copy of scaledBitmap.
     * For example, choosing filter A then filter B shows B on the unfiltered image, not B over A.
     * A null filter does nothing.
     */
    private void applyFilter(Filter processor) {

        if (processor != null) {
            try {
                edited = true;
                // The normal entry is recognised by its name, compared ignoring case. Its Filter
                // holds only that name, so the working bitmap is shown as it is.
                if (processor.getName().equalsIgnoreCase(getString(R.string.filter_normal))) {
                    workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    backgroundImage.setImageBitmap(workingBitmap);
                } else {
                    workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    // The view shows whatever processFilter returns for the fresh copy.
                    // workingBitmap still refers to the copy that was passed in.
                    backgroundImage.setImageBitmap(processor.processFilter(workingBitmap));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Lists the font names from fontManager in a dialog. The adapter and the click handler share
     * the same list object, so a clicked position maps straight to its font name.
     */
    private void showFontPicker() {

        try {

            final List<String> fonts = fontManager.getFontNames();
            FontAdapter fontAdapter = new FontAdapter(getActivity(), fonts, fontManager);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_font);
            // i is the clicked row in fonts. onFontSelected looks it up again and applies it to
            // the current text layer, if there is one.
            builder.setAdapter(fontAdapter, (dialogInterface, i) -> onFontSelected(fonts, dialogInterface, i));
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a picker seeded with defaultColor. Confirming replaces the background image with a
     * solid colour bitmap; cancel only dismisses.
     */
    private void showBackgroundColorPicker() {

        try {
            int color = defaultColor;

            ColorPickerBuilder colorPickerDialog = ColorPickerBuilder.create(getActivity());
            colorPickerDialog.setTitle(R.string.title_choose_color);
            colorPickerDialog.setColor(color);
            colorPickerDialog.setRenderer(ColorShape.Renderer.CIRCLE);
            colorPickerDialog.setDensity(5);
            // Live colour changes are ignored, so the background changes only when a colour is
            // confirmed with OK.
            colorPickerDialog.setOnColorChangedListener(c -> {
            });
            colorPickerDialog.setPositiveButton(R.string.btn_ok, (d, colorValue, allColors) -> onBackgroundColorSelected(d, colorValue, allColors));
            colorPickerDialog.setNegativeButton(R.string.btn_cancel, (d, colors) -> d.dismiss());
            colorPickerDialog.build().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the texture picker only while a text entity or snap text is selected. The fragment
     * later calls onTexturePathSelected, which fills the current text with the chosen texture.
     */
    private void openTextStyleFragment() {

        if (currentView instanceof TextEntityView) {
            AdHelper.registerNavigation(getActivity());
            checkProcessAd(false);
            Fragment fragment = new TextureFragment();
            showFragment(fragment, TextureFragment.getFragmentName());
        } else if (currentView instanceof SnapTextView) {
            AdHelper.registerNavigation(getActivity());
            checkProcessAd(false);
            Fragment fragment = new TextureFragment();
            showFragment(fragment, TextureFragment.getFragmentName());
        }

    }

    /**
     * Run 1500 ms after initViews when the launching intent carried text_path, adding that text as
     * a new text layer.
     */
    private void restoreTextPath() {
        addTextFromPath(textPath);
    }

    /**
     * Shrinks the selected text by a step of 2 and applies the stored size in dip units. For
     * example, a size of 20 becomes 18 dip.
     */
    private void decreaseTextSize() {
        if (currentView instanceof TextEntityView) {
            TextEntityView entityView = (TextEntityView) currentView;
            entityView.decreaseFontSize(2);
            entityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, entityView.getFontSize());
            Logger.logWarning(logTag, "TextSize::" + entityView.getTextSize());
        } else if (currentView instanceof SnapTextView) {
            SnapTextView entityView = (SnapTextView) currentView;
            entityView.decreaseSnapTextSize(2);
            entityView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, entityView.getFontSize());
            Logger.logWarning(logTag, "TextSize::" + entityView.getSnapTextSize());
        }

    }

    /**
     * Removes the tint from the selected image layer and puts its stored layer colour back to the
     * same constant the pickers use as a fallback.
     */
    private void resetImageColor() {
        if (currentView instanceof ImageEntityView) {
            ImageEntityView entityView = (ImageEntityView) currentView;
            entityView.setColorFilter(null);
            entityView.setLayerColor(0x80FFA86F);
        }
    }

    /**
     * Tints the current layer with SRC_ATOP, which colours only where the layer already has pixels
     * and keeps its transparency. The colour is also stored as its layer colour so the picker
     * reopens on it. Within this class it is reached only from the image layer picker, which
     * requires an image layer.
     */
    public void updateStickerImageColorFilter(int colorValue) {
        try {
            if (currentView != null) {
                Logger.logWarning(logTag, "updateStickerImageColorFilter currentStickerView != null");
                ImageEntityView imageEntity = (ImageEntityView) currentView;
                imageEntity.setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
                imageEntity.setLayerColor(colorValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and forgets the tracked alert dialog. Each dialog builder calls it first, so at most
     * one save or delete dialog is tracked and shown at a time.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs on the worker thread started by loadFilters. It rebuilds filterItems with the normal
     * entry first, then every filter from FilterProvider, and finally hands the list to the
     * adapter on the UI thread.
     */
    private void loadFilterItems() {

        filterItems.clear();

        // The first entry is always the filter_normal item; its Filter only carries that name, so
        // choosing it restores the unfiltered photo. Real filters follow in FilterProvider's order.
        FilterEffectItem normalItem = new FilterEffectItem();
        normalItem.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
        normalItem.filter = new Filter(getString(R.string.filter_normal));
        normalItem.filterName = getString(R.string.filter_normal);
        filterItems.add(normalItem);

        List<Filter> editFilterList = FilterProvider.getFilters(getActivity());

        for (Filter processor : editFilterList) {

            FilterEffectItem item = new FilterEffectItem();
            item.image = "assets://Filters/" + processor.getName() + ".jpg";
            item.filter = processor;
            item.filterName = processor.getName();
            filterItems.add(item);
        }

        // Adapter updates and the filtersLoaded flag must be set on the UI thread, so the finished
        // list is posted there.
        getActivity().runOnUiThread(() -> showFilterList());

    }

    /**
     * Marks the filters as loaded so that later taps on the effects button do not start another
     * load.
     */
    private void showFilterList() {
        filtersLoaded = true;
        filterAdapter.setFilters(filterItems);
    }

    private void onTextEditClick(View v) {
        editText();
    }

    /**
     * Shows the cropped image when both paths are set, and otherwise the bundled default
     * background.
     */
    private void loadCurrentImage() {

        if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {
            Logger.logWarning(logTag, "crop_path::" + cropPath);
            Logger.logWarning(logTag, "image_path::" + imagePath);
            try {
                if (!cropPath.startsWith("https://") && !cropPath.startsWith("http://")) {
                    String imageUrl = "file:///" + cropPath;
                    loadBackgroundImage(imageUrl);
                } else {
                    loadBackgroundImage(cropPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Builds the loader's drawable scheme from the resource id, so the default background
            // goes through the same loading path as a file.
            loadBackgroundImage("drawable://" + R.drawable.default_background);
        }
    }

    /**
     * Loads an image asynchronously through ImageLoader and passes the decoded bitmap to
     * setOriginalBitmap. On failure or cancel only the progress dialog is hidden, so the current
     * image stays.
     */
    private void loadBackgroundImage(String imageUrl) {
        Logger.logWarning(logTag, "file_path:" + imageUrl);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float maxHeight = metrics.heightPixels;
        float maxWidth = metrics.widthPixels;
        Logger.logWarning(logTag, "maxWidth:" + Math.round(maxWidth));
        Logger.logWarning(logTag, "maxHeight:" + Math.round(maxHeight));
        // The screen size in pixels is passed as the target size, so the loader decodes toward the
        // screen size, not the full size of the source file.
        ImageSize targetSize = new ImageSize(Math.round(maxWidth), Math.round(maxHeight));
        imageLoader.loadImage(imageUrl, targetSize, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingStarted");
                setProgressVisible(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logWarning(logTag, "onLoadingFailed");
                setProgressVisible(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logWarning(logTag, "Image Loaded");
                setProgressVisible(false);
                // Progress is hidden and then shown again by setOriginalBitmap, and stays up until
                // showLoadedImage runs after the delay.
                setOriginalBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingCancelled");
                setProgressVisible(false);
            }
        });
    }

    /**
     * Shows or hides one shared progress dialog. It is created on first use with a transparent
     * window and a custom spinner, it cannot be cancelled by the user, and it is reused after
     * that.
     */
    private void setProgressVisible(boolean isVisible) {

        try {
            if (isVisible) {
                // Built only once. The message text and spinner drawable are set at creation, so
                // later calls only show the existing dialog.
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView txtMessage = window.findViewById(R.id.txt_message);
                        txtMessage.setText(getString(R.string.loading));
                        ProgressBar customProgress = window.findViewById(R.id.custom_progress);
                        customProgress.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {
                // Hiding keeps the dialog object, so the next call to show reuses it, not rebuilds
                // it.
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
     * Refreshes the edit panels for the layer in currentView. It shows the text or image panel
     * plus the shared sticker bar, sets the visibility icon, and loads the layer's alpha into the
     * matching seek bar. Selecting anything counts as an edit for the back-press prompt.
     */
    private void onEntitySelected() {

        edited = true;
        hideAllViews(null);

        if (currentView != null) {
            if (currentView instanceof TextEntityView) {

                TextEntityView entityView = (TextEntityView) currentView;
                // The panel follows the layer's own stored visibility flag, not the view's real
                // visibility. A layer whose flag is GONE is selected with its panel closed and the
                // invisible icon shown.
                if (entityView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }
                // Text entity and snap text share opacitySeek, while image layers use alphaSeek,
                // so the seekBarListener switch must keep the same split.
                opacitySeek.setProgress(entityView.getLayerAlpha());

            } else if (currentView instanceof ImageEntityView) {

                ImageEntityView entityView = (ImageEntityView) currentView;
                if (entityView.getViewVisibility() == View.GONE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }
                alphaSeek.setProgress(entityView.getLayerAlpha());
            } else if (currentView instanceof SnapTextView) {
                SnapTextView entityView = (SnapTextView) currentView;
                if (entityView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.GONE) {
                    stickerEditPanel.setVisibility(View.VISIBLE);
                }
                opacitySeek.setProgress(entityView.getLayerAlpha());

            } else {
                currentView = null;
                visibleButton.setImageResource(R.drawable.ic_menu_visible);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            }

        } else {

            visibleButton.setImageResource(R.drawable.ic_menu_visible);
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }

            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }

            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                stickerEditPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the current selection and closes the effects drawer before opening the background
     * colour picker. Any exception is printed, not passed on.
     */
    private void onBgColorClick(View v) {

        try {
            hideAllViews(null);
            clearSelection();
            showBackgroundColorPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enlarges the selected text by a step of 2 and applies the stored size in dip units. For
     * example, a new text layer at 20 becomes 22 dip.
     */
    private void increaseTextSize() {
        if (currentView instanceof TextEntityView) {
            TextEntityView entityView = (TextEntityView) currentView;
            entityView.increaseFontSize(2);
            entityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, entityView.getFontSize());
            Logger.logWarning(logTag, "TextSize::" + entityView.getTextSize());
        } else if (currentView instanceof SnapTextView) {
            SnapTextView entityView = (SnapTextView) currentView;
            entityView.increaseSnapTextSize(2);
            entityView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, entityView.getFontSize());
            Logger.logWarning(logTag, "TextSize::" + entityView.getSnapTextSize());
        }
    }

    /**
     * ImageLoader is a singleton. onCreate must call this before initViews, because FilterAdapter
     * receives the loader when it is built there.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * openBackgroundPicker parses stored JSON, so any parse or runtime exception ends up in this
     * catch, not in the click dispatch.
     */
    private void onBgImageClick(View v) {
        try {
            hideAllViews(null);
            clearSelection();
            openBackgroundPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layer being edited: a TextEntityView, ImageEntityView, SnapTextView or null. It is
     * written by touch, snap and result callbacks, and cleared by clearSelection and delete.
     */
    protected View currentView;

    /**
     * The selection is cleared and the drawer closed before saving, so no panel state is active
     * while the frame is captured.
     */
    private void onSaveClick(View v) {
        try {
            hideAllViews(null);
            clearSelection();
            startSaveProcess();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Confirm handler for the image layer picker. Any failure in applying the tint is printed, not
     * passed on.
     */
    private void onStickerColorSelected(DialogInterface dialog, int colorValue, Integer[] allColors) {
        try {
            updateStickerImageColorFilter(colorValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discard from the save prompt closes this activity without setting a result here.
     */
    private void onDiscardChanges(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            getActivity().finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Save from the save prompt runs the same save path as the save button.
     */
    private void onSaveChanges(DialogInterface dialog, int which) {

        try {

            if (dialog != null) {
                dialog.dismiss();
            }

            startSaveProcess();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the text editor with the selected layer's current text. Text entities use request 777
     * and snap text uses 555, so onActivityResult knows which kind of layer the returned text
     * belongs to.
     */
    private void editText() {
        if (currentView instanceof TextEntityView) {
            TextEntityView entityView = (TextEntityView) currentView;
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("editor_text_arg", entityView.getFontText());
            startActivityForResult(intent, 777);
        } else if (currentView instanceof SnapTextView) {
            SnapTextView entityView = (SnapTextView) currentView;
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("editor_text_arg", entityView.getSnapText());
            startActivityForResult(intent, 555);
        }
    }

    /**
     * which indexes the same fonts list that filled the dialog. The font name is stored on the
     * layer first, then turned into a Typeface through fontManager.
     */
    private void onFontSelected(List<String> fonts, DialogInterface dialog, int which) {

        if (currentView instanceof TextEntityView) {
            TextEntityView entityView = (TextEntityView) currentView;
            String font = fonts.get(which);
            entityView.setFontTypeface(font);
            entityView.setTypeface(fontManager.getTypeface(entityView.getFontTypeface()));
        } else if (currentView instanceof SnapTextView) {
            SnapTextView entityView = (SnapTextView) currentView;
            String font = fonts.get(which);
            entityView.setSnapTextTypeface(font);
            entityView.setSnapTextTypeface(fontManager.getTypeface(entityView.getFontTypeface()));
        }
    }

    /**
     * Routes each returning activity by request code. 666 is the share screen, 888 the shayari
     * gallery, 444 a new text layer, 777 and 555 text edits, 292 the system image picker, and 393
     * the crop screen. 315 accepts either a gallery path or a crop result. Most branches call
     * checkProcessAd(false) before reading the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful share ends the editor with RESULT_OK. Any other result keeps the editor
        // open and deletes the saved file named in image_uri, if one came back.
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                checkProcessAd(false);
                if (data != null) {
                    try {
                        if (data.getExtras() != null) {
                            if (data.getExtras().containsKey("image_uri")) {
                                String path = data.getStringExtra("image_uri");
                                if (path != null && path.length() != 0) {
                                    File file = new File(path);
                                    AppUtils.deleteDownloadedFile(getActivity(), file);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 888) {
            // Adds the chosen shayari text as a new text layer. Empty or missing paths are
            // ignored.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("shayari_path")) {
                            String shayariPath = data.getStringExtra("shayari_path");
                            if (shayariPath != null && shayariPath.length() != 0) {
                                try {
                                    Logger.logWarning(logTag, "shayari_path:" + shayariPath);
                                    addTextFromPath(shayariPath);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 444) {
            // Text typed for a new layer comes back under edit_text_path and becomes a new text
            // entity.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                    String textPath = data.getStringExtra("edit_text_path");
                    if (textPath != null && textPath.length() != 0) {
                        try {
                            Logger.logWarning(logTag, "edit_text_path:" + textPath);
                            addTextFromPath(textPath);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 777) {
            // Replaces the text of the selected text entity. If the selection changed to another
            // kind of layer while the editor was open, the returned text is dropped.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                    String textPath = data.getStringExtra("edit_text_path");
                    if (textPath != null && textPath.length() != 0) {
                        try {
                            if (currentView instanceof TextEntityView) {
                                TextEntityView textEntityView = (TextEntityView) currentView;
                                textEntityView.setFontText(textPath);
                                textEntityView.setText(textEntityView.getFontText());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {
            // Copies the picked image into a local JPEG file and opens crop on it. If decoding or
            // saving fails, tempFile stays null and openCropActivity shows a toast in place of the
            // crop screen.
            if (resultCode == Activity.RESULT_OK) {
                // Cleared first, so that a failed copy cannot leave the previous pick's file to be
                // cropped again.
                tempFile = null;
                if (data != null) {
                    if (data.getData() != null) {
                        Uri imageUri = data.getData();
                        try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                            Bitmap image = BitmapFactory.decodeStream(input);
                            String path = saveBitmapToFile(image);
                            tempFile = new File(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Called on every successful pick, even with no data. openCropActivity checks
                // tempFile itself before it does anything.
                openCropActivity();
            } else {
                checkProcessAd(false);
            }
        } else if (requestCode == 393) {
            // The crop screen returns both paths, which replace the current ones and reload the
            // background through loadCurrentImage.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                            cropPath = data.getStringExtra("crop_path");
                            imagePath = data.getStringExtra("image_path");
                            loadCurrentImage();
                        }
                    }
                }
            }

        } else if (requestCode == 315) {
            // A gallery image takes the place of both the image and the crop path. Otherwise a
            // crop-style pair of paths is used, the same as for request 393.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("shayari_gallery_path")) {
                            imagePath = data.getStringExtra("shayari_gallery_path");
                            cropPath = imagePath;
                            loadCurrentImage();
                        } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                            cropPath = data.getStringExtra("crop_path");
                            imagePath = data.getStringExtra("image_path");
                            loadCurrentImage();
                        }
                    }
                }
            }
        } else if (requestCode == 555) {
            // A non-empty result shows the snap text with the new text and selects it. An empty
            // result hides it and clears the selection, so confirming empty text acts as removal.
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("edit_text_path")) {
                            String path = data.getStringExtra("edit_text_path");
                            try {
                                if (path != null && path.length() != 0) {
                                    Toast.makeText(getActivity(), "Long Press to Edit Snap Text.", Toast.LENGTH_SHORT).show();
                                    if (snapTextView.getVisibility() == View.INVISIBLE) {
                                        snapTextView.setVisibility(View.VISIBLE);
                                    }
                                    snapTextView.setSnapText(path);
                                    currentView = snapTextView;
                                    onEntitySelected();
                                } else {
                                    snapTextView.setVisibility(View.INVISIBLE);
                                    clearSelection();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirm handler for the background picker. The chosen colour is remembered as defaultColor,
     * and a solid bitmap of it goes through the normal load path, replacing the photo as the
     * background.
     */
    private void onBackgroundColorSelected(DialogInterface dialog, int colorValue, Integer[] allColors) {
        dialog.dismiss();
        this.defaultColor = colorValue;

        Logger.logWarning("check", "in textcolor text" + defaultColor);

        try {
            edited = true;
            // The colour bitmap is then fitted by getScaledBitmap like any photo, so the frame is
            // resized to the bitmap's proportions.
            Bitmap bitmap = AppUtils.createColorBitmap(defaultColor);
            setOriginalBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTextSizeDecreaseClick(View v) {
        decreaseTextSize();
    }

    private void onTextColorClick(View v) {
        showFontColorPicker();
    }

    /**
     * Clears and hides the single snap text view. It is part of the layout, so it is hidden, not
     * removed from stickerView.
     */
    private void onDeleteSnapText(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
            snapTextView.setTextAndAddView("");
            if (snapTextView.getVisibility() == View.VISIBLE){
                snapTextView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void onTextFontClick(View v) {
        showFontPicker();
    }

    /**
     * Drops the selection, closes the drawer and opens the sticker fragment. The fragment reports
     * its choice back through onStickerPathSelected.
     */
    private void onStickerClick(View v) {
        try {

            hideAllViews(null);
            clearSelection();


            AdHelper.registerNavigation(getActivity());
            checkProcessAd(false);

            Fragment fragment = new StickerFragment();
            showFragment(fragment, StickerFragment.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the selected layer from stickerView and clears the selection. It is only reached for
     * layers other than the snap text.
     */
    private void onDeleteSticker(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
            if (currentView != null) {
                stickerView.removeView(currentView);
                currentView = null;
            }
            clearSelection();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a picker fragment in the container, which is made visible first. The transaction goes
     * on the back stack under tag, so onBackPressed sees a non-zero count and closes it.
     */
    public void showFragment(Fragment fragment, String tag) {
        try {

            checkProcessAd(false);
            if (fragmentContainer.getVisibility() == View.GONE) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            transaction.addToBackStack(tag);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the backgrounds gallery fragment when the meta_data preference holds JSON with a
     * non-empty background category list. Otherwise it falls back to the system image picker.
     * Malformed JSON throws out of this method.
     */
    public void openBackgroundPicker() {

        if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {

            String metaData = AppUtils.getStringPref(getActivity(), "meta_data", "");
            Logger.logWarning(logTag, "meta_data:" + metaData);
            Type type = new TypeToken<MetaDataCategory>() {
            }.getType();
            Gson jsonParser = new Gson();
            // Gson maps the stored text onto MetaDataCategory. A null result or an empty or
            // missing list both lead to the system picker.
            MetaDataCategory metaDataCategory = jsonParser.fromJson(metaData, type);
            if (metaDataCategory != null) {
                ArrayList<ShayariBackgroundCategoryData> shayariBackgroundCategoryDataArrayList = metaDataCategory.shayariBackgroundCategoryDataArrayList;
                if (shayariBackgroundCategoryDataArrayList != null && !shayariBackgroundCategoryDataArrayList.isEmpty()) {
                    AdHelper.registerNavigation(getActivity());
                    checkProcessAd(false);
                    Fragment fragment = new BackgroundsGalleryFragment();
                    Bundle bundle = new Bundle();
                    // The current image path is only passed on when one is known, so the fragment
                    // receives an empty bundle otherwise.
                    if (imagePath != null && imagePath.length() != 0) {
                        bundle.putString("image_path", imagePath);
                    }
                    fragment.setArguments(bundle);
                    showFragment(fragment, BackgroundsGalleryFragment.getFragmentTag());
                } else {
                    openImagePicker();
                }
            } else {
                openImagePicker();
            }


        } else {
            openImagePicker();
        }
    }

    /**
     * Entry point for the border fragment. The chosen border is loaded and laid over the frame.
     */
    public void onBorderSelected(String filePath) {

        Logger.logWarning(logTag, "border_path::" + filePath);
        loadBorderImage(filePath);
    }

    /**
     * Loads a border image asynchronously. Only a completed load changes the frame, while failure
     * or cancel just hides progress.
     */
    public void loadBorderImage(String imageUrl) {
        Logger.logWarning(logTag, "file_path:" + imageUrl);
        imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingStarted");
                setProgressVisible(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logWarning(logTag, "onLoadingFailed");
                setProgressVisible(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logWarning(logTag, "Image Loaded");
                setProgressVisible(false);
                setBorderOverlay(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logWarning(logTag, "onLoadingCancelled");
                setProgressVisible(false);

            }
        });
    }

    /**
     * A null bitmap leaves the current border in place. Otherwise the new border replaces any
     * earlier one.
     */
    private void setBorderOverlay(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // The frame's foreground is drawn over all of its children, so the border sits
                // above the background and every layer.
                mainFrame.setForeground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures mainFrame into a bitmap, writes it to storage and, when a path comes back, opens
     * the share screen through processDirectAd. edited is cleared even if no path comes back.
     */
    private void saveImage() {
        try {

            // The suffix is the current time in whole seconds. For example, 12345 ms gives the
            // name suffix _12, so two saves in the same second share a name.
            String fileName = "Name Photo Editor_" + (System.currentTimeMillis() / 1000);

            Bitmap bitmap = AppUtils.captureView(mainFrame);
            String filePath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, 100, "jpg");

            setProgressVisible(false);
            edited = false;
            if (filePath != null && filePath.length() != 0) {
                processDirectAd(()-> openShareScreen(filePath),2);
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows progress, then starts a thread that only posts saveImage back to the UI thread. The
     * capture therefore runs as a later UI message, after this click handler has returned.
     */
    private void startSaveProcess() {
        setProgressVisible(true);
        new Thread(() -> saveOnUiThread()).start();
    }

    /**
     * Runs on the worker thread. The capture and save must touch views, so they go back to the UI
     * thread.
     */
    private void saveOnUiThread() {
        getActivity().runOnUiThread(() -> saveImage());
    }

    /**
     * The share screen receives the saved path under image_uri and returns under request 666,
     * where a non-OK result deletes that file.
     */
    private void openShareScreen(String filePath) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("image_uri", filePath);
        startActivityForResult(intent, 666);
    }

    /**
     * Ignores null or empty text. Otherwise it marks the work as edited and adds a text entity
     * through stickerView.post.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void addTextFromPath(String textPath) {
        if (textPath != null && textPath.length() != 0) {
            edited = true;
            stickerView.post(() -> addTextEntity(textPath));
        }
    }

    /**
     * Entry point for a gallery fragment. The one file serves as both image and crop path, so
     * loadCurrentImage shows it directly.
     */
    public void onImagePathSelected(String filePath) {
        Logger.logWarning(logTag, "image_path::" + filePath);
        imagePath = filePath;
        cropPath = filePath;
        loadCurrentImage();
    }

    /**
     * Hides all three panels and sets currentView to null. If the selected text or image layer
     * still had its own panel open, that layer's stored visibility flag is set to GONE, which
     * onEntitySelected reads the next time the layer is selected.
     */
    public void clearSelection() {

        if (currentView != null) {
            if (currentView instanceof TextEntityView) {
                TextEntityView entityView = (TextEntityView) currentView;
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    entityView.setViewVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }

            } else if (currentView instanceof ImageEntityView) {
                ImageEntityView entityView = (ImageEntityView) currentView;

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    entityView.setViewVisibility(View.GONE);
                }

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            } else {
                visibleButton.setImageResource(R.drawable.ic_menu_invisible);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            }

        } else {
            visibleButton.setImageResource(R.drawable.ic_menu_invisible);

            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }

            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }

            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                stickerEditPanel.setVisibility(View.GONE);
            }
        }
        // Always reached, so after this call no layer is selected, whatever branch ran.
        currentView = null;
    }

    /**
     * Public wrapper used by fragments to start the system image picker.
     */
    public void openGallery() {
        openImagePicker();
    }

    /**
     * Stickers and tattoos both load through loadStickerImage and become image layers; only the
     * log label differs.
     */
    public void onStickerPathSelected(String filePath) {
        Logger.logWarning(logTag, "sticker_path::" + filePath);
        loadStickerImage(filePath);
    }

    public void onTattooPathSelected(String filePath) {
        Logger.logWarning(logTag, "tattoos_path::" + filePath);
        loadStickerImage(filePath);
    }

    /**
     * Entry point for the texture fragment. The chosen texture fills the current text layer.
     */
    public void onTexturePathSelected(String filePath) {
        Logger.logWarning(logTag, "texture_path::" + filePath);
        applyTexture(filePath);
    }

    /**
     * Fills the selected text with a texture. An empty path does nothing; other paths are loaded
     * asynchronously and applied when complete.
     */
    private void applyTexture(String texturePath) {
        if (texturePath != null && texturePath.length() != 0) {
            Logger.logWarning(logTag, "image_path:" + texturePath);
            // The first texture entry stands for a plain fill in the current font colour.
            if (texturePath.equalsIgnoreCase("assets://border_00.png")) {
                try {
                    if (currentView instanceof TextEntityView) {
                        applyTextureFill(AppUtils.createColorBitmap(((TextEntityView) currentView).getFontColor()));
                    } else if (currentView instanceof SnapTextView) {
                        applyTextureFill(AppUtils.createColorBitmap(((SnapTextView) currentView).getSnapTextColor()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The texture applies to whatever currentView is when loading completes, which may
                // differ from the selection at the time of the tap.
                imageLoader.loadImage(texturePath, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.logWarning(logTag, "onLoadingStarted");
                        setProgressVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.logWarning(logTag, "onLoadingFailed");
                        setProgressVisible(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.logWarning(logTag, "Image Loaded");
                        setProgressVisible(false);
                        applyTextureFill(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.logWarning(logTag, "onLoadingCancelled");
                        setProgressVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Paints the current text with bitmap as a shader. A text entity gets a repeating BitmapShader
     * on its paint under a software layer, and a snap text receives the bitmap directly. Null
     * bitmaps and other selections change nothing.
     */
    private void applyTextureFill(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                if (currentView instanceof TextEntityView) {
                    TextView textView = (TextEntityView) currentView;
                    // REPEAT on both axes tiles the bitmap across the whole text, so a small
                    // texture or colour tile still covers long text.
                    Shader.TileMode mode = Shader.TileMode.REPEAT;
                    BitmapShader shader = new BitmapShader(bitmap, mode, mode);
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView.getPaint().setShader(shader);
                    textView.invalidate();
                } else if (currentView instanceof SnapTextView) {
                    ((SnapTextView) currentView).setSnapTextBitmapShader(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses bmp to JPEG at quality 90 in memory, writes it to a new file from
     * AppUtils.createImageFile and has it scanned. It returns the absolute path, or an empty
     * string when an IOException occurs.
     */
    public String saveBitmapToFile(Bitmap bmp) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] bitmapData = bos.toByteArray();

        try {

            File newFile = AppUtils.createImageFile(getActivity());
            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                fos.write(bitmapData);
                AppUtils.scanMediaFile(getActivity(), newFile);
            }
            Logger.logInfo(logTag, "File Saved::--->" + newFile.getAbsolutePath());

            return newFile.getAbsolutePath();

        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // An empty path makes new File("") in the caller report no file, so openCropActivity shows
        // its toast.
        return "";
    }

    /**
     * Opens the text editor seeded with the snap text's current text. The result returns under
     * 555, which shows or hides the snap view.
     */
    View.OnClickListener snapTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
                intent.putExtra("editor_text_arg", snapTextView.getSnapText());
                startActivityForResult(intent, 555);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates a centred image layer for the bitmap, sized to its content. The shared touchListener
     * makes any touch on it select it.
     */
    private void addImageSticker(Bitmap bitmap) {
        ImageEntityView entityView = new ImageEntityView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        entityView.setLayoutParams(layoutParams);
        entityView.setImageBitmap(bitmap);
        // Each layer's touch handler reports to touchListener, which is how currentView learns
        // about the layer being dragged.
        entityView.setOnTouchListener(entityView.createTouchListener(touchListener));
        stickerView.addView(entityView);
    }

    /**
     * Opens the shayari gallery through processDirectAd, which receives the opening call as a
     * callback.
     */
    public void showShayariPanel() {
        processDirectAd(() -> openShayariGallery(), 2);
    }

    /**
     * is_select asks the gallery to return a selection. The chosen text comes back under request
     * 888 as shayari_path.
     */
    private void openShayariGallery() {
        Intent intent = new Intent(getActivity(), ShayariActivity.class);
        intent.putExtra("is_select", true);
        startActivityForResult(intent, 888);
    }

    /**
     * Creates a centred text layer with the given text and the default style: the splash colour,
     * size 20 in dip, and the default font. The style values are stored on the layer first, so
     * later size, colour and font edits read from them.
     */
    private void addTextEntity(String textPath) {
        TextEntityView entityView = new TextEntityView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        entityView.setLayoutParams(layoutParams);
        entityView.setFontText(textPath);
        entityView.setText(entityView.getFontText());
        entityView.setPadding(5, 5, 5, 5);
        entityView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_clr_splash));
        entityView.setTextColor(entityView.getFontColor());
        // Size edits step from this value in units of 2, for example 20, then 22 or 18.
        entityView.setFontSize(20);
        entityView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, entityView.getFontSize());
        entityView.setFontTypeface(fontManager.getDefaultFont());
        entityView.setTypeface(fontManager.getTypeface(entityView.getFontTypeface()));
        entityView.setOnTouchListener(entityView.createTouchListener(touchListener));
        stickerView.addView(entityView);

    }

    View.OnClickListener shayariClickListener = v -> {
        onShayariClick(v);
    };

    private void onShayariClick(View v) {

        try {
            hideAllViews(null);
            clearSelection();
            showShayariPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener addTextClickListener = v -> {
        onAddTextClick(v);
    };

    /**
     * Opens the text editor empty. Its result under 444 is added as a new text layer.
     */
    private void onAddTextClick(View v) {

        try {

            hideAllViews(null);
            clearSelection();

            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            startActivityForResult(intent, 444);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener addPhotoClickListener = v -> {
        onAddPhotoClick(v);
    };

    /**
     * stickerView holds all layers and is sized with the image. textEditPanel and imageEditPanel
     * are the per-type tools, and opacitySeek drives text alpha.
     */
    protected FrameLayout stickerView;
    protected View textEditPanel;
    protected View imageEditPanel;
    protected SeekBar opacitySeek;
    private SeekBar alphaSeek;
    /**
     * Created in initViews before any text layer exists. It maps font names to Typeface objects
     * for new layers and for font changes.
     */
    protected FontProvider fontManager;
    /**
     * The one snap text view from the layout. It starts empty and invisible, and is shown again
     * through the 555 result.
     */
    private SnapTextView snapTextView;
    private LinearLayout stickerEditPanel;
    /**
     * The shared sticker bar buttons are delete, visibility toggle and close.
     * stickerActionListener tells them apart by reference.
     */
    private ImageView deleteButton, visibleButton, closeStickerButton;

    View.OnClickListener saveClickListener = view -> {
        onSaveClick(view);
    };

    View.OnClickListener tattooClickListener = view -> {
        onTattooClick(view);
    };

    /**
     * Drops the selection and opens the tattoo fragment. Its choice comes back through
     * onTattooPathSelected as a new image layer.
     */
    private void onTattooClick(View view) {
        try {

            clearSelection();
            hideAllViews(null);
            AdHelper.registerNavigation(getActivity());
            checkProcessAd(false);
            Fragment fragment = new TattoosFragment();
            showFragment(fragment, TattoosFragment.getFragmentTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener stickerClickListener = view -> {
        onStickerClick(view);
    };

    /**
     * One handler for the sticker bar. It compares v against each button field, so any new button
     * needs both a field and a branch here.
     */
    View.OnClickListener stickerActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The snap text gets its own delete dialog because it is hidden rather than removed.
            // With no selection, delete does nothing.
            if (v == deleteButton) {
                if (currentView instanceof SnapTextView) {
                    showDeleteSnapTextDialog();
                } else if (currentView != null) {
                    showDeleteStickerDialog(getActivity());
                }
            } else if (v == visibleButton) {

                // Toggles the selected layer's panel and its stored visibility flag together, and
                // keeps the icon in step. A selection of any other type, or none, is cleared.
                if (currentView != null) {

                    if (currentView instanceof TextEntityView) {

                        TextEntityView entityView = (TextEntityView) currentView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            entityView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            entityView.setViewVisibility(View.VISIBLE);
                        }

                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }

                    } else if (currentView instanceof ImageEntityView) {

                        ImageEntityView entityView = (ImageEntityView) currentView;
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            entityView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            entityView.setViewVisibility(View.VISIBLE);
                        }

                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }

                    } else if (currentView instanceof SnapTextView) {
                        SnapTextView entityView = (SnapTextView) currentView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            entityView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            entityView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        clearSelection();
                    }

                } else {
                    clearSelection();
                }
            } else if (v == closeStickerButton) {
                clearSelection();
            }

        }
    };



    /**
     * One listener for both seek bars, told apart by view id. Only user drags change a layer; the
     * setProgress calls from onEntitySelected are ignored.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.opacity_seek:
                    // The check for user input keeps programmatic setProgress calls from writing
                    // alpha back to a newly selected layer.
                    if (fromUser) {
                        if (currentView instanceof TextEntityView) {
                            TextEntityView entityView = (TextEntityView) currentView;
                            entityView.setLayerAlpha(progress);
                            // Progress is taken as a 0 to 255 alpha and scaled to the view's 0 to
                            // 1 range. For example, 128 gives a view alpha of about 0.502.
                            entityView.setAlpha((float) entityView.getLayerAlpha() / 255);
                        } else if (currentView instanceof SnapTextView) {
                            SnapTextView snapTextView = (SnapTextView) currentView;
                            snapTextView.setLayerAlpha(progress);
                            snapTextView.setAlpha((float) snapTextView.getLayerAlpha() / 255);
                        }
                    }
                    break;
                case R.id.sb_alpha:
                    if (fromUser) {

                        if (currentView instanceof ImageEntityView) {
                            ImageEntityView entityView = (ImageEntityView) currentView;
                            entityView.setLayerAlpha(progress);
                            entityView.setAlpha((float) entityView.getLayerAlpha() / 255);
                        }

                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };



    /**
     * Called for every touch on any layer. The touched view becomes currentView at once, while
     * panels refresh only when a gesture starts.
     */
    EntityTouchListener touchListener = new EntityTouchListener() {
        @Override
        public void onEntityTouch(View v, MotionEvent event) {

            Logger.logWarning(logTag, "::myTouchListener :: " + event.getAction());
            currentView = v;

            int maskedAction = event.getActionMasked();
            int action = event.getAction();

            // The masked action's bits are contained in the raw action, so this equals the masked
            // action, and the check passes only for a first finger down. For example, a second
            // finger gives 0x0105 & 0x05 = 5, so no reselect.
            if ((action & maskedAction) == MotionEvent.ACTION_DOWN) {
                onEntitySelected();
            }
        }
    };

    /**
     * Binds the text and image panel buttons. Each handler checks the type of currentView itself,
     * so a button pressed with the wrong kind of layer selected does nothing.
     */
    private void bindTextEntityButtons() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(view -> onTextSizeIncreaseClick(view));
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(view -> onTextSizeDecreaseClick(view));
        findViewById(R.id.text_entity_color_change).setOnClickListener(view -> onTextColorClick(view));
        findViewById(R.id.text_entity_font_change).setOnClickListener(view -> onTextFontClick(view));
        findViewById(R.id.text_entity_edit).setOnClickListener(view -> onTextEditClick(view));
        findViewById(R.id.text_entity_font_texture).setOnClickListener(view -> onTextTextureClick(view));
        findViewById(R.id.text_entity_bring_front).setOnClickListener(view -> onTextBringFrontClick(view));

        findViewById(R.id.image_entity_color_change).setOnClickListener(view -> onImageColorClick(view));
        findViewById(R.id.image_entity_bring_front).setOnClickListener(view -> onImageBringFrontClick(view));
        findViewById(R.id.image_entity_color_reset).setOnClickListener(view -> onImageColorResetClick(view));
    }

    /**
     * Binds every toolbar button and panel, builds the filter list UI, and sets the snap text,
     * sticker bar and drawer to their hidden starting states. It then loads the first image and,
     * if text_path was given, schedules that text layer. Panels must be bound before
     * loadCurrentImage, whose callbacks resize them.
     */
    private void initViews() {

        findViewById(R.id.imagesave).setOnClickListener(saveClickListener);
        findViewById(R.id.img_add_phoho).setOnClickListener(addPhotoClickListener);
        findViewById(R.id.img_add_bg_background).setOnClickListener(bgImageClickListener);
        findViewById(R.id.img_add_bg_color).setOnClickListener(bgColorClickListener);

        findViewById(R.id.img_add_tattoos).setOnClickListener(tattooClickListener);

        findViewById(R.id.img_add_sticker).setOnClickListener(stickerClickListener);
        findViewById(R.id.img_add_border).setOnClickListener(borderClickListener);
        findViewById(R.id.img_add_text).setOnClickListener(addTextClickListener);
        findViewById(R.id.img_add_shayari).setOnClickListener(shayariClickListener);
        // Must exist before any text layer is added or a font dialog is shown, since both read
        // fonts from it.
        fontManager = new FontProvider(getResources());
        stickerView = findViewById(R.id.main_sticker_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);
        opacitySeek = findViewById(R.id.opacity_seek);

        opacitySeek.setOnSeekBarChangeListener(seekBarListener);

        alphaSeek = findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(seekBarListener);

        bindTextEntityButtons();

        fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        mainFrame = findViewById(R.id.frm_main);
        backgroundImage = findViewById(R.id.img_bg);

        ImageView effectsImage = findViewById(R.id.img_main_effects);



        effectsImage.setOnClickListener(effectsToggleListener);

        effectDrawer = findViewById(R.id.effect_drawer);
        effectDrawer.setVisibility(View.GONE);


        ImageView closeEffectImage = findViewById(R.id.img_close_effect);
        closeEffectImage.setOnClickListener(closeEffectListener);

        filtersList = findViewById(R.id.list_filters);
        filtersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives the loader set up in initImageLoader, which is why onCreate runs
        // that first.
        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        filtersList.setAdapter(filterAdapter);

        filterAdapter.setOnFilterSelectListener(processor -> applyFilter(processor));

        findViewById(R.id.img_main_photo_snap_text).setOnClickListener(snapTextClickListener);
        snapTextView = findViewById(R.id.drag_snap_txt_view);
        // The snap view starts with empty text and hidden, so it only appears after text is
        // confirmed under request 555.
        snapTextView.setTextAndAddView("");
        snapTextView.setVisibility(View.INVISIBLE);
        snapTextView.setSnapListener(snapListener);

        deleteButton = findViewById(R.id.img_sticker_delete);
        deleteButton.setOnClickListener(stickerActionListener);
        visibleButton = findViewById(R.id.img_sticker_visible);
        visibleButton.setOnClickListener(stickerActionListener);
        closeStickerButton = findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerActionListener);

        stickerEditPanel = findViewById(R.id.lay_edit_sticker);
        stickerEditPanel.setVisibility(View.GONE);

        // Starts loading from the intent's paths, or the default background, now that every view
        // it touches is bound.
        loadCurrentImage();

        try {
            if (textPath != null && textPath.length() != 0) {
                try {
                    Logger.logWarning(logTag, "text_path::" + textPath);
                    // Posted with the same 1500 ms delay that setOriginalBitmap uses before
                    // showing the image.
                    new Handler().postDelayed(() -> restoreTextPath(), 1500);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddPhotoClick(View v) {
        try {
            hideAllViews(null);
            clearSelection();
            openGallery();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    View.OnClickListener bgColorClickListener = v -> {
        onBgColorClick(v);
    };

    /**
     * Drops the selection and opens the border fragment, which reports back through
     * onBorderSelected.
     */
    private void onBorderClick(View v) {

        try {
            hideAllViews(null);
            clearSelection();
            AdHelper.registerNavigation(getActivity());
            checkProcessAd(false);
            Fragment fragment = new BorderFragment();
            showFragment(fragment, BorderFragment.getFragmentTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener bgImageClickListener = v -> {
        onBgImageClick(v);
    };

    /**
     * Toggles the filter drawer after clearing the selection. The first opening also starts
     * loading the filter list in the background.
     */
    View.OnClickListener effectsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            hideAllViews(null);

            if (!filtersLoaded) {
                loadFilters();
            }

            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            } else {
                effectDrawer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only closes the drawer; it never opens it.
     */
    View.OnClickListener closeEffectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Filled on the filter thread and handed to the adapter on the UI thread, and cleared again in
     * onDestroy.
     */
    private final ArrayList<FilterEffectItem> filterItems = new ArrayList<>();
    /**
     * Set only by showFilterList on the UI thread, once the list has reached the adapter.
     */
    private boolean filtersLoaded = false;

    /**
     * Reads the image, crop and text paths from the intent, then sets up the loader before the
     * views. That order matters because initViews builds the filter adapter with the loader and
     * starts the first image load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Each extra is optional. Missing image or crop paths make loadCurrentImage show the
        // default background.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            Logger.logWarning(logTag, "image_path::" + imagePath);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.logWarning(logTag, "crop_path::" + cropPath);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_path")) {
            textPath = getIntent().getExtras().getString("text_path");
            Logger.logWarning(logTag, "text_path::" + textPath);
        }


        initImageLoader();
        initViews();
        processBannerAd();
        checkProcessAd(true);

    }

    /**
     * Starts cropping only when the temporary copy exists on disk. The crop screen returns under
     * 393 with the crop and image paths.
     */
    public void openCropActivity() {
        if (tempFile != null && tempFile.exists()) {
            String filePath = tempFile.getAbsolutePath();
            Logger.logWarning(logTag, "file_path::" + filePath);
            try {
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.putExtra("image_uri", filePath);
                startActivityForResult(intent, 393);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            toaster.showToast(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Asks the system for any image through ACTION_GET_CONTENT. The pick returns under request 292
     * and is copied into tempFile before cropping.
     */
    public void openImagePicker() {
        try {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(photoPickerIntent, 292);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Loads a sticker or tattoo asynchronously. A completed non-null bitmap becomes a new image
     * layer, while failure, cancel or null only hides progress.
     */
    public void loadStickerImage(String imagePath) {
        Logger.logWarning(logTag, "sticker_path:" + imagePath);
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgressVisible(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgressVisible(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                setProgressVisible(false);
                if (loadedImage != null) {
                    Logger.logWarning(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.logWarning(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addStickerView(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgressVisible(false);
            }
        });
    }

    /**
     * Back closes the most recent overlay first, in this order: a picker fragment, the sticker
     * bar, the filter drawer, and then the editor. The editor offers to save first if anything was
     * edited.
     */
    @Override
    public void onBackPressed() {

        int count = getSupportFragmentManager().getBackStackEntryCount();
        Logger.logWarning(logTag, "count::" + count);

        // With no fragment open, an open sticker bar or drawer takes the back press before the
        // activity can close.
        if (count == 0) {
            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                clearSelection();
            } else if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            } else {
                if (edited) {
                    clearSelection();
                    showSaveChangesDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    super.onBackPressed();
                }
            }
        } else {
            // When count is not 0, the picker is popped and its container hidden, so back
            // returns to the editor.
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                fragmentContainer.setVisibility(View.GONE);
            }
            // The pop runs at once, so findFragmentById then sees any fragment it restored, which
            // is removed so the hidden container holds nothing.
            getSupportFragmentManager().popBackStackImmediate();
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (f != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * progressDialog is created lazily and reused by setProgressVisible. alertDialog is the one
     * save or delete dialog currently tracked by dismissAlertDialog.
     */
    private Dialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * Releases the filter list and adapter and recycles the three editor bitmaps before the base
     * class runs. Any exception is printed, so super.onDestroy is still reached.
     */
    @Override
    public void onDestroy() {

        try {

            filterItems.clear();
            filterAdapter.clear();
            filtersList.removeAllViewsInLayout();
            filtersList.setAdapter(null);

            // Each bitmap is checked separately, since any of them can still be null if no image
            // finished loading.
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (workingBitmap != null) {
                workingBitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Asks whether to save before leaving. Save runs the normal save path and Discard finishes the
     * activity, while cancelling the dialog keeps the editor open.
     */
    public void showSaveChangesDialog() {
        try {

            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, (dialog, which) -> onSaveChanges(dialog, which));
            builder.setNegativeButton(R.string.discard, (dialog, which) -> onDiscardChanges(dialog, which));

            alertDialog = builder.create();
            alertDialog.show();

            // getButton only returns the buttons once the dialog has been shown, so the colours
            // are set after show.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Confirms deletion of the snap text. The dialog cannot be dismissed outside its buttons, and
     * Delete empties and hides the snap view.
     */
    public void showDeleteSnapTextDialog() {
        try {

            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.msg_delete_snap_text_view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> onDeleteSnapText(dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Confirms removal of the selected layer. The activity parameter is used only to resolve the
     * button colours.
     */
    public void showDeleteStickerDialog(Activity activity) {
        try {

            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.msg_delete_sticker_text_view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> onDeleteSticker(dialog, which));
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only the filter drawer is affected: it closes unless exceptView is the drawer itself. Every
     * caller in this class passes null.
     */
    public void hideAllViews(View exceptView) {

        if (exceptView != null) {
            if (exceptView != effectDrawer) {
                if (effectDrawer.getVisibility() == View.VISIBLE) {
                    effectDrawer.setVisibility(View.GONE);
                }
            }
        } else {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    }

    private void onTextSizeIncreaseClick(View view) {
        increaseTextSize();
    }

    // Fits the original bitmap into the main frame while keeping its aspect ratio.
    public Bitmap getScaledBitmap() {
        // Fits the original into the frame while keeping its proportions. For example, a 2000x1000
        // image in a 1080x1500 frame gives 1080x540, and a 1000x2000 image gives 750x1500.
        int height = originalBitmap.getHeight();
        int width = originalBitmap.getWidth();
        // The frame size is read only while the cached value is still zero. After the first image,
        // showLoadedImage has resized the frame, and re-reading it would fit each new image into
        // the old image's size.
        if (viewHeight == 0) {
            viewHeight = mainFrame.getHeight();
        }
        if (viewWidth == 0) {
            viewWidth = mainFrame.getWidth();
        }

        int newHeight = viewHeight;
        int newWidth = viewWidth;
        // A landscape or square image is first fitted to the full width, then narrowed if it is
        // too tall. For example, 1000x900 in 1080x800 needs a height of 972, so the width becomes
        // 1080*800/972 = 888, giving 888x800.
        if (width >= height) {
            int reqHeight = (height * newWidth) / width;
            if (reqHeight > newHeight) {
                newWidth = (newWidth * newHeight) / reqHeight;
            } else {
                newHeight = reqHeight;
            }
        } else {
            int reqWidth = (width * newHeight) / height;
            if (reqWidth > newWidth) {
                newHeight = (newHeight * newWidth) / reqWidth;
            } else {
                newWidth = reqWidth;
            }
        }
        // filter=false picks nearest-neighbour scaling. The result is a new bitmap, and
        // showLoadedImage falls back to the original only if this returns null.
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
    }
}
