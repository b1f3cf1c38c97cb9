/*
 * Shows border category names as rows of HTML-rendered text in the app typeface and reports a
 * tapped row's position and BorderCategoryData. setCategories copies the given list in and
 * rebinds. Each bind parses category_name as HTML and applies the typeface that AppUtils loads
 * using the held Activity.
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

import com.android.objects.BorderCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class BorderCategoryAdapter extends RecyclerView.Adapter<BorderCategoryAdapter.BorderCategoryViewHolder> {
    /**
     * Owned by the adapter and filled only through setCategories or emptied by clear.
     */
    private final ArrayList<BorderCategoryData> categories;
    private BorderCategoryClickListener listener;
    /**
     * Used only as the context for loading the app typeface on each bind.
     */
    private final Activity activity;

    public interface BorderCategoryClickListener {
        void onCategoryClick(int position, BorderCategoryData item);
    }

    public BorderCategoryAdapter(Activity activity) {
        this.categories = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Unlike the image adapters, there is no try here, so a null argument throws to the caller
     * after the list has already been cleared.
     */
    public void setCategories(ArrayList<BorderCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BorderCategoryAdapter.BorderCategoryViewHolder holder, int position) {
        try {
            // From API level N the flag overload of fromHtml is used; older devices only have the
            // single-argument form. Both render markup and entities in category_name as styled
            // text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.titleView.setText(Html.fromHtml(categories.get(position).category_name));
            }
            // The typeface is set on every bind, so recycled rows always use the app font.
            holder.titleView.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // Errors while binding are printed, not logged through Logger, and the row keeps
            // whatever text it had before.
            e.printStackTrace();
        }
    }

    @Override
    public BorderCategoryAdapter.BorderCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border_category, parent, false);
        return new BorderCategoryViewHolder(view);
    }

    public void setOnCategoryClickListener(BorderCategoryClickListener clickListener){
        this.listener = clickListener;
    }

    /**
     * The position doubles as the id, so it does not follow a category if the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The title text is the only tappable view in the row.
     */
    class BorderCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time and checked against NO_POSITION, so the
                // category passed on matches the row's current slot.
                int position = getAdapterPosition();
                if(listener != null && position != RecyclerView.NO_POSITION){
                    listener.onCategoryClick(position, categories.get(position));
                }
            }
        };

        private BorderCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_border);
            titleView.setOnClickListener(clickListener);
        }
    }
}
