/*
 * Shows sticker images from path strings in a RecyclerView, loading each through the supplied
 * ImageLoader with a progress bar shown until the load ends. setItems and clear replace the
 * adapter's copy of the paths and request a full rebind. On bind, the recycled image is cleared,
 * the bar is shown, and displayImage runs with a listener that hides the bar once the load
 * completes, fails or is cancelled. A tap reads the path at the current adapter position and
 * passes it to the StickerListener.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syteria.name.photo.editor.util.Logger;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private final ImageLoader imageLoader;
    /**
     * Adapter-owned copy of the sticker paths, read by position in binding and on click.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Log tag for the path written on each bind.
     */
    private final String tag = StickerAdapter.class.getSimpleName();
    private StickerListener listener;

    public StickerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * notifyDataSetChanged sits outside the try, so it runs even when copying fails. For example,
     * a null list is logged after the clear and the view is then refreshed to an empty list.
     */
    public void setItems(ArrayList<String> items) {
        try {
            paths.clear();
            paths.addAll(items);
        } catch (Exception e) {
            Logger.logException(e);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        paths.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        try {
            // Clearing both the resource and the bitmap removes the image left by a recycled row
            // before the new load starts.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Logged on every bind, one entry per row that scrolls into view.
            Logger.logWarning(tag, "sticker_path:" + paths.get(position));

            // load sticker image, showing the progress bar while it loads
            imageLoader.displayImage(paths.get(position), holder.image,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The bar is hidden on complete, fail and cancel alike, so no end
                            // state leaves it spinning. onLoadingStarted shows it again.
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            // A bind error is logged and swallowed. The row then stays blank with the bar visible.
            Logger.logException(e);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker, viewGroup, false);
        return new StickerViewHolder(v);
    }

    public void setOnStickerClickListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so a sticker's id changes when the list shifts.
        return position;
    }

    public interface StickerListener {
        /**
         * Gets the tapped sticker's path, not its position.
         */
        public void onStickerClick(String path);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;

        private StickerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_sticker);
            // The image is the click target. The progress bar takes no clicks.
            image.setOnClickListener(clickListener);

            progressBar = itemView.findViewById(R.id.progress_bar_sticker);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Guarding against NO_POSITION keeps paths.get from being called with -1 while a
                // row is being removed.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onStickerClick(paths.get(position));
                }
            }
        };
    }
}
