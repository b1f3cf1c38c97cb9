/*
 * Shows tattoo images from path strings, loading each with the supplied ImageLoader while a
 * progress bar is visible. setItems and clear replace the adapter's copy of the paths and request
 * a full rebind. Binding wipes the recycled image, shows the bar, and starts displayImage with a
 * listener that hides the bar when the load completes, fails or is cancelled. Tapping an image
 * reads the path at the current adapter position and gives it to the TattooListener.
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

public class TattooAdapter extends RecyclerView.Adapter<TattooAdapter.TattooViewHolder> {
    private final ImageLoader imageLoader;
    /**
     * Adapter-owned copy of the tattoo paths, read by position on bind and on click.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Log tag for the per-bind path message.
     */
    private final String tag = TattooAdapter.class.getSimpleName();
    private TattooListener listener;

    public TattooAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Everything is inside the try. A null list clears the paths, throws before
     * notifyDataSetChanged, and only logs the exception.
     */
    public void setItems(ArrayList<String> items) {
        try {
            paths.clear();
            paths.addAll(items);

            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void clear() {
        paths.clear();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TattooViewHolder holder, final int position) {
        try {
            // Removes the drawable from a recycled row so the previous tattoo is not shown while
            // the new one loads.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Written on every bind, so each row scrolled into view adds a log line.
            Logger.logWarning(tag, "tattoos_path:" + paths.get(position));

            // load tattoos image, showing the progress bar while it loads
            imageLoader.displayImage(paths.get(position), holder.image,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The bar is hidden on every terminal callback, whether complete,
                            // failed or cancelled. onLoadingStarted is the only place it is shown
                            // again.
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
            // A bind exception is logged and swallowed, leaving a blank image with the bar
            // showing.
            Logger.logException(e);
        }
    }

    @Override
    public TattooViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tattoos, viewGroup, false);
        return new TattooViewHolder(v);
    }

    public void setOnTattooClickListener(TattooListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when the list changes.
        return position;
    }

    public interface TattooListener {
        /**
         * Receives the tapped tattoo's path string.
         */
        public void onTattooClick(String path);
    }

    class TattooViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;

        TattooViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_tattoos);
            // The image is the click target. The progress bar gets no listener.
            image.setOnClickListener(clickListener);

            progressBar = itemView.findViewById(R.id.progress_bar_tattoos);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The NO_POSITION check stops paths.get from being called with -1 during removal
                // or before layout catches up.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onTattooClick(paths.get(position));
                }
            }
        };
    }
}
