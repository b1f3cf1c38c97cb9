/*
 * Shows ideas category names as rows of HTML-rendered text in the app typeface and passes a tapped
 * row's IdeasCategoryData to IdeasCategoryClickListener. setCategories copies the list in and
 * rebinds. Each bind parses category_name as HTML and applies the typeface AppUtils loads using
 * the held Activity. The listener receives only the item, not its position.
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

import com.android.objects.IdeasCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class IdeasCategoryAdapter extends RecyclerView.Adapter<IdeasCategoryAdapter.IdeasCategoryViewHolder> {
    /**
     * Owned by the adapter; only setCategories and clear change it.
     */
    private final ArrayList<IdeasCategoryData> categories;
    private IdeasCategoryClickListener listener;
    /**
     * Needed only as the context for loading the typeface during binding.
     */
    private final Activity activity;

    public interface IdeasCategoryClickListener {
        void onCategorySelected(IdeasCategoryData item);
    }

    public IdeasCategoryAdapter(Activity activity) {
        this.categories = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * There is no try here, so a null argument throws to the caller after the existing rows have
     * been cleared.
     */
    public void setCategories(ArrayList<IdeasCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(IdeasCategoryAdapter.IdeasCategoryViewHolder holder, int position) {
        try {
            // On API level N and later, the overload that takes a flag is used; earlier versions
            // only offer the single-argument fromHtml. Either way, HTML in category_name becomes
            // styled text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The typeface is set on every bind so recycled rows keep the app font.
            holder.titleView.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // Binding errors are printed to the stack trace output, not sent to Logger.
            e.printStackTrace();
        }
    }

    @Override
    public IdeasCategoryAdapter.IdeasCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas_category, parent, false);
        return new IdeasCategoryViewHolder(view);
    }

    public void setOnCategoryClickListener(IdeasCategoryAdapter.IdeasCategoryClickListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Uses the position as the id, so the id belongs to the slot, not the category.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The title is the only view that reacts to taps.
     */
    class IdeasCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is resolved when tapped; NO_POSITION during removals or pending
                // updates skips the callback.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategorySelected(categories.get(position));
                }
            }
        };

        private IdeasCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            titleView.setOnClickListener(clickListener);
        }
    }
}
