/*
 * Shows ImageData items loaded from remote URLs, with per-row action buttons and a favourite
 * marker. setImages copies the items in and rebinds. Each bind tags every tappable view with the
 * ImageData, clears the recycled picture, loads the URL that ApiClient.getImageUrl builds for the
 * item, and picks the favourite icon from is_favourite. Taps on the picture area or any of its six
 * buttons go to one IdeasClickListener with the position and the tapped view, so the receiver
 * tells the actions apart by the view.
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

import com.android.objects.ImageData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.api.ApiClient;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syteria.name.photo.editor.util.Logger;

import java.util.ArrayList;

public class IdeasAdapter extends RecyclerView.Adapter<IdeasAdapter.IdeasViewHolder> {
    private final ImageLoader imageLoader;
    /**
     * Owned by the adapter; setImages copies references into it and clear empties it.
     */
    private final ArrayList<ImageData> images;
    /**
     * Optional; taps are ignored while it is null.
     */
    private IdeasClickListener listener;


    /**
     * Gets the tapped view rather than an action code, so the receiver decides the action from
     * that view's id or reads the ImageData from its tag.
     */
    public interface IdeasClickListener {
        void onItemClick(int position, View view);
    }

    public IdeasAdapter(ImageLoader imageLoader) {
        this.images = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Replaces every row and rebinds. A null argument throws after the clear; the exception is
     * logged, and the list stays empty without a notification.
     */
    public void setImages(ArrayList<ImageData> images) {
        try {
            this.images.clear();
            this.images.addAll(images);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Empties the list and rebinds, removing every row.
     */
    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * Inflates item_ideas with parent for layout parameters, leaving RecyclerView to attach it.
     */
    @Override
    public IdeasAdapter.IdeasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas, parent, false);
        return new IdeasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IdeasViewHolder holder, int position) {
        try {
            // Each tappable view gets the whole ImageData in its tag, so a handler holding only
            // the view can reach the item and its fields.
            holder.container.setTag(images.get(position));
            holder.setAsButton.setTag(images.get(position));
            holder.downloadButton.setTag(images.get(position));
            holder.shareButton.setTag(images.get(position));
            holder.shareWhatsAppButton.setTag(images.get(position));
            holder.editImageButton.setTag(images.get(position));
            holder.favouriteButton.setTag(images.get(position));

            // Blanks the recycled picture and shows the spinner until a loader callback hides it.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The image address is derived from the item by ApiClient.getImageUrl rather than
            // stored directly on it.
            imageLoader.displayImage(ApiClient.getImageUrl(images.get(position)), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    // Only the spinner is hidden on failure; the picture stays blank from the
                    // reset above.
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });

            // Both icons are set explicitly because a recycled holder may still show the previous
            // row's state. The icon reflects is_favourite only as of the last bind, so a change to
            // the item needs a rebind to show.
            if (images.get(position).is_favourite) {
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites);
            }
        } catch (Exception e) {
            // A failing bind is only logged and may leave the favourite icon from the holder's
            // previous row.
            Logger.logException(e);
        }
    }

    public void setOnItemClickListener(IdeasClickListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Returns the position as the id, so an id tracks a slot rather than an image.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's views once and wires the container and all six buttons to one shared
     * listener.
     */
    class IdeasViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;
        private final LinearLayout container;
        private final ImageView shareWhatsAppButton;
        private final ImageView shareButton;
        private final ImageView editImageButton;
        private final ImageView downloadButton;
        private final ImageView setAsButton;
        private final ImageView favouriteButton;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time and checked against NO_POSITION, so removals
                // and pending updates do not deliver a stale slot.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, view);
                }
            }
        };

        /**
         * The clickListener initializer has already run after super, so every setOnClickListener
         * below receives a non-null listener.
         */
        private IdeasViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_my_ideas);
            progressBar = itemView.findViewById(R.id.progress_bar_my_ideas);
            container = itemView.findViewById(R.id.lay_my_ideas);
            container.setOnClickListener(clickListener);
            this.shareWhatsAppButton = itemView.findViewById(R.id.img_share_whatup);
            this.shareWhatsAppButton.setOnClickListener(clickListener);
            this.editImageButton = itemView.findViewById(R.id.img_edit_image);
            this.editImageButton.setOnClickListener(clickListener);
            this.shareButton = itemView.findViewById(R.id.img_share);
            this.shareButton.setOnClickListener(clickListener);
            this.downloadButton = itemView.findViewById(R.id.img_download);
            this.downloadButton.setOnClickListener(clickListener);
            this.setAsButton = itemView.findViewById(R.id.img_setimageas);
            this.setAsButton.setOnClickListener(clickListener);
            this.favouriteButton = itemView.findViewById(R.id.img_favourite);
            this.favouriteButton.setOnClickListener(clickListener);
        }
    }
}
