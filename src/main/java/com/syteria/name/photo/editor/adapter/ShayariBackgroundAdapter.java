/*
 * Shows background images given as path strings, loading each through the supplied ImageLoader and
 * showing a progress bar until the load ends. setItems and clear replace the adapter's copy of the
 * paths and request a full rebind. On bind, the recycled image is wiped and the bar is shown.
 * displayImage then starts with a listener that hides the bar on completion, failure or
 * cancellation. Tapping an image looks up its path by current adapter position and sends it to the
 * ShayariBackgroundListener.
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

public class ShayariBackgroundAdapter extends RecyclerView.Adapter<ShayariBackgroundAdapter.ShayariBackgroundViewHolder> {
    private final ImageLoader imageLoader;
    /**
     * Adapter-owned copy of the image paths. Both binding and the click handler read it by
     * position.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Used as the log tag for the path message written on each bind.
     */
    private final String tag = ShayariBackgroundAdapter.class.getSimpleName();
    private ShayariBackgroundListener listener;

    public ShayariBackgroundAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * The whole body is inside the try. If the list is null, the paths are cleared, addAll throws,
     * and notifyDataSetChanged is skipped; the exception is printed.
     */
    public void setItems(ArrayList<String> items) {
        try {
            paths.clear();
            paths.addAll(items);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            paths.clear();

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final ShayariBackgroundViewHolder holder, final int position) {
        try {
            // Both calls drop the drawable left from a recycled row, so the previous image does
            // not show while the new one loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Runs on every bind, so scrolling writes one log entry per row shown.
            Logger.logWarning(tag, "shayari_gallery_path:" + paths.get(position));

            // load shayari_background image, showing the progress bar while it loads
            imageLoader.displayImage(paths.get(position), holder.image,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The bar is hidden in all three end states (complete, failed,
                            // cancelled) so it does not stay over a finished row. onLoadingStarted
                            // shows it again when a load begins.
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
            // A bind failure, such as an index outside the list, is logged and the row stays blank
            // with the bar visible.
            Logger.logException(e);
        }
    }

    @Override
    public ShayariBackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shayari_background, viewGroup, false);
        return new ShayariBackgroundViewHolder(v);
    }

    public void setOnItemClickListener(ShayariBackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when paths are inserted or removed ahead of a row.
        return position;
    }

    public interface ShayariBackgroundListener {
        /**
         * Gets the path string of the tapped image, not its position.
         */
        public void onItemClick(String path);
    }

    class ShayariBackgroundViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;

        ShayariBackgroundViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_shayari_background);
            // The image is the click target. The progress bar has no listener.
            image.setOnClickListener(clickListener);

            progressBar = itemView.findViewById(R.id.progress_bar_shayari_background);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION is checked before paths.get, so a row being removed never indexes
                // with -1.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(paths.get(position));
                }
            }
        };
    }
}
