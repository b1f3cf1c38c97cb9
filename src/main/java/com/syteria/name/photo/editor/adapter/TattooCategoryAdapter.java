/*
 * Lists tattoo categories as text rows. Each shows category_name parsed as HTML, in the typeface
 * from AppUtils.loadAppTypeface. setItems and clear replace the adapter's copy of the
 * TattoosCategoryData list and request a full rebind. A tap on a title finds the category at the
 * current adapter position and passes it to the TattooCategoryListener.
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

import com.android.objects.TattoosCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class TattooCategoryAdapter extends RecyclerView.Adapter<TattooCategoryAdapter.TattooCategoryViewHolder> {
    /**
     * Adapter-owned copy, filled by setItems and indexed by position when binding and on click.
     */
    private final ArrayList<TattoosCategoryData> categories = new ArrayList<>();
    private final Activity activity;
    /**
     * Null until set, in which case taps are ignored.
     */
    private TattooCategoryListener listener;

    public TattooCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * No exception is caught here, so a null list throws from addAll after the existing categories
     * are already cleared.
     */
    public void setItems(ArrayList<TattoosCategoryData> items) {
        categories.clear();
        categories.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TattooCategoryViewHolder holder, final int position) {
        try {
            // From API 24 the flags overload is used with legacy parsing. Older versions
            // need the one-argument form. Names may hold HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.title.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.title.setText(Html.fromHtml(categories.get(position).category_name));

            // load tattoos category font with typeface
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));
        } catch (Exception e) {
            // A bind error, such as an index outside the list, is printed and swallowed, so the
            // row keeps its recycled text.
            e.printStackTrace();
        }
    }


    @Override
    public TattooCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tattoos_category, viewGroup, false);
        return new TattooCategoryViewHolder(v);
    }

    public void setOnCategoryClickListener(TattooCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and changes whenever earlier rows are inserted or removed.
        return position;
    }

    public interface TattooCategoryListener {
        /**
         * Only the TattoosCategoryData is passed, not its position.
         */
        public void onCategoryClick(TattoosCategoryData category);
    }

    class TattooCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private TattooCategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_tattoos_category);
            // clickListener is initialised before this constructor body runs, so it is non-null
            // when attached to the title.
            title.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Skips the tap when the holder has no adapter position, so categories.get never
                // receives -1.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(categories.get(position));
                }
            }
        };
    }
}
