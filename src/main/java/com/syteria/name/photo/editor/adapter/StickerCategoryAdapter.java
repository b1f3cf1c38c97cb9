/*
 * Lists sticker categories as text rows. Each shows category_name parsed as HTML, in the typeface
 * from AppUtils.loadAppTypeface. setItems and clear replace the adapter's own copy of the data and
 * then trigger a full rebind. A tap on a title looks up the category at the current adapter
 * position and sends it to the StickerCategoryListener.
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

import com.android.objects.StickerCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {
    /**
     * Adapter-owned copy. Binding and the click handler both read it by position.
     */
    private final ArrayList<StickerCategoryData> categories = new ArrayList<>();
    private final Activity activity;
    /**
     * Stays null until setOnCategoryClickListener is called, and clicks are ignored until then.
     */
    private StickerCategoryListener listener;

    public StickerCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * A null list throws from addAll after the clear, since no exception is caught here.
     */
    public void setItems(ArrayList<StickerCategoryData> items) {
        categories.clear();
        categories.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StickerCategoryViewHolder holder, final int position) {
        try {
            // From API 24 the flags overload is used with legacy parsing. Older versions
            // need the one-argument form. Names may hold HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.title.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.title.setText(Html.fromHtml(categories.get(position).category_name));

            // load sticker category font with typeface
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // A failing bind, for instance with a position outside the list, is printed and
            // ignored, and the recycled title is kept.
            e.printStackTrace();
        }
    }


    @Override
    public StickerCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_category, viewGroup, false);
        return new StickerCategoryViewHolder(v);
    }

    public void setOnCategoryClickListener(StickerCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when categories are added or removed earlier in the
        // list.
        return position;
    }

    public interface StickerCategoryListener {
        /**
         * Receives the category only, not its position.
         */
        public void onCategoryClick(StickerCategoryData category);
    }

    class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private StickerCategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_sticker_category);
            // The click-listener field is set by its initialiser before this constructor body, so
            // attaching it here is safe from null.
            title.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Drops the click while the holder has no adapter position, which avoids
                // categories.get(-1).
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(categories.get(position));
                }
            }
        };
    }
}
