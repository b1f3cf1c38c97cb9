/*
 * The constructor builds the whole view tree up front: the wheel, the lightness bar and the
 * preview are stacked vertically and wired together, so a wheel pick updates the preview and the
 * change listener, and a drag of the bar sets the wheel's lightness. The fluent setters then
 * configure either the AlertDialog.Builder or the wheel. The positive button reads the wheel's
 * colour when it is pressed, so the colour handed on is whatever the wheel holds at that moment.
 */
package com.syteria.name.photo.editor.colorbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.syteria.name.photo.editor.colorpicker.ColorShape;

/**
 * Builds the colour-choice dialog: a colour wheel, a lightness bar and a strip showing the picked
 * colour. The positive button hands the picked colour on; the dialog then closes.
 */
public class ColorPickerBuilder {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface ColorPickerClickListener {
        /** allColors holds the chosen colour (the dialog has one colour slot). */
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final ColorShape colorShape;
    private final SeekBar lightnessBar;
    private final View preview;
    private OnColorChangedListener colorChangedListener;

    private ColorPickerBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // 16 dip in pixels, used as the outer padding and as the gap above both the bar and the
        // preview.
        int padding = dp(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        colorShape = new ColorShape(context);
        layout.addView(colorShape, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        lightnessBar = new SeekBar(context);
        // The range 0 to 100 maps to lightness 0.0 to 1.0; the bar starts at 100 to match the
        // wheel's default lightness of 1.
        lightnessBar.setMax(100);
        lightnessBar.setProgress(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding;
        layout.addView(lightnessBar, barParams);

        preview = new View(context);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 32));
        previewParams.topMargin = padding;
        layout.addView(preview, previewParams);

        // The wheel also calls this back after a lightness change, because setLightness selects
        // the colour again; so both kinds of change end in onColorSelected.
        colorShape.setOnColorSelectedListener(this::onColorSelected);
        lightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded; setColor's setProgress also reaches this
                // listener, and skipping it means setting the starting colour fires no change.
                if (fromUser) {
                    colorShape.setLightness(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.setView(layout);
    }

    private static int dp(Context context, int value) {
        // Rounds dip to whole pixels: 16 dip at density 2.625 gives 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }

    private void onColorSelected(int color) {
        preview.setBackgroundColor(color);
        if (colorChangedListener != null) {
            colorChangedListener.onColorChanged(color);
        }
    }

    public static ColorPickerBuilder create(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    /** The colour the dialog opens with; OK without a pick returns it unchanged. */
    public ColorPickerBuilder setColor(int color) {
        colorShape.setSelectedColor(color);
        // The bar follows the colour's own HSV value; for example, a colour with value 0.5 puts
        // the bar at 50.
        lightnessBar.setProgress(Math.round(colorShape.getLightness() * 100));
        // Set here directly because setSelectedColor does not notify the listener.
        preview.setBackgroundColor(color);
        return this;
    }

    public ColorPickerBuilder setRenderer(ColorShape.Renderer renderer) {
        colorShape.setRenderer(renderer);
        return this;
    }

    /** The number of rings of colours on the wheel. */
    public ColorPickerBuilder setDensity(int density) {
        colorShape.setDensity(density);
        return this;
    }

    public ColorPickerBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int textRes, ColorPickerClickListener listener) {
        builder.setPositiveButton(textRes, (dialog, which) -> {
            // Read when the button is pressed, not when the dialog opened.
            int color = colorShape.getSelectedColor();
            // The listener is called without a null check, so it must be non-null when the button
            // is pressed.
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
