/*
 * Shows the top-level shayari categories in a vertical list. The list is built from JSON cached in
 * the "meta_data" preference, which Gson parses into a MetaDataCategory. onCreateView fills the
 * shared categories list before it hands that list to the adapter. Each tap goes to the hosting
 * ShayariActivity: the added favourites entry opens the shayari list directly, and every other
 * entry opens its subcategory list. onDestroyView drops the parsed data and detaches the adapter
 * from the RecyclerView.
 */
package com.syteria.name.photo.editor.shayari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.ShayariCategoryAdapter;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.ShayariActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariMainCategoryFragment extends Fragment {

    private ShayariCategoryAdapter categoryAdapter;
    private RecyclerView categoryList;
    private String responseJson;
    private Type responseType;
    private MetaDataCategory metaDataCategory;

    private final String logTag = ShayariMainCategoryFragment.class.getSimpleName();

    /**
     * Backing list handed to the adapter; loadCategories refills it on each onCreateView, and
     * onDestroyView empties it.
     */
    private final ArrayList<ShayariCategoryData> categories = new ArrayList<ShayariCategoryData>();

    public ShayariMainCategoryFragment() {
    }

    /**
     * Does nothing when the item is null or the host is not a ShayariActivity. Any exception from
     * the host calls is logged and swallowed, so a tap cannot end the screen.
     */
    private void onCategoryClicked(ShayariCategoryData shayariCategoryData) {
        try {
            if (shayariCategoryData != null) {
                Logger.logWarning(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
                // The "-999" id marks the favourites row that loadCategories appends. It is passed
                // as both the category and the subcategory argument of showShayariList, so the
                // host receives ("-999", "-999").
                if (shayariCategoryData.id != null && shayariCategoryData.id.equalsIgnoreCase("-999")) {
                    // show favourite shayari list
                    if (getActivity() instanceof ShayariActivity) {
                        ((ShayariActivity) getActivity()).showShayariList(shayariCategoryData.id, shayariCategoryData.id);
                    }
                } else {
                    if (getActivity() instanceof ShayariActivity) {
                        ((ShayariActivity) getActivity()).showSubcategoryList(shayariCategoryData.id);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadCategories() {
        // Cleared first so that a recreated view does not list the categories twice.
        categories.clear();
        responseJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
        // With no cached JSON the empty default is returned and the list stays empty, and no
        // favourites row is added either.
        if (responseJson != null && responseJson.length() > 0) {
            Logger.logWarning(logTag, "response:" + responseJson);
            responseType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
            }.getType();
            metaDataCategory = new com.google.gson.Gson().fromJson(responseJson, responseType);
            if (metaDataCategory != null) {
                if (metaDataCategory.shayariCategoryDataArrayList != null && !metaDataCategory.shayariCategoryDataArrayList.isEmpty()) {
                    Logger.logWarning(logTag, "shayariCategoryDataArrayList:" + metaDataCategory.shayariCategoryDataArrayList.size());
                    categories.addAll(metaDataCategory.shayariCategoryDataArrayList);
                }
            }
            // The favourites row always goes last, after the server categories, whenever cached
            // JSON exists, even when parsing gave null or an empty list.
            ShayariCategoryData favCat = new ShayariCategoryData();
            favCat.id = "-999";
            favCat.name = getString(R.string.title_favourite_shayari);
            categories.add(favCat);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_shayari_main_category, container, false);

        // Runs before the adapter is created, so setItems below receives the already filled list.
        loadCategories();

        categoryList = v.findViewById(R.id.list_main_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryAdapter = new ShayariCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);

        categoryAdapter.setItems(categories);
        categoryAdapter.setOnCategoryClickListener(item -> {
            onCategoryClicked(item);
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        try {
            responseJson = null;
            responseType = null;
            metaDataCategory = null;

            categories.clear();
            // Clearing the adapter and setting it to null releases the item views. An exception
            // here is only printed, and super.onDestroyView still runs.
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public static String getFragmentTag() {
        return "ShayariMainCategoryFragment";
    }
}
