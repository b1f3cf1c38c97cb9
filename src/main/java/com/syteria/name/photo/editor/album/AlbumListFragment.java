/*
 * Shows the saved photos as a vertical list and routes taps on each row's buttons to share,
 * wallpaper, delete or detail actions. onCreateView builds the list and starts LoadAlbumsTask,
 * which fills the shared albumPaths list off the main thread and then passes it to setAlbumData,
 * which picks between the list and the empty-text view. A confirmed delete reruns the same task,
 * so the list is reloaded from storage. The progress and delete dialogs are kept in fields so
 * later calls reuse or replace them, and onDestroyView closes both and empties the list and
 * adapter.
 */
package com.syteria.name.photo.editor.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.AlbumAdapter;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.AlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class AlbumListFragment extends Fragment {

    /**
     * In this class it is only used to show the missing-file message in onItemClick.
     */
    public AppUpdateDialogs toaster = new AppUpdateDialogs();

    private ImageLoader imageLoader;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    /**
     * Shared across the task's phases: cleared in onPreExecute, filled in doInBackground, then the
     * field itself is passed to setAlbumData.
     */
    private final ArrayList<String> albumPaths = new ArrayList<>();
    private TextView emptyView;
    /**
     * Built on the first showProgress(true) and reused after that; between loads it is only
     * hidden, and it is dismissed in onDestroyView.
     */
    private Dialog progressDialog;
    /**
     * Holds at most one confirmation; dismissDeleteDialog clears it before a new one is built and
     * when the view is destroyed.
     */
    private AlertDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_album_list, container, false);
        // Runs before the adapter is built because the adapter takes imageLoader; if it fails, the
        // adapter receives null.
        initImageLoader();
        this.albumList = parent.findViewById(R.id.list_my_album);
        // requireNonNull throws if the fragment is not attached to an activity.
        this.albumList.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), LinearLayoutManager.VERTICAL, false));
        this.albumList.setItemAnimator(new DefaultItemAnimator());
        this.albumAdapter = new AlbumAdapter(this.imageLoader);
        this.albumList.setAdapter(this.albumAdapter);
        this.albumList.setHasFixedSize(true);
        // Each row reports the tapped child view, and onItemClick reads the file path from that
        // view's tag.
        this.albumAdapter.setOnItemClickListener((position, view) -> onItemClick(position, view));
        emptyView = parent.findViewById(R.id.txt_no_album_data);
        // Stays hidden until a load finishes; setAlbumData decides whether it becomes visible.
        emptyView.setVisibility(View.GONE);

        // Starts the first load as soon as the view exists; the rows appear later, in
        // onPostExecute.
        TaskRunner.execute(new LoadAlbumsTask());
        return parent;
    }

    @Override
    public void onDestroyView() {
        // Errors are swallowed so super.onDestroyView() always runs.
        try {
            dismissDeleteDialog();
            if (progressDialog != null) progressDialog.dismiss();
            // Data is cleared before the adapter is detached, so the destroyed view no longer
            // holds the adapter or its items.
            albumPaths.clear();
            albumAdapter.clear();
            albumList.removeAllViewsInLayout();
            albumList.setAdapter(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    // Loads the saved photo paths in the background and shows them in the list.
    private class LoadAlbumsTask extends BackgroundTask<Void, Void, Void>{

        LoadAlbumsTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here keeps a reload after a delete from adding paths on top of the previous
            // results.
            albumPaths.clear();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure, including a detached fragment, is logged and leaves albumPaths
                // empty, so onPostExecute shows the empty text.
                albumPaths.addAll(AppUtils.listSavedPhotos(Objects.requireNonNull(AlbumListFragment.this.getActivity())));
            } catch (Exception e){
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is hidden before the results are handed to the list.
            showProgress(false);
            setAlbumData(albumPaths);
        }
    }

    private void showProgress(boolean show){
        // Failures while logging are caught and logged by the outer handler.
        try {
            if(show){
                try {
                    // Set up only once; later calls go straight to showing the existing dialog.
                    if(progressDialog==null){
                        progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);

                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView msg = window.findViewById(R.id.txt_message);
                            msg.setText(getString(R.string.loading));
                            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    // Keeps a reload that starts while the dialog is already up from showing it a
                    // second time.
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e){
                    Logger.logException(e);
                }
            } else {
                try {
                    if(progressDialog!=null){
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e){
                    Logger.logException(e);
                }
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Passes an empty second argument; the other share and wallpaper helpers below differ only in
     * that string.
     */
    private void shareImage(String path){
        if(Objects.requireNonNull(getActivity()) instanceof AlbumActivity){
            ((AlbumActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "");
        }
    }

    private void setAsWallpaper(String path){
        if(Objects.requireNonNull(getActivity()) instanceof AlbumActivity){
            ((AlbumActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "set_wallpaper");
        }
    }

    /**
     * The second argument here is a package-name string rather than an empty one.
     */
    private void shareToWhatsapp(String path){
        if(Objects.requireNonNull(getActivity()) instanceof AlbumActivity){
            ((AlbumActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.whatsapp");
        }
    }

    private void shareToInstagram(String path){
        if(Objects.requireNonNull(getActivity()) instanceof AlbumActivity){
            ((AlbumActivity) Objects.requireNonNull(getActivity())).shareImageIfOnline(path, "com.instagram.android");
        }
    }

    private void confirmDelete(String path){
        try {
            // Any earlier confirmation is closed first, so only one delete dialog is tracked at a
            // time.
            dismissDeleteDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);

            // Deletion waits for the positive button; the lambda captures the path being
            // confirmed.
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> deleteImage(path, dialog, which));

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                if(dialog!=null){
                    try {
                        dialog.dismiss();
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                }
            });

            deleteDialog = builder.create();
            deleteDialog.show();

            // AlertDialog buttons exist only after show(), so the colouring has to come after it.
            Button posBtn = deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posBtn.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.bg_theme_system));

            Button negBtn = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negBtn.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.txt_light_gray));

        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog, deletes the file if it still exists and reloads the whole list; if the
     * file is already gone, nothing is reloaded.
     */
    private void deleteImage(String path, DialogInterface dialog, int which){
        try {
            if(dialog!=null){
                dialog.dismiss();
            }

            if (AppUtils.fileExists(path)) {
                File file = new File(path);
                AppUtils.deleteDownloadedFile(Objects.requireNonNull(getActivity()), file);
                TaskRunner.execute(new LoadAlbumsTask());
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Does nothing when no dialog is held; otherwise the dialog is closed and the field set back
     * to null.
     */
    private void dismissDeleteDialog(){
        try {
            if(deleteDialog!=null){
                if(deleteDialog.isShowing()){
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * A non-empty list hides the empty text and fills the adapter; an empty list is still pushed
     * to the adapter so old rows go away, then the empty text shows. For example, deleting the
     * last photo makes the reload return size 0, so the list empties and the empty text appears. A
     * null list leaves the adapter as it was.
     */
    private void setAlbumData(ArrayList<String> albumItems) {
        if ((albumItems != null) && (albumItems.size() > 0)) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }

            albumAdapter.setItems(albumItems);

        } else {
            if (albumItems != null) {
                albumAdapter.setItems(albumItems);
            }
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * The path comes from the tapped view's tag, not from the list position, and the view id
     * chooses the action.
     */
    private void onItemClick(int position, View view){
        String path = (String) view.getTag();
        // Views without a path tag are ignored.
        if(path==null||path.length()==0){
            return;
        }

        // The file is checked again on each tap because it may have been removed after the list
        // was loaded.
        if (AppUtils.fileExists(path)) {

            if (view.getId() == R.id.img_share) {
                shareImage(path);

            } else if (view.getId() == R.id.img_share_whatup) {
                shareToWhatsapp(path);

            } else if (view.getId() == R.id.img_share_instagram) {
                shareToInstagram(path);

            } else if (view.getId() == R.id.img_download) {
                confirmDelete(path);

            } else if (view.getId() == R.id.img_setimageas) {
                setAsWallpaper(path);
            } else if (view.getId() == R.id.lay_my_ideas) {
                if(Objects.requireNonNull(getActivity()) instanceof AlbumActivity){
                    ((AlbumActivity) Objects.requireNonNull(getActivity())).openAlbumDetails(path);
                }
            }

        } else {
            toaster.showToast(Objects.requireNonNull(getActivity()), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public static String getFragmentTag() {
        return "AlbumListFragment";
    }
}
