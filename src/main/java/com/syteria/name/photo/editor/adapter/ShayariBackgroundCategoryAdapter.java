/*
 * Lists background categories as text rows. Each row shows category_name parsed as HTML, in the
 * typeface from AppUtils.loadAppTypeface. setItems and clear swap the adapter's copy of the data
 * and trigger a full rebind. Tapping a title sends its current adapter position and its
 * ShayariBackgroundCategoryData to the listener set through setOnCategoryClickListener.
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

import com.android.objects.ShayariBackgroundCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class ShayariBackgroundCategoryAdapter extends RecyclerView.Adapter<ShayariBackgroundCategoryAdapter.ShayariBackgroundCategoryViewHolder> {
    /**
     * Adapter-owned copy. The click handler looks categories up here by adapter position.
     */
    private final ArrayList<ShayariBackgroundCategoryData> categories = new ArrayList<>();
    private final Activity activity;
    private ShayariBackgroundCategoryListener listener;

    public ShayariBackgroundCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Nothing here catches errors, so a null list throws from addAll after the clear has already
     * emptied the adapter.
     */
    public void setItems(ArrayList<ShayariBackgroundCategoryData> items) {
        categories.clear();
        categories.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ShayariBackgroundCategoryViewHolder holder, final int position) {
        try {
            // From API 24 the flags overload is used with legacy parsing. Older versions
            // only have the one-argument form. Names may carry HTML markup, which is shown styled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.title.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.title.setText(Html.fromHtml(categories.get(position).category_name));

            // load shayari_background category font with typeface
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // A failed bind, for example on a position outside the list, is printed and swallowed,
            // leaving the title as the recycled row had it.
            e.printStackTrace();
        }
    }


    @Override
    public ShayariBackgroundCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shayari_background_category, viewGroup, false);
        return new ShayariBackgroundCategoryViewHolder(v);
    }

    public void setOnCategoryClickListener(ShayariBackgroundCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change when the list shifts.
        return position;
    }

    public interface ShayariBackgroundCategoryListener {
        /**
         * Receives both the position at click time and the category stored at that position.
         */
        public void onCategoryClick(int position, ShayariBackgroundCategoryData category);
    }

    class ShayariBackgroundCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private ShayariBackgroundCategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_shayari_background);
            // The title is the whole click target. clickListener is already assigned because field
            // initialisers run before this constructor body.
            title.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Skips the click while the row has no adapter position, such as during removal,
                // so categories.get is never called with -1.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(position, categories.get(position));
                }
            }
        };
    }
}
