/*
 * Shows filter previews with their names, highlights one selected row, and reports the chosen
 * Filter through FilterSelectListener. selectedPosition is the only selection state.
 * setSelectedPosition changes it without redrawing, while a tap changes it and rebinds every row,
 * so only the new row gets the selected label color. Preview images are loaded by Universal Image
 * Loader from each item's image field.
 */
package com.syteria.name.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.FilterEffectItem;
import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.util.Logger;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final String tag = FilterAdapter.class.getSimpleName();
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Owned by the adapter; setFilters copies into it.
     */
    private final ArrayList<FilterEffectItem> filters;
    private FilterSelectListener listener;
    /**
     * Starts at 0, so the first filter is highlighted until something changes it. It is not
     * range-checked: a value outside 0 to size minus 1 leaves every label in the normal color.
     */
    private int selectedPosition = 0;

    public FilterAdapter(Context context, ImageLoader imageLoader) {
        this.filters = new ArrayList<>();
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Does not notify the adapter, so the highlight only moves at the next bind, for example after
     * setFilters or a tap.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * The notification sits outside the try, so the view rebinds even when the copy fails. With a
     * null argument, the list is cleared, the exception is logged and the list shows empty.
     */
    public void setFilters(ArrayList<FilterEffectItem> filters) {
        try {
            this.filters.clear();
            this.filters.addAll(filters);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        filters.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FilterAdapter.FilterViewHolder holder, int position) {
        try {
            // The whole FilterEffectItem is stored on the container, so code holding only that
            // view can reach it.
            holder.container.setTag(filters.get(position));
            holder.nameText.setText(filters.get(position).filterName);
            // Both colors are set explicitly because a recycled holder may still show the other
            // state from its previous row.
            if (selectedPosition == position) {
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.filter_label_selected));
            } else {
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.filter_label_normal));
            }
            // Clears the previous row's preview before the new one is requested.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            Logger.logWarning(tag, "filters_path:" + filters.get(position));
            // No loading listener or progress bar here; the preview simply appears when the loader
            // finishes.
            imageLoader.displayImage(filters.get(position).image, holder.image);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public FilterAdapter.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false);
        return new FilterViewHolder(view);
    }

    public void setOnFilterSelectListener(FilterSelectListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView nameText;
        private final LinearLayout container;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time; a holder with no current position ignores the
                // tap entirely, selection included.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener is optional; the selection still moves when it is null.
                if(listener != null){
                    listener.onFilterSelected(filters.get(position).filter);
                }
                // Example: with row 0 selected, tapping row 3 sends filters.get(3).filter to the
                // listener, sets selectedPosition to 3, and the full rebind colors row 3 as
                // selected and row 0 as normal.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        };


        /**
         * Only the container takes taps; the image and name inside it are covered by its listener.
         */
        FilterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lay_filters);
            image = itemView.findViewById(R.id.img_filters);
            nameText = itemView.findViewById(R.id.txt_filter_name);
            container.setOnClickListener(clickListener);
        }
    }

    /**
     * Receives the Filter object itself rather than a position or the wrapping FilterEffectItem.
     */
    public interface FilterSelectListener {
        public void onFilterSelected(Filter filter);
    }
}
