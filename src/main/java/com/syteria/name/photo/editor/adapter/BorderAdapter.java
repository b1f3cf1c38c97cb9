/*
 * Shows border images and reports the tapped one's string through BorderSelectListener. setItems
 * copies the strings in and rebinds. Each bind clears the recycled image, shows the progress bar
 * and passes the string unchanged to Universal Image Loader, whose callbacks hide the bar. A tap
 * on the image is mapped back to its current position and then to the stored string. This is the
 * string the listener receives, not a position.
 */
package com.syteria.name.photo.editor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syteria.name.photo.editor.util.Logger;

import java.util.ArrayList;

public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderViewHolder> {
    private final String tag = BorderAdapter.class.getSimpleName();
    private final ImageLoader imageLoader;
    /**
     * Holds strings handed to the image loader as-is, so each one must already be a URI the loader
     * understands.
     */
    private final ArrayList<String> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private BorderSelectListener listener;

    /**
     * Receives the same string that was used to load the tapped image.
     */
    public interface BorderSelectListener {
        public void onBorderSelected(String path);
    }

    public BorderAdapter(ImageLoader imageLoader) {
        this.items = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all rows and rebinds. A null argument throws inside the try after the clear; the
     * exception is only logged, and the list stays empty without a notification.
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

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BorderAdapter.BorderViewHolder holder, int position) {
        try {
            // Resets the recycled view so the previous row's border is not shown while this one
            // loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            Logger.logWarning(tag, "border_path:" + items.get(position));
            // Unlike the album list, nothing is prefixed: the stored string goes straight to the
            // loader.
            imageLoader.displayImage(items.get(position), holder.image, new ImageLoadingListener() {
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
                    // Hides the spinner and blanks the image, so a failed border shows as an empty
                    // tile.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.image.setImageResource(0);
                    holder.image.setImageBitmap(null);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // A failed bind is only logged, leaving the row as far as it got.
            Logger.logException(e);
        }
    }

    @Override
    public BorderAdapter.BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
        return new BorderViewHolder(view);
    }

    public void setOnBorderSelectListener(BorderSelectListener listener){
        this.listener = listener;
    }

    /**
     * The id is the position itself, so it identifies a slot rather than a border.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the image is tappable; the progress bar just mirrors the load state.
     */
    class BorderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at tap time so the string matches the row's current
                // slot. NO_POSITION, seen during removals or pending updates, skips the callback.
                int position = getAdapterPosition();
                if(listener != null && position != RecyclerView.NO_POSITION){
                    listener.onBorderSelected(items.get(position));
                }
            }
        };

        BorderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_border);
            image.setOnClickListener(clickListener);
            progressBar = itemView.findViewById(R.id.progress_bar_border);
        }
    }
}
