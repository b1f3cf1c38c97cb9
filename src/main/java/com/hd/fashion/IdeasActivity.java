/*
 * Hosts a stack of fragments for browsing idea images and returns a picked image path to the
 * caller. It starts at a detail view when launched from a notification, or otherwise at a category
 * or list view chosen from cached meta data. Navigation methods called from the fragments register
 * each step with AdHelper before swapping fragments. Sharing first checks the network, then scans
 * the image with MediaScannerConnection. In the scan callback it builds a URI and sends a share or
 * wallpaper intent on the UI thread. Returning a result and sharing are handed to processDirectAd
 * as callbacks rather than run directly.
 */
package com.hd.fashion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.ideas.IdeasDetailFragment;
import com.syteria.name.photo.editor.ideas.IdeasMainCategoryFragment;
import com.syteria.name.photo.editor.ideas.IdeasSubCategoryFragment;
import com.syteria.name.photo.editor.ideas.IdeasListFragment;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasActivity extends LocalBaseActivity
{
	/**
	 * True when the launch intent carries notify_open. It changes the starting fragment and makes
	 * back go to SplashActivity.
	 */
	private boolean openedFromNotification = false;
	/**
	 * Raw image_data extra, passed to IdeasDetailFragment only in the notification case.
	 */
	private String imageData;
	private final String tag = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ideas);

		setActivity(this);


		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		if (getIntent() != null && getIntent().getExtras() != null)
			if (getIntent().getExtras().containsKey("image_data"))
			{
				imageData = getIntent().getExtras().getString("image_data");
				Logger.logWarning(tag, "Image Details::" + imageData);
			}

		if (getIntent() != null && getIntent().getExtras() != null)
			if (getIntent().getExtras().containsKey("notify_open"))
			{
				String notifyKey = getIntent().getExtras().getString("notify_open");
				Logger.logWarning(tag, "notify_open::" + notifyKey);
				openedFromNotification = true;
				trackAdStatus("notify_open", "Image Details");
			}

		Logger.logWarning(tag, "is_from_notification::" + openedFromNotification);

		// On recreation the restored fragment is popped and removed, so the fragment added below
		// is the only one in the container.
		if (savedInstanceState != null)
		{
			getSupportFragmentManager().popBackStackImmediate();

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment != null)
			{
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(fragment);
				ft.commitAllowingStateLoss();
			}
		}

		// The detail view needs both conditions; a notification launch without image_data takes
		// the meta data route instead.
		if (openedFromNotification && imageData != null)
		{
			Fragment fragment = new IdeasDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("image_data", imageData);
			bundle.putString("notify_open", "notify_open");
			fragment.setArguments(bundle);
			showFragment(fragment, IdeasDetailFragment.getFragmentName());
		}
		else
		{
			// Meta data cached under the meta_data preference decides which screen opens first.
			String metaDataJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
			Type type = new TypeToken<MetaDataCategory>()
			{
			}.getType();

			// parse the cached meta data json
			MetaDataCategory metaDataCategory = new Gson().fromJson(metaDataJson, type);

			// A missing cache or one with no idea categories falls back to IdeasListFragment.
			if (metaDataCategory != null &&
				metaDataCategory.ideasCategoryDataArrayList != null &&
				!metaDataCategory.ideasCategoryDataArrayList.isEmpty())
				showFragment(new IdeasMainCategoryFragment(), IdeasMainCategoryFragment.getFragmentName());
			else
				showFragment(new IdeasListFragment(), IdeasListFragment.getFragmentName());
		}

		// Ads are processed after the first fragment is requested. checkProcessAd gets true here
		// and false after each later navigation.
		processBannerAd();
		checkProcessAd(true);
	}

	/**
	 * Every call replaces the container's fragment and adds a back stack entry named by the tag,
	 * including for the first screen, so each back press pops one screen. Exceptions, such as
	 * committing after the state has been saved, are only printed.
	 */
	public void showFragment(Fragment fragment, String tag)
	{
		try
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// Set custom animations for each fragment transaction
			ft.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);

			ft.addToBackStack(tag);
			ft.replace(R.id.fragment_container, fragment, tag);

			// Start the animated transition.
			ft.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * From a notification, back starts SplashActivity with clear-top and single-top flags and
	 * finishes this activity. Otherwise the first super call pops one back stack entry. If that
	 * leaves none, the first screen was just popped and the container is empty, so a second call
	 * closes the activity.
	 */
	@Override
	public void onBackPressed()
	{

		if (openedFromNotification)
		{
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 9824);
			finish();
		}
		else
		{
			super.onBackPressed();
			int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
			if (backStackEntryCount == 0)
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * The result is delivered only through the callback given to processDirectAd, with 2 as its
	 * second argument.
	 */
	public void returnImagePath(String imagePath)
	{
		processDirectAd(() -> finishWithImagePath(imagePath), 2);

	}

	/**
	 * Puts the same path under both image_path and crop_path, so callers reading either key get
	 * it.
	 */
	private void finishWithImagePath(String imagePath)
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("image_path", imagePath);
		resultIntent.putExtra("crop_path", imagePath);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Passes only the position index, while the notification path passes image_data instead.
	 */
	public void openImageDetail(int position)
	{

		// Each navigation counts toward the next interstitial.
		AdHelper.registerNavigation(getActivity());
		checkProcessAd(false);

		Fragment fragment = new IdeasDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("image_position", position);
		fragment.setArguments(bundle);
		showFragment(fragment, IdeasDetailFragment.getFragmentName());

	}

	/**
	 * Opens IdeasListFragment with parent_id and category_id arguments. The list shown at start
	 * gets no arguments.
	 */
	public void openSubCategory(String parentId, String subCategoryId)
	{
		AdHelper.registerNavigation(getActivity());
		checkProcessAd(false);

		Fragment fragment = new IdeasListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("parent_id", parentId);
		bundle.putString("category_id", subCategoryId);
		fragment.setArguments(bundle);
		showFragment(fragment, IdeasListFragment.getFragmentName());
	}


	/**
	 * Opens IdeasSubCategoryFragment for one parent category; its selections come back through
	 * openSubCategory.
	 */
	public void openCategory(String parentId)
	{
		AdHelper.registerNavigation(getActivity());
		checkProcessAd(false);

		Fragment fragment = new IdeasSubCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("parent_id", parentId);
		fragment.setArguments(bundle);
		showFragment(fragment, IdeasSubCategoryFragment.getFragmentName());
	}


	/**
	 * Share, view and wallpaper intents are all started with requestCodeSmall, so returning from
	 * any of them runs the ad check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConstants.requestCodeSmall)
		{
			checkProcessAd(false);
		}
	}

	private void shareImage(String picPath, String shareOption, Uri picUri)
	{
		// ext is the text after the last dot, e.g. /x/pic.jpeg gives jpeg and the MIME type
		// image/jpeg.
		String ext = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");

		Logger.logWarning(tag, "picUri extension : " + ext);
		// A shareOption of set_wallpaper, in any case, takes the attach-data path. Any other value
		// first copies the app share message to the clipboard, except when it is null or the one
		// excluded package. The send then depends on shareOption: null or empty uses a generic
		// send, a package with the checked prefix gets a multiple send, and any other package gets
		// a send aimed at that package.
		if (shareOption == null || shareOption.length() == 0 || !shareOption.equalsIgnoreCase("set_wallpaper"))
		{
			try
			{
				if (shareOption != null && !shareOption.equalsIgnoreCase("com.whatsapp"))
				{
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), ShareUtils.buildAppShareMessage(getActivity()));
					clipboard.setPrimaryClip(clip);
					dialogs.showToast(getActivity(), getString(R.string.msg_caption_copied));
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}

			// single share
			if (shareOption == null || shareOption.length() == 0)
			{
				try
				{

					// No package is set, so the system picks the receiver. If starting it fails, a
					// plain view intent is tried, and a toast appears only when that fails too.
					Intent shareIntent = new Intent(Intent.ACTION_SEND); //Implicit Intent
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);

					shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType("image/" + ext);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					startActivityForResult(shareIntent, AppConstants.requestCodeSmall);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					// fall back to viewing the image
					try
					{
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_VIEW);
						shareIntent.setDataAndType(picUri, "image/" + ext);

						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(shareIntent, AppConstants.requestCodeSmall);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						dialogs.showToast(getActivity(), getString(R.string.no_app_found));
					}
				}
			}
			// facebook apps get the image as a multiple send
			else if (shareOption.startsWith("com.facebook"))
			{
				try
				{
					ArrayList<Uri> imageUris = new ArrayList<>();

					imageUris.add(picUri);

					// The single URI is wrapped in a list because ACTION_SEND_MULTIPLE expects
					// EXTRA_STREAM as an ArrayList. No text or subject is attached on this path.
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE); //Implicit Intent
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setType("image/" + ext);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					shareIntent.setPackage(shareOption);
					startActivityForResult(shareIntent, AppConstants.requestCodeSmall);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					dialogs.showToast(getActivity(), getString(R.string.no_app_found));
				}
			}
			else
			{
				try
				{
					Intent shareIntent = new Intent(Intent.ACTION_SEND); //Implicit Intent
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);

					shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType("image/" + ext);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// setPackage limits delivery to that app. If no matching activity exists,
					// startActivityForResult throws and the toast is shown.
					shareIntent.setPackage(shareOption);
					startActivityForResult(shareIntent, AppConstants.requestCodeSmall);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					dialogs.showToast(getActivity(), getString(R.string.no_app_found));
				}
			}
		}
		else
		{
			try
			{
				// ATTACH_DATA asks an app to use the image elsewhere, such as for a wallpaper; the
				// mimeType extra repeats the type. If it can't start, the view intent is the
				// fallback.
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				wallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
				wallpaperIntent.setDataAndType(picUri, "image/" + ext);
				wallpaperIntent.putExtra("mimeType", "image/" + ext);

				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(wallpaperIntent, AppConstants.requestCodeSmall);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				try
				{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_VIEW);
					shareIntent.setDataAndType(picUri, "image/" + ext);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(shareIntent, AppConstants.requestCodeSmall);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					dialogs.showToast(getActivity(), getString(R.string.no_app_found));
				}
			}
		}
	}

	/**
	 * Runs as the MediaScannerConnection callback, which need not be on the main thread, so the
	 * share is posted with runOnUiThread. When the scanner gives no URI, one is built: a
	 * FileProvider content URI on API 24 and above, where file URIs passed to other apps throw,
	 * and a file URI below that. The authority must match the provider declared in the manifest.
	 */
	private void onImageScanned(File imageFile, String shareOption, String picPath, Uri picUri)
	{
		if (picUri == null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{

				String auth = getActivity().getPackageName() + ".provider";

				picUri = FileProvider.getUriForFile(getActivity(), auth, imageFile);
			}
			else
				picUri = Uri.fromFile(imageFile);
		}

		Logger.logWarning(tag, "picUri : " + picUri);
		Logger.logWarning(tag, "picPath : " + picPath);
		// picUri may be reassigned above, so the lambda needs an effectively final copy.
		Uri finalPicUri = picUri;
		runOnUiThread(() -> shareImage(picPath, shareOption, finalPicUri));
	}

	/**
	 * Without a network, a settings dialog is shown and nothing is shared. Otherwise scanning and
	 * sharing run through processDirectAd with 0 as its second argument.
	 */
	public void shareImageIfOnline(String imagePath, String shareOption)
	{
		if (!AppUtils.isNetworkAvailable(getActivity()))
		{
			dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			return;
		}

		processDirectAd(() -> scanAndShare(imagePath, shareOption), 0);
	}

	/**
	 * Only an existing regular file is scanned; a missing path or a directory does nothing and
	 * shows no message. Any exception, e.g. from a path with no dot when taking the extension, is
	 * logged and a load-failure toast is shown.
	 */
	private void scanAndShare(String imagePath, String shareOption)
	{
		try
		{
			final File imageFile = new File(imagePath);

			if (imageFile.isFile() && imageFile.exists())
			{

				// Scan the file, then complete the share with the third party app in the callback
				String ext = imagePath.substring(imagePath.lastIndexOf(".")).replace(".", "");
				String mimeType = "image/" + ext;

				Logger.logWarning(tag, "picUri mineType : " + mimeType);
				// The MIME type is passed so the scanner indexes the file as that image type;
				// sharing continues in onImageScanned.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, new String[]{mimeType}, (picPath, picUri) -> onImageScanned(imageFile,
					shareOption, picPath, picUri));

			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
			dialogs.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
		}

	}

}
