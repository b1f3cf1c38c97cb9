/*
 * Shows a vertical list of idea images for one category, or the favourites when the category id is
 * "-999", and pages more of them in from the server as the user scrolls. LoadImagesTask first
 * fills the shared imageDataList from FavouritesStore. Later pages go loadMoreIdeas →
 * ResponseHandler → FetchCategoryTask, which saves each image, appends it and decides through the
 * canLoadMore flag whether scrolling may request again. Each change to the list is copied into
 * MyApplication and read back, and refreshList pushes it to the adapter. Item clicks fetch the
 * image with the image loader, write it with SaveImageTask, and then handleDownloadedImage picks
 * the follow-up action by share_type.
 */
package com.syteria.name.photo.editor.ideas;

import static com.syteria.name.photo.editor.util.Logger.logException;
import static com.syteria.name.photo.editor.util.Logger.logWarning;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.IdeasAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.ShareUtils;
import com.syteria.name.photo.editor.util.VisibleItemFinder;
import com.hd.fashion.IdeasActivity;
import com.hd.fashion.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * imageDataList is appended from doInBackground of LoadImagesTask and FetchCategoryTask, and
 * handed to the adapter from onPostExecute and click handling on the main thread. progressDialog
 * and canLoadMore are also shared by every task and callback in this class.
 */
public class IdeasListFragment extends Fragment {
    private final String TAG = IdeasListFragment.class.getSimpleName();
    /**
     * Both ids are fixed in onCreate and used in three places: as the request parameter in
     * loadMoreIdeas, as the lookup keys in LoadImagesTask, and as the keys under which
     * FetchCategoryTask saves fetched images.
     */
    private String categoryId;
    private String parentId;
    /**
     * Replaced on every page request. The previous instance is kept only so that its requests can
     * be cancelled before the next one starts.
     */
    private AsyncHttpClient httpClient;
    private RecyclerView recyclerView;
    private IdeasAdapter adapter;
    /**
     * Final and never reassigned, only cleared and refilled. The adapter, the MyApplication copy
     * and the background tasks all work from this one instance, which is why the tasks append to
     * it rather than build a new list.
     */
    private final ArrayList<ImageData> imageDataList = new ArrayList<>();
    public AppUpdateDialogs dialogHelper = new AppUpdateDialogs();
    private TextView emptyView;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Filled in by ResponseHandler.onSuccess and parsed by FetchCategoryTask, and dropped again in
     * onDestroyView. A body from one request stays here until the next success or failure replaces
     * or nulls it.
     */
    private Type listType;
    private Category categoryResponse;
    private String responseBody;
    /**
     * Created on the first showProgress(true) and kept for the fragment's lifetime, so every
     * loader and save shares one dialog.
     */
    private Dialog progressDialog;
    private FavouritesStore favouritesStore;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            VisibleItemFinder visibleItemFinder = VisibleItemFinder.from(recyclerView);
            // The number of attached child views, used as the window size. Partly visible rows
            // count too, so the window can reach the threshold a row early.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = visibleItemFinder.getItemCount();
            int firstVisibleItemPosition = visibleItemFinder.findFirstVisibleItemPosition();
            // Loads the next page once the visible window comes within five rows of the end. With
            // 40 items, first visible 30 and 6 children on screen, 30 + 6 = 36 >= 35, so a load
            // starts.
            boolean endHasBeenReached = firstVisibleItemPosition + visibleItemCount >= totalItemCount - 5;
            if (endHasBeenReached) {
                // The flag is cleared before every request and set again only after a full page
                // has arrived. Scroll events during a request, or after the last page, therefore
                // start nothing.
                if (canLoadMore()) {
                    loadMoreIdeas();
                }
            }
        }
    };
    /**
     * Starts false, so scrolling triggers no request until LoadImagesTask or FetchCategoryTask has
     * enabled paging.
     */
    private boolean canLoadMore = false;

    /**
     * Toggles the empty message against the list size and hands the whole list to the adapter.
     * Callers that change imageDataList must call this for the screen to follow.
     */
    private void refreshList() {
        if (imageDataList.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        adapter.setImages(imageDataList);
    }

    /**
     * Requests the next page from the server. The offset is the number of rows the adapter already
     * holds, so with 40 rows shown the request asks for items from 40 onward.
     */
    private void loadMoreIdeas() {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // buildIdeasParams receives categoryId, but not parentId, together with the
                // offset.
                RequestParams params = ApiClient.buildIdeasParams(getActivity(), categoryId, String.valueOf(adapter.getItemCount()));
                logWarning(TAG, "params:" + params);
                // Cleared before the request goes out, so the scroll listener cannot queue a
                // second request for the same page while this one runs.
                disableLoadMore();
                if (httpClient != null) {
                    // Cancels any request still running on the old client, so only one page
                    // request is ever handled at a time.
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A fresh client is built for each page, so the request headers are added to it
                // every time before the post.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.addRequestHeaders(getActivity(), httpClient);
                // All outcomes of the request arrive on ResponseHandler. Its onFinish decides
                // whether the body gets parsed.
                httpClient.post(getActivity(), ApiClient.getIdeasListUrl(), params, new ResponseHandler());
            } else {
                // The offline branch does not touch the flag. While it is still true, each further
                // scroll near the end calls this method again and shows the dialog again.
                dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            // An exception after disableLoadMore leaves paging off, and nothing in this method
            // turns it back on.
            logException(e);
        }
    }

    /**
     * Overwrites the local list with whatever MyApplication returns. A failure is only logged, so
     * the list keeps its contents, or stays empty if the failure came after the clear.
     */
    private void loadImagesFromApp(Context context) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(application.getImages());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Empties the local list and the copy kept in MyApplication, so images from an earlier
     * category are not shown. LoadImagesTask then fills the list again.
     */
    private void loadInitialImages() {
        try {
            imageDataList.clear();
            // Clearing first matters: LoadImagesTask appends to the list, so without this step it
            // would add to entries left from before.
            setImagesToApp(getActivity(), imageDataList);
            loadImagesFromApp(getActivity());
            TaskRunner.execute(new LoadImagesTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the adapter is built in onCreateView, because the adapter is constructed
     * with this loader. If getInstance throws, imageLoader stays null and the adapter receives
     * null.
     */
    private void initImageLoader() {
        try {
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        } catch (Exception e) {
            logException(e);
        }
    }

    private boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * Returns a fixed literal, not the class name, so renaming the class does not change it.
     */
    public static String getFragmentName() {
        return "IdeasListFragment";
    }

    /**
     * Each clickable child carries its ImageData as the view tag. A click on a view without one
     * does nothing.
     */
    private void onItemClick(int position, View view) {
        ImageData imageData = (ImageData) view.getTag();
        if (imageData != null) {
            if (view.getId() == R.id.img_share) {
                shareImageToAll(imageData);
            } else if (view.getId() == R.id.img_share_whatup) {
                shareToWhatsApp(imageData);
            } else if (view.getId() == R.id.img_edit_image) {
                String path = ApiClient.getImageUrl(imageData);
                // The edit action passes the remote image URL, not a local file path.
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).returnImagePath(path);
                }
            } else if (view.getId() == R.id.img_download) {
                // Download alone checks storage before fetching. Share and wallpaper make the same
                // check themselves and reuse the existing file.
                if (AppUtils.isPhotoInSdCard(getActivity(), imageData)) {
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_picture_exist_in_memory_card));
                } else {
                    downloadImage(imageData);
                }
            } else if (view.getId() == R.id.img_setimageas) {
                setAsWallpaper(imageData);
            } else if (view.getId() == R.id.lay_my_ideas) {
                // Passes only the row position, so the activity must resolve it against the same
                // order as this list.
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).openImageDetail(position);
                }

            } else if (view.getId() == R.id.img_favourite) {
                // The in-memory flag and the FavouritesStore row are changed together, so the
                // heart icon and the stored favourites stay in step.
                if (favouritesStore.isFavourite(imageData)) {
                    imageData.is_favourite = false;
                    favouritesStore.removeFavourite(imageData);
                } else {
                    imageData.is_favourite = true;
                    favouritesStore.addFavourite(imageData);
                }
                // The same object is written back and the whole list is pushed to the adapter
                // again, so the icon redraws.
                imageDataList.set(position, imageData);
                refreshList();
            }
        }
    }

    /**
     * Callers check first that the photo is not already on storage. share_type 0 lands in the
     * final else of handleDownloadedImage, which shows the "downloaded" toast.
     */
    private void downloadImage(ImageData photo) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            // The queue carries the photo and share_type through the loader and SaveImageTask to
            // handleDownloadedImage, so no other state is needed between the two.
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 0;
            try {
                // The directory is only checked for being non-empty. It is not passed on, because
                // SaveImageTask lets AppUtils.saveBitmap choose the location.
                String path = AppUtils.getPhotoDirectory(getActivity());
                // Nothing is fetched when no photo directory can be resolved.
                if (path != null && path.length() != 0) {
                    loadImageForQueue(queue);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * An image already on storage is used as it is. Otherwise it is downloaded first with
     * share_type 1, and handleDownloadedImage continues with "set_wallpaper".
     */
    private void setAsWallpaper(ImageData photo) {
        // The network check comes before the storage check, so while offline even a photo already
        // on storage is not used.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (AppUtils.isPhotoInSdCard(getActivity(), photo)) {
            String path = AppUtils.findPhotoPath(getActivity(), photo);
            if (path != null && path.length() > 0) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "set_wallpaper");
                }
            }
            return;
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 1;
            try {
                String path = AppUtils.getPhotoDirectory(getActivity());
                if (path != null && path.length() != 0) {
                    loadImageForQueue(queue);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Same flow as setAsWallpaper, but with share_type 2 and an empty target, which leaves the
     * choice of app open.
     */
    private void shareImageToAll(ImageData photo) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (AppUtils.isPhotoInSdCard(getActivity(), photo)) {
            String path = AppUtils.findPhotoPath(getActivity(), photo);
            if (path != null && path.length() > 0) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "");
                }
            }
            return;
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 2;
            try {
                String path = AppUtils.getPhotoDirectory(getActivity());
                if (path != null && path.length() != 0) {
                    loadImageForQueue(queue);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Same flow with share_type 3 and the "com.whatsapp" target.
     */
    private void shareToWhatsApp(ImageData photo) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogHelper.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        if (AppUtils.isPhotoInSdCard(getActivity(), photo)) {
            String path = AppUtils.findPhotoPath(getActivity(), photo);
            if (path != null && path.length() > 0) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "com.whatsapp");
                }
            }
            return;
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 3;
            try {
                String path = AppUtils.getPhotoDirectory(getActivity());
                if (path != null && path.length() != 0) {
                    loadImageForQueue(queue);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Runs after SaveImageTask has written the file. The path is looked up again from the photo
     * rather than taken from the save result. share_type selects the follow-up action: 1
     * wallpaper, 2 any app, 3 WhatsApp, 4 Instagram, 5 return the path, anything else a toast.
     */
    private void handleDownloadedImage(MyQueue queue) {
        // The path comes from findPhotoPath, not from SaveImageTask. The saved file must therefore
        // be findable from the photo alone.
        String path = AppUtils.findPhotoPath(getActivity(), queue.photo);
        // When no path is found, nothing happens at all: no share, no toast.
        if (path != null && path.length() > 0) {
            logWarning("sdcardPath", path);
            File imageFile = new File(path);
            // Only runs on a path that was found, before the share_type action starts.
            AppUtils.scanMediaFile(getActivity(), imageFile);
            if (queue.share_type == 1) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "set_wallpaper");
                }
            } else if (queue.share_type == 2) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "");
                }
            } else if (queue.share_type == 3) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "com.whatsapp");
                }
            } else if (queue.share_type == 4) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).shareImageIfOnline(path, "com.instagram.android");
                }
            } else if (queue.share_type == 5) {
                if (getActivity() instanceof IdeasActivity) {
                    ((IdeasActivity) (getActivity())).returnImagePath(path);
                }
            } else {
                dialogHelper.showToast(getActivity(), getString(R.string.msg_downloaded_successfully));
            }
        }
    }

    /**
     * Stores the list object itself in MyApplication. Failures such as a context whose application
     * is not MyApplication are only logged.
     */
    private void setImagesToApp(Context context, ArrayList<ImageData> images) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setImages(images);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Reads category_id and parent_id from getArguments() when present. If parent_id is absent, parentId
     * falls back to the same stored value as categoryId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("category_id")) {
            categoryId = getArguments().getString("category_id");
        } else {
            // Falls back to the id stored through ShareUtils when the fragment was created without
            // arguments.
            categoryId = ShareUtils.getIdeasCategoryId(getActivity());
        }
        if (getArguments() != null && getArguments().containsKey("parent_id")) {
            parentId = getArguments().getString("parent_id");
        } else {
            parentId = ShareUtils.getIdeasCategoryId(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ideas_list, container, false);
        // Created before loadInitialImages, since LoadImagesTask reads from it on its background
        // thread.
        favouritesStore = new FavouritesStore(getActivity());
        initImageLoader();
        recyclerView = rootView.findViewById(R.id.list_ideas_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new IdeasAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        // Only the RecyclerView's own size is fixed by this, not the number of items, so paging
        // still updates the list.
        recyclerView.setHasFixedSize(true);
        // The adapter reports the row position and the clicked child view. onItemClick takes the
        // image from the view's tag and uses the position only for the detail screen and the
        // favourite write-back.
        adapter.setOnItemClickListener((position, view) -> onItemClick(position, view));
        emptyView = rootView.findViewById(R.id.txt_no_ideas);
        // Hidden until the first refreshList, so the "no data" text does not flash while the first
        // load runs.
        emptyView.setVisibility(View.GONE);
        // The "-999" id takes the favourites path throughout this class, so the empty message is
        // worded for favourites.
        if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
            emptyView.setText(getString(R.string.no_favourite_data));
        } else {
            emptyView.setText(getString(R.string.no_data_found));
        }
        // Last on purpose: the task's onPostExecute uses adapter, emptyView and recyclerView,
        // which are all assigned above.
        loadInitialImages();
        return rootView;
    }

    /**
     * Drops parsed data and list references and detaches the adapter before calling super.onDestroyView().
     */
    @Override
    public void onDestroyView() {
        try {
            responseBody = null;
            listType = null;
            categoryResponse = null;
            imageDataList.clear();
            // Clearing the list first and then the adapter leaves no rows pointing at the dropped
            // data. The try block means a failure here, such as adapter being null, is only
            // printed and super.onDestroyView() still runs.
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * One dialog is created lazily and reused by every loader. It is not cancelable, so the user
     * cannot dismiss it while a load or save runs. Each branch catches its own errors.
     */
    private void showProgress(final boolean isShow) {
        try {
            if (isShow) {
                try {
                    // Built only once. Later calls with true only show the existing dialog again.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The message is set once at creation to the loading text and is not
                            // changed afterwards.
                            TextView txtMessage = window.findViewById(R.id.txt_message);
                            txtMessage.setText(getString(R.string.loading));
                            ProgressBar progress = window.findViewById(R.id.custom_progress);
                            progress.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    // Several tasks call showProgress(true) in turn, so the dialog is shown only
                    // if it is not already on screen.
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } catch (Exception e) {
                    logException(e);
                }
            } else {
                try {
                    // A hide before any show does nothing, because the dialog may not exist yet.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void enableLoadMore() {
        canLoadMore = true;
    }

    private void disableLoadMore() {
        canLoadMore = false;
    }

    /**
     * On a successful load the progress dialog stays up until SaveImageTask's onPostExecute hides
     * it. Failure, cancel and a null bitmap hide it here.
     */
    private void loadImageForQueue(final MyQueue queue) {
        // The same URL builder serves the edit action in onItemClick, so the saved file and the
        // edited image come from the same address.
        final String url_path = ApiClient.getImageUrl(queue.photo);
        logWarning(TAG, "url_path:" + url_path);
        // Both cached copies of the URL are removed first, so the loader fetches the image again
        // instead of reusing a cached bitmap.
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        // No target view is given, so the bitmap arrives only through this listener, and the view
        // argument of every callback is unused.
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
                dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    TaskRunner.execute(new SaveImageTask(queue, loadedImage));
                } else {
                    showProgress(false);
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }

    /**
     * Fills the list from FavouritesStore, then decides whether to page from the network. It
     * returns true to allow paging and false for favourites or on error.
     */
    private class LoadImagesTask extends BackgroundTask<Void, Void, Boolean> {
        LoadImagesTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the dialog with ResponseHandler and FetchCategoryTask. When no local data
            // exists, the dialog is hidden in onPostExecute and shown again by onStart of the
            // request that follows.
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Stays true for a category and becomes false only for favourites, so a category
                // with stored images may page, while favourites never request from the server.
                boolean result = true;
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    // Favourites come from the store as they are. Category images below get their
                    // is_favourite flag set one by one against the store.
                    imageDataList.addAll(favouritesStore.getFavourites());
                } else {
                    // Reads images saved earlier by FetchCategoryTask under this categoryId and
                    // parentId pair.
                    imageDataList.addAll(favouritesStore.getImagesByCategory(categoryId, parentId));
                    if (imageDataList.size() > 0) {
                        for (int i = 0; i < imageDataList.size(); i++) {
                            imageDataList.get(i).is_favourite = favouritesStore.isFavourite(imageDataList.get(i));
                        }
                    }
                }
                // Copies the list into MyApplication and reads it straight back, so the local list
                // and the shared copy hold the same entries.
                setImagesToApp(getActivity(), imageDataList);
                loadImagesFromApp(getActivity());
                logWarning(TAG, "ideasListImageData size:" + imageDataList.size());
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    result = false;
                }
                return result;
            } catch (Exception e) {
                logException(e);
            }
            // Reached only after an exception. false then disables paging for a category that had
            // stored images; with none stored, onPostExecute still calls loadMoreIdeas.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            try {
                // For favourites, refreshList runs even when the list is empty, and that shows the
                // favourites-worded empty message.
                if (categoryId != null && categoryId.equalsIgnoreCase("-999")) {
                    refreshList();
                    disableLoadMore();
                } else {
                    if (imageDataList.size() > 0) {
                        refreshList();
                        // Deferred with post so the paging flag changes only after the refreshed
                        // list has been handed to the RecyclerView.
                        recyclerView.post(() -> handleResult(result));
                    } else {
                        // With nothing stored locally for this category, the first page is fetched
                        // from the server straight away.
                        loadMoreIdeas();
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }

        private void handleResult(Boolean result) {
            if (!result) {
                disableLoadMore();
            } else {
                enableLoadMore();
            }
        }
    }

    /**
     * The body is kept in onSuccess and parsed in onFinish, which relies on
     * AsyncHttpResponseHandler calling onSuccess or onFailure before onFinish.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            // onStart can run while the dialog is already up from LoadImagesTask. showProgress
            // only shows it when it is not on screen.
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // loadMoreIdeas cleared the flag before posting, so the usual path here parses the
            // response. The progress dialog stays up until FetchCategoryTask finishes.
            if (!canLoadMore()) {
                // After a failure, responseBody is null, so this task returns false and keeps
                // paging off. The user then cannot page further until the fragment loads again.
                TaskRunner.execute(new FetchCategoryTask());
            } else {
                showProgress(false);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The charset name comes from a string resource. A bad name throws, is logged, and
                // leaves the earlier body in place.
                IdeasListFragment.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
                if (IdeasListFragment.this.responseBody.length() > 0) {
                    logWarning(TAG, "getIdeasListData response:" + IdeasListFragment.this.responseBody);
                }
            } catch (Exception e) {
                logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Logs the error message. The body in the failure response is ignored.
                logWarning(TAG, "error:" + error.getMessage());
                // A failed request drops any earlier body, so the parse in onFinish adds nothing.
                IdeasListFragment.this.responseBody = null;
                showProgress(false);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Parses the stored response body. It returns true only when another page should be requested.
     */
    private class FetchCategoryTask extends BackgroundTask<Void, Void, Boolean> {
        FetchCategoryTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is already up from onStart, so this call only keeps it shown.
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    logWarning(TAG, "response:" + responseBody);
                    // A Category object, not a list, is parsed from the body. Its imageData field
                    // holds the page.
                    listType = new TypeToken<Category>() {
                    }.getType();
                    // Malformed JSON throws inside the try, is logged, and ends at return false,
                    // which stops paging.
                    categoryResponse = new Gson().fromJson(responseBody, listType);
                    // statuscode 0 ends paging. Any status other than 1, or a missing or empty
                    // imageData list, falls through to the final return false and also ends
                    // paging.
                    if (categoryResponse != null && categoryResponse.statuscode == 0) {
                        return false;
                    } else if (categoryResponse != null && categoryResponse.statuscode == 1 && categoryResponse.imageData != null && !categoryResponse.imageData.isEmpty()) {
                        for (int j = 0; j < categoryResponse.imageData.size(); j++) {
                            // Each fetched image is saved under categoryId and parentId, so
                            // LoadImagesTask can show it next time without a request.
                            favouritesStore.saveImage(categoryResponse.imageData.get(j), categoryId, parentId);
                            categoryResponse.imageData.get(j).is_favourite = favouritesStore.isFavourite(categoryResponse.imageData.get(j));
                            // Appended at the end, so the next request's offset,
                            // adapter.getItemCount(), continues right after these rows.
                            imageDataList.add(categoryResponse.imageData.get(j));
                        }
                        setImagesToApp(getActivity(), imageDataList);
                        loadImagesFromApp(getActivity());
                        // The server sends at most 20 items per page. A full page of 20 allows
                        // another load, while 13 items means this was the last page.
                        return categoryResponse.imageData.size() >= 20;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                logException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            logWarning(TAG, "result:" + result);
            // Runs whatever the result is, so the empty message and the adapter match the list
            // even when paging stops.
            refreshList();
            // Posted for the same reason as in LoadImagesTask: the flag follows the list refresh.
            recyclerView.post(() -> handleResult(result));
        }

        private void handleResult(Boolean result) {
            if (!result) {
                disableLoadMore();
            } else {
                enableLoadMore();
            }
        }
    }

    /**
     * Writes the downloaded bitmap to storage off the main thread, then on the main thread hides
     * the progress dialog and passes a confirmed file to handleDownloadedImage. The queue object
     * links this save back to the requested action.
     */
    private class SaveImageTask extends BackgroundTask<String, Void, String> {
        private final MyQueue queue;
        private final Bitmap bitmap;

        SaveImageTask(MyQueue queue, Bitmap bitmap) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sdcardPath = null;
            try {
                // The file name is built from the photo id and name, so saving the same photo
                // again reuses the same name.
                String name = "Name Photo Editor_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        // The bitmap is saved as JPEG at quality 100. A null result or a thrown
                        // error leaves sdcardPath null, and onPostExecute shows the failure toast.
                        sdcardPath = AppUtils.saveBitmap(getActivity(), bitmap, name, 100, "jpg");
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
            // Null when the bitmap was null, when saveBitmap returned null, or when it threw.
            return sdcardPath;
        }

        @Override
        protected void onPostExecute(String sdcardPath) {
            super.onPostExecute(sdcardPath);
            try {
                showProgress(false);
                // An empty string counts as a failure, the same as null.
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    logWarning(TAG, "Wallpaper has been download successfully.");
                    File imageFile = new File(sdcardPath);
                    // A path was returned but no file exists there. The leftover entry is removed
                    // and the user is told that no image was found.
                    if (imageFile.exists()) {
                        handleDownloadedImage(queue);
                    } else {
                        AppUtils.deleteDownloadedFile(getActivity(), imageFile);
                        dialogHelper.showToast(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    dialogHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                // Any error in the follow-up action, including one from handleDownloadedImage,
                // ends here, so the user sees the save-failed toast even if the file was written.
                dialogHelper.showToast(getActivity(), getString(R.string.msg_failed_to_save_image));
                logException(e);
            }
        }
    }
}
