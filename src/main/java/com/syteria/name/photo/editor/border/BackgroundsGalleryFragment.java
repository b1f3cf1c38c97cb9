/*
 * Shows a horizontal row of background categories and a vertical list of background images, and
 * hands the chosen image path back to the hosting MainActivity. Categories are parsed in
 * onCreateView from the JSON kept under the "meta_data" preference, and the first category loads
 * right away. LoadCategoryTask reads a category's stored paths from FavouritesStore off the main
 * thread. If none are stored and the view still exists, loadBackgrounds posts a request,
 * ShayariResponseHandler keeps the body in responseJson, and its onFinish starts
 * LoadBackgroundsTask to parse, store and show the paths. responseJson and the progress dialog are
 * shared by every step.
 */
package com.syteria.name.photo.editor.border;

import android.app.Dialog;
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

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariBackgroundCategoryData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.adapter.ShayariBackgroundAdapter;
import com.syteria.name.photo.editor.adapter.ShayariBackgroundCategoryAdapter;
import com.syteria.name.photo.editor.api.ApiClient;
import com.syteria.name.photo.editor.dialog.AppUpdateDialogs;
import com.syteria.name.photo.editor.drawable.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.database.FavouritesStore;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.hd.fashion.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class BackgroundsGalleryFragment extends Fragment {
	private final String TAG = BackgroundsGalleryFragment.class.getSimpleName();

	/**
	 * Set from the "image_path" argument in onCreate; for category 0 it is put first in the list
	 * whenever that list has other items.
	 */
	private String imagePath;

	/**
	 * Holds the metadata JSON after loadMetaData, then the body of each network response; onStart
	 * resets it to "" before every request.
	 */
	private String responseJson;
	/**
	 * Reassigned before each parse, to the metadata type in loadMetaData and to a list of strings
	 * in LoadBackgroundsTask.
	 */
	private Type responseType;
	private MetaDataCategory metaData;
	/**
	 * Replaced for every request in loadBackgrounds; requests still pending on the previous client
	 * are cancelled first.
	 */
	private AsyncHttpClient httpClient;

	public AppUpdateDialogs alertHelper = new AppUpdateDialogs();
	private FavouritesStore backgroundStore;
	private ImageLoader imageLoader;

	private RecyclerView categoryRecycler;
	private ShayariBackgroundCategoryAdapter categoryAdapter;
	private RecyclerView backgroundsRecycler;
	private ShayariBackgroundAdapter backgroundAdapter;

	/**
	 * Reused for every category. Only the main thread changes it: each task fills a list of its
	 * own and puts it here in onPostExecute.
	 */
	private final ArrayList<String> loadedBackgrounds = new ArrayList<>();
	/**
	 * Filled by loadMetaData and cleared in onDestroyView, so a recreated view does not get
	 * duplicate categories.
	 */
	private final ArrayList<ShayariBackgroundCategoryData> categories = new ArrayList<>();


	/**
	 * Created lazily by the first showProgress(true) and reused afterwards; hiding it keeps the
	 * object.
	 */
	private Dialog progressDialog;

	/**
	 * Null items from the category adapter are ignored.
	 */
	private void onCategoryClicked(int categoryPosition, ShayariBackgroundCategoryData category) {
		if (category != null) {
			loadCategory(categoryPosition, category);
		}
	}

	private void onBackgroundSelected(String imagePath) {
		if (imagePath != null && imagePath.length() != 0) {
			if (imagePath.startsWith("file:///")) imagePath = imagePath.replaceFirst("file:///", "");
			Logger.logWarning(TAG, "shayari_gallery_path::" + imagePath);
			// Only a MainActivity host receives the path; the fragment then closes through
			// onBackPressed. With any other host the click does nothing.
			if (Objects.requireNonNull(getActivity()) instanceof MainActivity) {
				((MainActivity) Objects.requireNonNull(getActivity())).onImagePathSelected(imagePath);
				Objects.requireNonNull(getActivity()).onBackPressed();
			}
		}
	}

	/**
	 * Asks MainActivity to open the device gallery, then closes this fragment.
	 */
	private void onAddPhotoClicked(View view) {
		if (Objects.requireNonNull(getActivity()) instanceof MainActivity) {
			((MainActivity) Objects.requireNonNull(getActivity())).openGallery();
			Objects.requireNonNull(getActivity()).onBackPressed();
		}
	}

	private void onCancelClicked(View view) {
		Objects.requireNonNull(getActivity()).onBackPressed();
	}


	/**
	 * Fills its own storedBackgrounds list on the worker thread and copies it into
	 * loadedBackgrounds on the main thread, so the shared list is never touched off the main
	 * thread.
	 */
	private class LoadCategoryTask extends BackgroundTask<Void, Void, ShayariBackgroundCategoryData> {

		ShayariBackgroundCategoryData category;
		int position;
		final ArrayList<String> storedBackgrounds = new ArrayList<>();

		LoadCategoryTask(int index, ShayariBackgroundCategoryData category) {
			super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
			this.category = category;
			this.position = index;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected ShayariBackgroundCategoryData doInBackground(Void... voids) {
			try {
				// A failing store read is only logged and leaves storedBackgrounds empty, which
				// sends the category to the network branch below.
				storedBackgrounds.addAll(backgroundStore.getBackgrounds(category.category_id));
			} catch (Exception error) {
				Logger.logException(error);
			}
			return category;
		}


		@Override
		protected void onPostExecute(ShayariBackgroundCategoryData result) {
			super.onPostExecute(result);
			showProgress(false);
			loadedBackgrounds.clear();
			loadedBackgrounds.addAll(storedBackgrounds);
			if (loadedBackgrounds.size() > 0) {
				if ((position == 0) && imagePath != null && imagePath.length() != 0) {
					loadedBackgrounds.add(0, imagePath);
				}
				backgroundAdapter.setItems(loadedBackgrounds);
			}
			else if (getView() != null) {
				// The network results get stored, so the next visit to this category loads
				// locally. Nothing is fetched once the view is gone.
				loadBackgrounds(position,result);
			}
		}

	}



	/**
	 * LoadCategoryTask's onPostExecute replaces the list with the category's stored images.
	 */
	private  void loadCategory(int index,ShayariBackgroundCategoryData category){
		try {
			// Emptied before the task starts; an error while scheduling is only printed.
			loadedBackgrounds.clear();
			TaskRunner.execute(new LoadCategoryTask(index,category));
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	private void loadMetaData() {
		// The empty default skips parsing, which leaves categories empty, and onCreateView then
		// closes the fragment.
		responseJson = AppUtils.getStringPref(Objects.requireNonNull(getActivity()), "meta_data", "");
		if (responseJson != null && responseJson.length() > 0) {
			Logger.logWarning(TAG, "response:" + responseJson);
			responseType = new TypeToken<MetaDataCategory>() {}.getType();
			metaData = new Gson().fromJson(responseJson, responseType);
			// A null object or a missing or empty category list adds nothing.
			if (metaData != null && metaData.shayariBackgroundCategoryDataArrayList != null && !metaData.shayariBackgroundCategoryDataArrayList.isEmpty()) {
				Logger.logWarning(TAG, "shayariBackgroundCategoryDataArrayList:" + metaData.shayariBackgroundCategoryDataArrayList.size());
				// Appends to the list rather than replacing it, which relies on onDestroyView
				// clearing it between views.
				categories.addAll(metaData.shayariBackgroundCategoryDataArrayList);
			}
		}
	}



	/**
	 * Parses responseJson as a JSON array of image paths, stores each one under the category id,
	 * then shows them the same way LoadCategoryTask does.
	 */
	private class LoadBackgroundsTask extends BackgroundTask<Void, Void, Void> {
		ShayariBackgroundCategoryData category;
		int position;
		final ArrayList<String> downloadedBackgrounds = new ArrayList<>();

		LoadBackgroundsTask(int index, ShayariBackgroundCategoryData category) {
			super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
			this.category = category;
			this.position = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// After a failed request responseJson is still the "" set in onStart, so nothing
				// is parsed and the list stays as it was.
				if (responseJson != null && responseJson.length() > 0) {
					Logger.logWarning(TAG, "response:" + responseJson);
					responseType = new TypeToken<ArrayList<String>>() {}.getType();
					ArrayList<String> shayariBackgroundArrayList = new Gson().fromJson(responseJson, responseType);
					if (shayariBackgroundArrayList != null && !shayariBackgroundArrayList.isEmpty()) {
						Logger.logWarning(TAG, "shayariBackgroundArrayList:" + shayariBackgroundArrayList.size());
						// onPostExecute replaces the list only when the parse yields items, so an
						// empty or unparsable response leaves the list as it was.
						int size = shayariBackgroundArrayList.size();
						for (int i = 0; i < size; i++) {
							// Each path is stored before it is added, so if an exception stops the
							// loop, the paths already handled stay both stored and listed.
							backgroundStore.insertBackground(category.category_id, shayariBackgroundArrayList.get(i));
							downloadedBackgrounds.add(shayariBackgroundArrayList.get(i));
						}
					}
				}
			} catch (Exception error) {
				Logger.logException(error);
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgress(false);
			if (downloadedBackgrounds.size() > 0) {
				loadedBackgrounds.clear();
				loadedBackgrounds.addAll(downloadedBackgrounds);
				if ((position == 0) && imagePath != null && imagePath.length() != 0) {
					loadedBackgrounds.add(0, imagePath);
				}
				backgroundAdapter.setItems(loadedBackgrounds);
			}
		}

	}
	/**
	 * Requests the image list for one category. The request parameter is dir_path followed by
	 * category_id when dir_path is set, for example "bg/" and "12" give "bg/12", and is
	 * category_id alone otherwise. With no network a settings dialog is shown and nothing is
	 * requested.
	 */
	private void loadBackgrounds(int index,ShayariBackgroundCategoryData category) {
		if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
			try {
				String param;
				if (category.dir_path != null && category.dir_path.length() != 0) {
					param = category.dir_path + category.category_id;
				}else{
					param = category.category_id;
				}
				RequestParams params = ApiClient.buildParams(param);
				Logger.logWarning(TAG, "DirectoriesList Urls:" + ApiClient.getDirectoriesUrl());
				Logger.logWarning(TAG, "DirectoriesList Params:" + params.toString());
				if (httpClient != null) {
					httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
				}
				// A new client with plain HTTP on port 80 and HTTPS on port 443, given the app's
				// request headers before posting.
				httpClient = new AsyncHttpClient(false, 80, 443);
				AppUtils.addRequestHeaders(Objects.requireNonNull(getActivity()), httpClient);
				httpClient.post(Objects.requireNonNull(getActivity()), ApiClient.getDirectoriesUrl(), params, new ShayariResponseHandler(index,category));
			} catch (Exception error) {
				Logger.logException(error);
			}
		} else {
			alertHelper.showSettingsDialog(Objects.requireNonNull(getActivity()),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
		}
	}
	/**
	 * Carries the category and its position from loadBackgrounds to LoadBackgroundsTask.
	 */
	private class ShayariResponseHandler extends AsyncHttpResponseHandler {

		ShayariBackgroundCategoryData category;
		int position;

		ShayariResponseHandler(int index, ShayariBackgroundCategoryData category) {
			this.category = category;
			this.position = index;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				Logger.logWarning(TAG, "error:" + error.getMessage());
				showProgress(false);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			TaskRunner.execute(new LoadBackgroundsTask(position,category));
		}

		@Override
		public void onStart() {
			super.onStart();
			// Cleared so that a failed request cannot leave the earlier metadata JSON to be parsed
			// as an image list.
			responseJson = "";
			showProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// Decodes the body with the charset named by the lbl_utf8 string resource; a
				// decoding error is logged and leaves responseJson as "".
				responseJson = new String(responseBody, getString(R.string.lbl_utf8));
				if (responseJson.length() > 0) {
					Logger.logWarning(TAG, "ShayariBackgroundResponceHandler response:" + responseJson);
				}
			} catch (Exception error) {
				Logger.logException(error);
			}
		}
	}

	/**
	 * Shows the shared progress dialog for true and hides it for false, building it only on first
	 * use. Any error is logged rather than thrown, so the tasks and handler that call it keep
	 * running.
	 */
	private void showProgress(boolean status) {
		try {
			if (status) {
				if (progressDialog == null) {
					progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);
					Window window = progressDialog.getWindow();
					if (window != null) {
						window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						TextView textView = window.findViewById(R.id.txt_message);
						textView.setText(getString(R.string.loading));
						ProgressBar progressBar = window.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

			} else {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog.hide();
				}

			}
		} catch (Exception error) {
			try {
				Logger.logException(error);
			} catch (Exception error2) {
				Logger.logException(error2);
			}
		}
	}

	/**
	 * Takes the ImageLoader singleton for the background adapter; on error imageLoader stays null.
	 */
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception error) {
			Logger.logException(error);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("image_path")) {
			imagePath = getArguments().getString("image_path");
			if (imagePath != null
					&& !imagePath.startsWith("https://") && !imagePath.startsWith("http://")) {
				imagePath = "file:///" + imagePath;
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The store and the categories must be ready before the adapters are wired up, and the
		// first category is loaded only after both lists exist. With one category the category row
		// is hidden; with none the fragment closes itself.
		View view = inflater.inflate(R.layout.fragment_backgrounds_gallery, container, false);
		backgroundStore = new FavouritesStore(Objects.requireNonNull(getActivity()));
		initImageLoader();
		loadMetaData();
		categoryRecycler = view.findViewById(R.id.list_shayari_background_category);
		categoryRecycler.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()),
				RecyclerView.HORIZONTAL, false));

		categoryRecycler.setItemAnimator(new DefaultItemAnimator());
		categoryAdapter = new ShayariBackgroundCategoryAdapter(Objects.requireNonNull(getActivity()));
		categoryRecycler.setAdapter(categoryAdapter);
		categoryAdapter.setItems(categories);
		categoryRecycler.setHasFixedSize(true);
		categoryAdapter.setOnCategoryClickListener((position, item) -> {
			onCategoryClicked(position, item);
		});
		backgroundsRecycler = view.findViewById(R.id.list_shayari_background);
		backgroundsRecycler.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()),
				RecyclerView.VERTICAL, false));
		backgroundsRecycler.setItemAnimator(new DefaultItemAnimator());
		backgroundAdapter = new ShayariBackgroundAdapter(imageLoader);
		backgroundsRecycler.setAdapter(backgroundAdapter);
		// optimize
		backgroundsRecycler.setHasFixedSize(true);
		backgroundAdapter.setOnItemClickListener(backgroundItem -> {
			onBackgroundSelected(backgroundItem);
		});
		view.findViewById(R.id.img_add_photo).setOnClickListener((v) -> {
			onAddPhotoClicked(v);
		});
		view.findViewById(R.id.img_cancel).setOnClickListener((v) -> {
			onCancelClicked(v);
		});
		if (categories.size() != 0) {
			if (categories.size() == 1) {
				categoryRecycler.setVisibility(View.GONE);
			} else {
				categoryRecycler.setVisibility(View.VISIBLE);
			}
			loadCategory(0,categories.get(0));
		} else {
			// Posted rather than called directly, so the fragment is popped only after view
			// creation has finished.
			view.post(Objects.requireNonNull(getActivity())::onBackPressed);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending request, closes the progress dialog, drops parsed data and detaches the
		// adapters. Errors are only printed, so super.onDestroyView() is still reached.
		try {
			if (httpClient != null) {
				httpClient.cancelRequests(getActivity(), true);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			responseJson = null;
			responseType = null;
			metaData = null;
			loadedBackgrounds.clear();
			backgroundAdapter.clear();
			backgroundsRecycler.removeAllViewsInLayout();
			backgroundsRecycler.setAdapter(null);
			categories.clear();
			categoryAdapter.clear();
			categoryRecycler.removeAllViewsInLayout();
			categoryRecycler.setAdapter(null);
		} catch (Exception error) {
			error.printStackTrace();
		}
		super.onDestroyView();
	}


	/**
	 * Fixed tag string for this fragment.
	 */
	public static String getFragmentTag() {
		return "BackgroundsGalleryFragment";
	}
}
