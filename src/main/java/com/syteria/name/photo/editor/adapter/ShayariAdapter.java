/*
 * Shows a list of ShayariData rows, each with a title parsed as HTML, a favourite icon that
 * follows is_favourite, and a set of action buttons. setItems and clear replace the adapter's own
 * copy of the data and then request a full rebind. onBindViewHolder stores the row's item as the
 * tag of every clickable view and draws the title and icon. Every click, on the row container or
 * on any button, goes through one listener in the view holder. That listener passes the current
 * adapter position and the clicked view to the ShayariListener, so the caller can tell the buttons
 * apart by view and read the item from its tag.
 */
package com.syteria.name.photo.editor.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppUtils;

import java.util.ArrayList;

public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ShayariViewHolder> {
    private final Activity activity;
    /**
     * Adapter-owned copy of the rows. setItems copies elements into it, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    private final ArrayList<ShayariData> items = new ArrayList<>();
    /**
     * Set after construction and may stay null, in which case clicks do nothing.
     */
    private ShayariListener listener;

    public ShayariAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears, copies, then asks for a full rebind. A null argument makes addAll throw a
     * NullPointerException after the list has already been cleared.
     */
    public void setItems(ArrayList<ShayariData> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ShayariViewHolder holder, final int position) {
        try {
            // The same item becomes the tag of the container and of all seven buttons, so a click
            // handler can get the ShayariData from whichever view was tapped without indexing into
            // the list.
            holder.container.setTag(items.get(position));
            holder.copyButton.setTag(items.get(position));
            holder.favouriteButton.setTag(items.get(position));
            holder.shareButton.setTag(items.get(position));
            holder.shareWhatsappButton.setTag(items.get(position));
            holder.shareTwitterButton.setTag(items.get(position));
            holder.shareInstagramButton.setTag(items.get(position));
            holder.editButton.setTag(items.get(position));

            // From API 24 the flags overload is used with legacy parsing. Older versions
            // need the one-argument form. Titles may contain HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.title.setText(Html.fromHtml(items.get(position).title, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.title.setText(Html.fromHtml(items.get(position).title));

            // load shayari text font with typeface
            // Both favourite states set an icon below, so a recycled row never keeps the previous
            // item's state.
            holder.title.setTypeface(AppUtils.loadAppTypeface(activity));

            //for favourite button image
            if (items.get(position).is_favourite)
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active);
            else
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites);
        } catch (Exception e) {
            // Any exception during binding, such as a position outside the list, is printed and
            // swallowed, so the row keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }


    @Override
    public ShayariViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the item root's layout parameters resolve, but the view is not
        // attached, because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shayari, viewGroup, false);
        return new ShayariViewHolder(v);
    }

    public void setOnItemClickListener(ShayariListener listener) {
        this.listener = listener;
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the adapter position at click time and the view that was clicked. The view's tag
     * holds the item for that row.
     */
    public interface ShayariListener {
        public void onItemClick(int position, View v);
    }

    class ShayariViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        private final LinearLayout container;

        private final ImageView shareWhatsappButton;
        private final ImageView shareTwitterButton;
        private final ImageView shareInstagramButton;
        private final ImageView editButton;
        private final ImageView shareButton;
        private final ImageView favouriteButton;
        private final ImageView copyButton;

        private ShayariViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_my_shayari);

            container = itemView.findViewById(R.id.lay_my_shayari);
            // clickListener is an instance field initialised right after super, before the rest of
            // this constructor runs, so it is already non-null here.
            container.setOnClickListener(clickListener);

            shareWhatsappButton = itemView.findViewById(R.id.img_share_whatup);
            shareWhatsappButton.setOnClickListener(clickListener);

            shareTwitterButton = itemView.findViewById(R.id.img_share_twitter);
            shareTwitterButton.setOnClickListener(clickListener);

            shareInstagramButton = itemView.findViewById(R.id.img_share_instagram);
            shareInstagramButton.setOnClickListener(clickListener);

            editButton = itemView.findViewById(R.id.img_edit_shayari);
            editButton.setOnClickListener(clickListener);

            shareButton = itemView.findViewById(R.id.img_share);
            shareButton.setOnClickListener(clickListener);

            favouriteButton = itemView.findViewById(R.id.img_favourite);
            favouriteButton.setOnClickListener(clickListener);

            copyButton = itemView.findViewById(R.id.img_copy_to_clipboard);
            copyButton.setOnClickListener(clickListener);
        }

        /**
         * One instance is shared by the container and every button of this row. The listener and
         * the position are read only when a click happens, so a listener set after binding still
         * receives clicks.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the row is being removed or a
                // change is not yet laid out. Skipping the click then keeps -1 from reaching the
                // caller.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, v);
                }
            }
        };
    }
}
