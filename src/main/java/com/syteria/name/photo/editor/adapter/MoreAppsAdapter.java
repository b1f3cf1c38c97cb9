/*
 * Shows app icons loaded from each MoreAppData's app_icon_url and passes the tapped item to
 * MoreAppClickListener. The adapter is typed on the base RecyclerView.ViewHolder, but
 * onCreateViewHolder only creates MoreAppViewHolder. onBindViewHolder therefore casts and
 * delegates to bindApp, which resets the icon, shows the progress bar and starts the load. setApps
 * and clear replace the backing list and rebind.
 */
package com.syteria.name.photo.editor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.syteria.name.photo.editor.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syteria.name.photo.editor.util.Logger;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = MoreAppsAdapter.class.getSimpleName();
    /**
     * Owned by the adapter; filled by setApps and emptied by clear.
     */
    private final ArrayList<MoreAppData> apps;
    private final ImageLoader imageLoader;
    /**
     * Optional; taps are ignored while it is null.
     */
    private MoreAppClickListener listener;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.apps = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The cast holds only because onCreateViewHolder never returns any other holder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MoreAppViewHolder) holder).bindApp(apps.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppViewHolder(view);
    }

    /**
     * Copies the given items in and rebinds. A null argument throws after the clear, and the
     * exception is printed; the list stays empty without a notification.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        try {
            this.apps.clear();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list and rebinds, so no icons remain.
     */
    public void clear() {
        try {
            this.apps.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setOnMoreAppClickListener(MoreAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * The id is the position, so it names a slot and not an app.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Holds the icon and progress bar views and does its own binding through bindApp.
     */
    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ProgressBar progressBar;

        /**
         * Although clickListener is declared further down, its initializer runs right after super,
         * so the listener set on the image is not null.
         */
        private MoreAppViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_more_app);
            image.setOnClickListener(clickListener);
            progressBar = itemView.findViewById(R.id.pg_bar_sponsored_app);
        }

        private void bindApp(MoreAppData data) {
            // Clears the icon a recycled holder showed for its previous app before the new one is
            // requested.
            image.setImageResource(0);
            image.setImageBitmap(null);
            progressBar.setVisibility(View.VISIBLE);
            Logger.logWarning(tag, "app_icon_url:" + data.app_icon_url);
            // The icon URL goes to the loader unchanged, and the spinner stays up until one of the
            // callbacks below hides it.
            imageLoader.displayImage(data.app_icon_url, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    // Failure only hides the spinner, leaving the icon slot blank.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Passes the MoreAppData at the tapped row's current position, not the position itself.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A NO_POSITION result during removals or pending updates skips the callback.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onMoreAppClick(apps.get(position));
                }
            }
        };
    }

    public interface MoreAppClickListener {
        void onMoreAppClick(MoreAppData item);
    }
}
