/*
 * Lists shayari categories as text rows. Each shows the item's name parsed as HTML, in the
 * typeface from AppUtils.loadAppTypeface. setItems and clear replace the adapter's copy of the
 * categories and request a full rebind. A tap on a title finds the category at the current adapter
 * position and passes it to the ShayariCategoryListener.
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

import com.android.objects.ShayariCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class ShayariCategoryAdapter extends RecyclerView.Adapter<ShayariCategoryAdapter.ShayariCategoryViewHolder> {
    private final Activity activity;
    /**
     * Adapter-owned copy, filled by setItems and read by position when binding and on click.
     */
    private final ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored.
     */
    private ShayariCategoryListener listener;

    public ShayariCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Clears, copies, then notifies. A null list throws from addAll, which leaves the adapter
     * already empty.
     */
    public void setItems(ArrayList<ShayariCategoryData> items) {
        categories.clear();
        categories.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ShayariCategoryViewHolder holder, final int position) {
        try {
            // From API 24 the flags overload is used with legacy parsing. Older versions
            // need the one-argument form. Names may hold HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.title.setText(Html.fromHtml(categories.get(position).name, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.title.setText(Html.fromHtml(categories.get(position).name));

            // load shayari category font with typeface
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // Exceptions while binding, such as an out-of-range position, are printed and
            // swallowed, so the recycled title text stays.
            e.printStackTrace();
        }
    }


    @Override
    public ShayariCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shayari_category, viewGroup, false);
        return new ShayariCategoryViewHolder(v);
    }

    public void setOnCategoryClickListener(ShayariCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it moves with insertions and removals.
        return position;
    }

    public interface ShayariCategoryListener {
        /**
         * Only the category object is passed, not its position.
         */
        public void onCategoryClick(ShayariCategoryData category);
    }

    class ShayariCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private ShayariCategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textTitle);
            // The title is the click target. The click-listener field is initialised before this
            // body runs, so it is not null.
            title.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out, so the click
                // is dropped rather than reading index -1.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(categories.get(position));
                }
            }
        };
    }
}
