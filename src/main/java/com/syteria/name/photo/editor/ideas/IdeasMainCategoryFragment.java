/*
 * Builds the top-level list of idea categories from a JSON string kept in preferences under
 * "meta_data" and shows it in a vertical RecyclerView. onCreateView calls loadCategories first,
 * which parses the stored JSON with Gson and then appends a favourites row. It then hands the
 * filled list to an IdeasCategoryAdapter. A tap on a row comes back through onCategoryClicked,
 * which forwards the category id to the hosting IdeasActivity. onDestroyView drops the parsed
 * state and detaches the adapter from the view.
 */
package com.syteria.name.photo.editor.ideas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.IdeasCategoryAdapter;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.IdeasActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class IdeasMainCategoryFragment extends Fragment {

    private final String TAG = IdeasMainCategoryFragment.class.getSimpleName();

    private RecyclerView categoryList;
    private IdeasCategoryAdapter adapter;

    private String responseText;
    private Type listType;
    private MetaDataCategory metaData;
    /**
     * The same list instance is refilled on every load, cleared in onDestroyView, and passed to
     * the adapter in onCreateView.
     */
    private final ArrayList<IdeasCategoryData> categories = new ArrayList<>();

    // The id "-999" belongs to the favourites entry added in loadCategories()
    private void onCategoryClicked(final IdeasCategoryData data) {
        if (data == null) return;

        // The favourites row opens through openSubCategory with "-999" as both arguments, and any
        // other id goes to openCategory; if the host is not an IdeasActivity, the tap does
        // nothing.
        if (data.category_id != null && data.category_id.equalsIgnoreCase("-999")) {
            if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                ((IdeasActivity) Objects.requireNonNull(getActivity())).openSubCategory(data.category_id, data.category_id);
            }
        } else {
            if (Objects.requireNonNull(getActivity()) instanceof IdeasActivity) {
                ((IdeasActivity) Objects.requireNonNull(getActivity())).openCategory(data.category_id);
            }
        }
    }

    private void loadCategories() {
        // Empty the list before reloading
        categories.clear();

        // When the preference is absent, the default has length 0, so parsing is skipped and the
        // list ends up holding only the favourites row.
        responseText = AppUtils.getStringPref(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (responseText != null && responseText.length() > 0) {
            Logger.logWarning(TAG, "response:" + responseText);

            listType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseText, listType);

            // A null or empty category list in the parsed object adds nothing, so only the
            // favourites row remains.
            if (metaData != null && metaData.ideasCategoryDataArrayList != null && !metaData.ideasCategoryDataArrayList.isEmpty()) {
                Logger.logWarning(TAG, "ideasCategoryDataArrayList:" + metaData.ideasCategoryDataArrayList.size());
                categories.addAll(metaData.ideasCategoryDataArrayList);
            }
        }

        // The favourites row is always added last, so the list is never empty; for example, three
        // stored categories give four rows. Its name and slug both use the same string resource.
        final IdeasCategoryData favData = new IdeasCategoryData();
        favData.category_id = "-999";
        favData.category_name = getString(R.string.title_favourite_shayari);
        favData.category_slug = getString(R.string.title_favourite_shayari);
        categories.add(favData);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ideas_main_category, container, false);

        // Load the categories
        loadCategories();

        // Set up the RecyclerView
        categoryList = view.findViewById(R.id.list_ideas_main_category);
        categoryList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());

        adapter = new IdeasCategoryAdapter(Objects.requireNonNull(getActivity()));
        categoryList.setAdapter(adapter);

        // The adapter gets the list only after it is attached to the RecyclerView and after
        // loadCategories has filled it.
        adapter.setCategories(categories);

        // Set up the click listener
        adapter.setOnCategoryClickListener(data -> onCategoryClicked(data));

        return view;
    }

    @Override
    public void onDestroyView() {
        // adapter and categoryList exist only after onCreateView. The try keeps a failure here
        // from skipping super.onDestroyView().
        try {
            responseText = null;
            listType = null;
            metaData = null;
            categories.clear();
            adapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Returns a fixed literal and needs no instance, unlike the TAG field.
     */
    public static String getFragmentName() {
        return "IdeasMainCategoryFragment";
    }
}
