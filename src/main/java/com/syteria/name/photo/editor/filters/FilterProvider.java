/*
 * Builds a fresh list of named filters from brightness, contrast, saturation and colour overlay
 * sub-filters, in the order a picker should show them. Every call creates new Filter objects, so
 * callers can keep or change their own list without affecting another. A filter's name must stay
 * unique and must match its thumbnail file name.
 */
package com.syteria.name.photo.editor.filters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset photo filters in display order. Each filter's name is also the base name of its
 * thumbnail, assets/Filters/<name>.jpg.
 */
public class FilterProvider {

    public static List<Filter> getFilters(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Bright")
                .addSubFilter(new BrightnessSubFilter(40)));
        filters.add(new Filter("Contrast")
                .addSubFilter(new ContrastSubFilter(1.4f)));
        filters.add(new Filter("Vivid")
                .addSubFilter(new SaturationSubFilter(1.6f))
                .addSubFilter(new ContrastSubFilter(1.1f)));
        // Saturation 0 removes all colour, and values above 1, as in Vivid, strengthen it.
        filters.add(new Filter("Mono")
                .addSubFilter(new SaturationSubFilter(0f)));
        // Sepia first removes colour, then adds its overlay on top of the grey result.
        filters.add(new Filter("Sepia")
                .addSubFilter(new SaturationSubFilter(0f))
                .addSubFilter(new ColorOverlaySubFilter(0x704214, 0.35f)));
        filters.add(new Filter("Warm")
                .addSubFilter(new ColorOverlaySubFilter(0xFF9933, 0.2f)));
        filters.add(new Filter("Cool")
                .addSubFilter(new ColorOverlaySubFilter(0x3399FF, 0.2f)));
        filters.add(new Filter("Rose")
                .addSubFilter(new ColorOverlaySubFilter(0xFF6699, 0.25f)));
        // Contrast below 1 flattens tones and positive brightness lifts them; Night uses negative
        // brightness to darken.
        filters.add(new Filter("Fade")
                .addSubFilter(new ContrastSubFilter(0.7f))
                .addSubFilter(new BrightnessSubFilter(25)));
        filters.add(new Filter("Night")
                .addSubFilter(new BrightnessSubFilter(-50))
                .addSubFilter(new ColorOverlaySubFilter(0x1A237E, 0.3f)));
        return filters;
    }
}
