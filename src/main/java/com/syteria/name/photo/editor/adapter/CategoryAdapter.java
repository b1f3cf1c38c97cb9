/*
 * A RecyclerView adapter over its own copy of the texture category list: setItems replaces the
 * contents and clear empties them, and each redraws every row. Binding parses each name as HTML
 * and applies the app typeface. The holder's click handler reads the row's current position and
 * hands that position and its category to the registered listener.
 */
package com.syteria.name.photo.editor.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.TextureCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

/**
 * Text list of texture categories. Names are parsed as HTML; a tap reports the position and the
 * category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * The adapter owns this list: setItems copies into it, so later changes to the caller's list
     * don't show until setItems is called again.
     */
    private final ArrayList<TextureCategoryData> categories = new ArrayList<>();
    private final Activity activity;
    private CategoryClickListener listener;

    public interface CategoryClickListener {
        void onCategoryClick(int position, TextureCategoryData category);
    }

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Passing null throws, because addAll needs a collection.
     */
    public void setItems(ArrayList<TextureCategoryData> items) {
        categories.clear();
        categories.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        try {
            // FROM_HTML_MODE_LEGACY is used from API 24 on; older versions have only the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.title.setText(Html.fromHtml(categories.get(position).category_name));
            }
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setOnCategoryClickListener(CategoryClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_texture_category);
            title.setOnClickListener(view -> {
                // The position is read at click time, not at bind time, so a row that moved
                // reports its current place; a click during a pending update gives NO_POSITION and
                // is ignored.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(position, categories.get(position));
                }
            });
        }
    }
}
