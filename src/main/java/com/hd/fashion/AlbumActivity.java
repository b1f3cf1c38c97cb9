/*
 * Hosts the album screens: it starts on the list fragment, swaps in a details fragment for a
 * chosen image, and shares an image or offers it as wallpaper. Sharing runs shareImageIfOnline,
 * then processDirectAd, then scanImage. The media scanner's callback reaches onImageScanned, which
 * supplies a URI if the scanner gave none and moves to the UI thread. shareImage then builds an
 * intent according to type. Every intent started here uses requestCodeSmall, so its result
 * triggers checkProcessAd(false).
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.album.AlbumDetailsFragment;
import com.syteria.name.photo.editor.album.AlbumListFragment;
import com.syteria.name.photo.editor.util.AdHelper;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.syteria.name.photo.editor.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends LocalBaseActivity {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private void shareImage(String picPath, String type, Uri picUri) {
        // The path must contain a dot, because lastIndexOf returns -1 otherwise and substring(-1)
        // throws. For "a.b.png" this takes ".png", and the replace leaves "png" for the image/
        // subtype.
        String extension = picPath.substring(picPath.lastIndexOf("."));
        extension = extension.replace(".", "");
        Logger.logWarning(TAG, "picUri extension : " + extension);

        // "set_wallpaper" is matched without regard to case. ACTION_ATTACH_DATA is tried first,
        // and a plain viewer is tried if no activity accepts it.
        if (type != null && type.length() != 0 && type.equalsIgnoreCase("set_wallpaper")) {
            // For wallpaper

            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(picUri, "image/" + extension);
                intent.putExtra("mimeType", "image/" + extension);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, AppConstants.requestCodeSmall);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(picUri, "image/" + extension);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, AppConstants.requestCodeSmall);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    dialogs.showToast(getActivity(), getString(R.string.no_app_found));
                }
            }

        } else {
            // Copy the share caption to the clipboard for apps other than WhatsApp

            try {
                // A null type skips the clipboard. Any other value except WhatsApp, including an
                // empty string, copies the share message and shows a toast.
                if (type != null && !type.equalsIgnoreCase("com.whatsapp")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), ShareUtils.buildAppShareMessage(getActivity()));
                    clipboard.setPrimaryClip(clip);
                    dialogs.showToast(getActivity(), getString(R.string.msg_caption_copied));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Packages starting with com.facebook get ACTION_SEND_MULTIPLE with a one-item stream
            // list and no text or subject extras.
            if (type != null && type.length() != 0 && type.startsWith("com.facebook")) {
                try {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    imageUris.add(picUri);
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    intent.setType("image/" + extension);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Limits resolution to that package. If no activity there matches,
                    // startActivityForResult throws and the no-app toast appears.
                    intent.setPackage(type);
                    startActivityForResult(intent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogs.showToast(getActivity(), getString(R.string.no_app_found));
                }
            } else if (type != null && type.length() != 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, picUri);
                    intent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.setType("image/" + extension);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setPackage(type);
                    startActivityForResult(intent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogs.showToast(getActivity(), getString(R.string.no_app_found));
                }
            } else {
                // A null or empty type leaves the target open for the system to resolve. If
                // nothing accepts ACTION_SEND, it falls back to ACTION_VIEW.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, picUri);
                    intent.putExtra(Intent.EXTRA_TEXT, ShareUtils.buildAppShareMessage(getActivity()));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.setType("image/" + extension);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, AppConstants.requestCodeSmall);
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(picUri, "image/" + extension);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, AppConstants.requestCodeSmall);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        dialogs.showToast(getActivity(), getString(R.string.no_app_found));
                    }
                }
            }
        }
    }

    /**
     * The scanner's URI is used when present. A null one is replaced by a FileProvider URI on API
     * 24 and up, whose authority is the package name plus ".provider", or by a file URI below
     * that.
     */
    private void onImageScanned(File file, String type, String picPath, Uri picUri) {
        if (picUri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            } else {
                picUri = Uri.fromFile(file);
            }
        }
        Logger.logWarning(TAG, "picUri : " + picUri);
        Logger.logWarning(TAG, "picPath : " + picPath);

        // The lambda needs an effectively final copy because picUri is reassigned above.
        Uri finalPicUri = picUri;
        // The scan callback can arrive off the main thread, so starting activities and showing
        // toasts is posted to the UI thread.
        runOnUiThread(() -> shareImage(picPath, type, finalPicUri));
    }

    private void scanImage(String picPath, final String type) {
        try {
            final File file = new File(picPath);
            // Only an existing regular file is scanned. Otherwise nothing happens and no message
            // is shown.
            if (file.isFile() && file.exists()) {
                // Same extension rule as shareImage, so "pic.jpg" gives "image/jpg". Here the try
                // block catches a path without a dot and shows the load-failure toast.
                String mimeType = picPath.substring(picPath.lastIndexOf("."));
                mimeType = mimeType.replace(".", "");
                mimeType = "image/" + mimeType;
                Logger.logWarning(TAG, "picUri mineType : " + mimeType);

                // The path and URI the scanner reports are what onImageScanned passes on as
                // picPath and picUri.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()},
                        new String[]{mimeType},
                        (scannedPath, picUri) -> onImageScanned(file, type, scannedPath, picUri));
            }
        } catch (Exception e) {
            Logger.logException(e);
            dialogs.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

    /**
     * Adds the fragment to the back stack under its tag, so Back pops it. Any failure is only
     * printed.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The four animations are, in order, enter, exit, pop-enter and pop-exit.
            ft.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            ft.addToBackStack(tag);
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with this request code, used by every intent shareImage starts, lead to the
        // ad check.
        if (requestCode == AppConstants.requestCodeSmall) {
            checkProcessAd(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The first call pops the top fragment. Because replaceFragment also puts the list
        // fragment on the back stack, popping it leaves the count at 0, and the second call then
        // finishes the activity instead of showing an empty container.
        super.onBackPressed();
        // Leave the activity once the last fragment has been popped
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setActivity(this);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // On recreation, the restored top entry is popped and any fragment left in the container
        // is removed, so the new list fragment below doesn't sit over restored ones.
        if (savedInstanceState != null) {

            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }

        // Every creation, restored or not, starts on the list fragment, followed by the banner and
        // the ad check with true.
        replaceFragment(new AlbumListFragment(), AlbumListFragment.getFragmentTag());

        processBannerAd();
        checkProcessAd(true);
    }

    public void openAlbumDetails(String picPath) {
        // Navigation is registered and the ad check runs before the details fragment replaces the
        // list.
        AdHelper.registerNavigation(getActivity());
        checkProcessAd(false);

        Fragment fragment = new AlbumDetailsFragment();
        Bundle bundle = new Bundle();
        // The details fragment reads the chosen path from its arguments under "image_path".
        bundle.putString("image_path", picPath);
        fragment.setArguments(bundle);
        replaceFragment(fragment, AlbumDetailsFragment.tagName());
    }

    /**
     * With no network, only a dialog is shown. Otherwise the scan is handed to processDirectAd with
     * 0.
     */
    public void shareImageIfOnline(String picPath, final String type) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogs.showSettingsDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            // scanImage runs only if and when processDirectAd invokes this callback.
            processDirectAd(() -> scanImage(picPath, type), 0);
        }
    }
}
