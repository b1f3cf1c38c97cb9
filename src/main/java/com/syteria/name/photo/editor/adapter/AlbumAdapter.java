/*
 * Shows a list of local image file paths, loading each picture with Universal Image Loader while a
 * per-row progress bar is visible. setItems copies the paths in and rebinds every row.
 * onBindViewHolder tags each row's tappable views with the path and starts the load. The holder
 * sends taps on the picture area and its five action buttons to the AlbumClickListener, passing
 * the row position and the tapped view. setOnItemClickListener has to be called before the first
 * tap, because the holder calls the listener without checking it.
 */
package com.syteria.name.photo.editor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syteria.name.photo.editor.util.Logger;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    /**
     * Label passed to Logger for this adapter's messages.
     */
    private final String tag = AlbumAdapter.class.getSimpleName();
    private final ImageLoader imageLoader;
    /**
     * Owned by the adapter: setItems copies into it instead of keeping the caller's list, so later
     * edits to the caller's list only show after another setItems call.
     */
    private final ArrayList<String> items;
    /**
     * Called by every row's tap handler; null until setOnItemClickListener is called.
     */
    private AlbumClickListener clickListener;

    /**
     * Receives both the position and the exact view tapped, so the receiver can tell the container
     * from each action button by view id, or read the path from the view's tag.
     */
    public interface AlbumClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Starts with no rows; nothing is shown until setItems supplies paths.
     */
    public AlbumAdapter(ImageLoader imageLoader) {
        this.items = new ArrayList<>();
        this.imageLoader = imageLoader;
        this.items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all rows and rebinds the whole list. If items is null, addAll throws after the
     * clear. The exception is logged, and the list stays empty without a change notification.
     */
    public void setItems(ArrayList<String> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the list and rebinds, so every row disappears.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds a possibly recycled holder to the path at position, then starts an asynchronous load
     * whose callbacks drive the progress bar.
     */
    @Override
    public void onBindViewHolder(AlbumAdapter.AlbumViewHolder holder, int position) {
        try {
            // Every tappable view carries the row's path in its tag, so code that only receives
            // the clicked view can still find the file.
            holder.container.setTag(items.get(position));
            holder.setAsButton.setTag(items.get(position));
            holder.downloadButton.setTag(items.get(position));
            holder.shareButton.setTag(items.get(position));
            holder.shareWhatsAppButton.setTag(items.get(position));
            holder.shareInstagramButton.setTag(items.get(position));

            // Drops whatever the recycled holder showed for its previous row, so an old picture is
            // not displayed while the new one loads. The spinner then stays visible until a loader
            // callback hides it.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logWarning(tag, "my_album_path:" + items.get(position));
            // The stored strings are file-system paths; the file scheme prefix turns them into
            // URIs the loader reads from local storage.
            imageLoader.displayImage("file:///" + items.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the spinner is hidden and the picture is cleared again, leaving
                    // an empty slot.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.image.setImageResource(0);
                    holder.image.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            // Any exception, such as a position outside the list, is only logged, and the row may
            // stay partly bound.
            Logger.logException(e);
        }
    }

    /**
     * Inflates item_album with parent for layout parameters but without attaching it, as
     * RecyclerView attaches it itself.
     */
    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    public void setOnItemClickListener(AlbumClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Uses the position as the id, so an id follows the slot and not the path stored in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once and wires all six tappable ones to one shared listener.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder{
        private final ImageView image;
        private final ProgressBar progressBar;
        private final LinearLayout container;
        private final ImageView shareWhatsAppButton;
        private final ImageView shareButton;
        private final ImageView downloadButton;
        private final ImageView setAsButton;
        private final ImageView shareInstagramButton;

        /**
         * The AlbumAdapter.this qualifier is needed because this field has the same name as the
         * adapter's listener field and hides it.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, because rows can
                // shift after binding. NO_POSITION means the item was removed or a change is not
                // yet laid out, so the tap is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    AlbumAdapter.this.clickListener.onItemClick(position, view);
                }
            }
        };

        /**
         * The clickListener field initializer runs right after super, so the listener handed to
         * each setOnClickListener below is already set.
         */
        private AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            container = itemView.findViewById(R.id.lay_my_ideas);
            container.setOnClickListener(clickListener);
            this.shareWhatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            this.shareWhatsAppButton.setOnClickListener(clickListener);
            this.shareInstagramButton = itemView.findViewById(R.id.img_share_instagram);
            this.shareInstagramButton.setOnClickListener(clickListener);
            this.shareButton = itemView.findViewById(R.id.img_share);
            this.shareButton.setOnClickListener(clickListener);
            this.downloadButton = itemView.findViewById(R.id.img_download);
            this.downloadButton.setOnClickListener(clickListener);
            this.setAsButton = itemView.findViewById(R.id.img_setimageas);
            this.setAsButton.setOnClickListener(clickListener);
        }
    }

}
