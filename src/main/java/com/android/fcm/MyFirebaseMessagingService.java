/*
 * Receives push messages and turns their data payload into a system notification, either right
 * away or after loading a picture in the background. onMessageReceived checks the send_push
 * preference, reads title, message, app_url and icon_url, and picks showSimpleNotification or
 * showNotification by which of them are non-empty. showNotification either posts the plain
 * notification itself or hands all four values to NotificationTask. That task's doInBackground
 * loads a bitmap into its icon field, and its onPostExecute builds the notification and its tap
 * target from that field and the same values. Both paths post under id 100 on the channel named by
 * default_notification_channel_id.
 */
package com.android.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.api.ApiClient;
import com.google.gson.JsonSyntaxException;
import com.syteria.name.photo.editor.task.BackgroundTask;
import com.syteria.name.photo.editor.task.ExecutorType;
import com.syteria.name.photo.editor.task.TaskPriority;
import com.syteria.name.photo.editor.task.TaskRunner;
import com.syteria.name.photo.editor.util.AppUtils;
import com.syteria.name.photo.editor.util.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hd.fashion.IdeasActivity;
import com.hd.fashion.NotificationActivity;
import com.hd.fashion.StartActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts a text-only notification whose tap opens StartActivity in a fresh task, carrying only
     * the notify_open extra, unlike the richer intent built in NotificationTask.
     */
    private void showSimpleNotification(String title, String message) {

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("notify_open", "notify_open");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);

        // The large icon is always the launcher image, decoded from resources on each call.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher));
        notificationBuilder.setSmallIcon(R.drawable.ic_menu_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(title);

        // setContentText shows one collapsed line, while BigTextStyle lets the full message show
        // when the notification is expanded.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(message);
        notificationBuilder.setStyle(bigStyle);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every notification keeps a single channel.
            String channelDescription = getString(R.string.default_notification_channel_name);
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription,
                    channelImportance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // Id 100 is also used by NotificationTask, so each new notification from this service
            // replaces the one shown before instead of stacking.
            notificationManager.notify(100, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The whole handler is skipped when the send_push preference is false; a preference that
        // was never set counts as true.
        if (AppUtils.getBooleanPref(getApplicationContext(), "send_push", true)) {

            Logger.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Logger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // Only the data payload decides what is shown; a notification-only payload is logged
            // above and nothing more happens here.
            if (remoteMessage.getData().size() > 0) {

                // Each field stays the empty string unless its key is present, so the checks below
                // treat absent and blank values alike.
                String title = "";
                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                    Logger.debug("MyFirebaseMsgService", "title: " + title);
                }

                String message = "";
                if (remoteMessage.getData().containsKey("message")) {
                    message = remoteMessage.getData().get("message");
                    Logger.debug("MyFirebaseMsgService", "message: " + message);
                }

                String appUrl = "";
                if (remoteMessage.getData().containsKey("app_url")) {
                    appUrl = remoteMessage.getData().get("app_url");
                    Logger.debug("MyFirebaseMsgService", "app_url: " + appUrl);
                }

                String iconUrl = "";
                if (remoteMessage.getData().containsKey("icon_url")) {
                    iconUrl = remoteMessage.getData().get("icon_url");
                    Logger.debug("MyFirebaseMsgService", "icon_url: " + iconUrl);
                }

                // Title and message are both required; for example {title:"Hi", message:""} posts
                // nothing. The first two branches make the same call, so once app_url is set
                // icon_url may be empty. Without app_url the plain notification is used even when
                // icon_url is given.
                if (title != null && title.length() != 0 && message != null && message.length() != 0 &&
                        appUrl != null && appUrl.length() != 0 && iconUrl != null && iconUrl.length() != 0) {
                    showNotification(title, message, appUrl, iconUrl);
                } else if (title != null && title.length() != 0 && message != null && message.length() != 0 &&
                        appUrl != null && appUrl.length() != 0) {
                    showNotification(title, message, appUrl, iconUrl);
                } else if (title != null && title.length() != 0 && message != null && message.length() != 0) {
                    showSimpleNotification(title, message);
                }

            }
        }
    }

    /**
     * The refreshed token is only logged; it is not stored or sent anywhere in this class.
     */
    @Override
    public void onNewToken(String token) {
        Logger.debug("MyFirebaseMsgService", "Refreshed token: " + token);
    }

    public void showNotification(final String title, final String message, final String appUrl, final String iconUrl) {
        try {

            if (appUrl != null && appUrl.contains("play.google.com")) {
                Uri uri = Uri.parse(appUrl);
                String packageName = uri.getQueryParameter("id");
                if (packageName != null && packageName.length() != 0) {
                    if (packageName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                        // targeting this application.
                        if (iconUrl != null && iconUrl.length() != 0) {
                            TaskRunner.execute(new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl));
                        } else {
                            showSimpleNotification(title, message);
                        }
                    } else {
                        TaskRunner.execute(new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl));
                    }
                } else {
                    TaskRunner.execute(new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl));
                }
            } else {
                TaskRunner.execute(new NotificationTask(getApplicationContext(), title, message, appUrl, iconUrl));
            }

        } catch (Exception e) {
            // Any failure while parsing app_url or starting the task is logged, and no
            // notification is posted.
            Logger.error(e);
        }
    }

    /**
     * Carries the push fields from showNotification into the two phases of the work. The icon
     * field is the only state passed from doInBackground to onPostExecute. It stays null when no
     * picture could be loaded, and the notification is then posted with text style only.
     */
    private class NotificationTask extends BackgroundTask<String, Void, Void> {
        Context context;
        String title, message, appUrl, iconUrl;
        Bitmap icon = null;

        NotificationTask(Context context, final String title, final String message, final String appUrl, final String iconUrl) {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
            this.context = context;
            this.title = title;
            this.message = message;
            this.appUrl = appUrl;
            this.iconUrl = iconUrl;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // Returning early leaves icon null; onPostExecute still posts the notification.
                if (iconUrl == null || iconUrl.length() == 0) {
                    return null;
                }

                // Without a network the load is skipped, but a text notification still follows.
                if (!AppUtils.isNetworkAvailable(context)) {
                    return null;
                }

                try {
                    // icon_url takes two forms: a direct http(s) image address, or a JSON object
                    // describing an item from which the image address is taken.
                    if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
                        URL url = new URL(iconUrl);
                        // The response stream is decoded straight into a bitmap; decodeStream
                        // gives null when the data is not an image, which leaves icon null.
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        icon = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                    } else {
                        try {
                            Logger.debug("MyFirebaseMsgService", " Details::" + iconUrl);
                            // A string that is neither an http(s) address nor a JSON object throws
                            // JSONException here, which is caught below and leaves icon null.
                            JSONObject jsonObject = new JSONObject(iconUrl);
                            // story_id is checked before id, so an object carrying both is read as
                            // ShayariData and its image field is used as the address.
                            if (!jsonObject.isNull("story_id")) {
                                com.google.gson.Gson parser = new com.google.gson.Gson();
                                ShayariData details = parser.fromJson(iconUrl, ShayariData.class);

                                String temp_icon_url = details.image;
                                if (temp_icon_url != null && temp_icon_url.length() != 0) {
                                    Logger.debug("MyFirebaseMsgService", "temp_icon_url::" + temp_icon_url);
                                    URL url = new URL(temp_icon_url);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    icon = BitmapFactory.decodeStream(input);
                                    input.close();
                                    connection.disconnect();
                                }
                            } else if (!jsonObject.isNull("id")) {
                                com.google.gson.Gson parser = new com.google.gson.Gson();
                                ImageData data = parser.fromJson(iconUrl, ImageData.class);
                                // On this path the image address is built from the ImageData by
                                // ApiClient.getImageUrl instead of being read from the payload.
                                String temp_icon_url = ApiClient.getImageUrl(data);

                                if (temp_icon_url.length() != 0) {
                                    Logger.debug("MyFirebaseMsgService", "temp_icon_url::" + temp_icon_url);
                                    URL url = new URL(temp_icon_url);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    icon = BitmapFactory.decodeStream(input);
                                    input.close();
                                    connection.disconnect();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Download and Gson failures end here. icon keeps whatever was assigned before
                    // the failure, which is null unless decoding had finished.
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Logger.error(e);

            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If anything in the block below throws, notificationBuilder stays null, and posting
            // is then abandoned further down.
            String channelId = "";
            NotificationCompat.Builder notificationBuilder = null;
            try {

                channelId = getString(R.string.default_notification_channel_id);
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_menu_notification);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setTicker(title);

                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher));

                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle(title);
                bigStyle.bigText(message);
                notificationBuilder.setStyle(bigStyle);
            } catch (Exception e) {
                Logger.error(e);
            }

            // With a picture, BigPictureStyle replaces the BigTextStyle set above, and the message
            // becomes the summary line under the image.
            if (icon != null) {
                Logger.debug("MyFirebaseMsgService", "bitmap != null");
                try {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(icon);
                    bigPictureStyle.setSummaryText(message);
                    if (notificationBuilder != null) {
                        notificationBuilder.setStyle(bigPictureStyle);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                Logger.debug("MyFirebaseMsgService", "bitmap == null");
            }

            Intent intent = null;

            try {

                // Chooses the activity opened on tap, using the same store-link and package test
                // as showNotification.
                if (appUrl != null && appUrl.contains("play.google.com")) {
                    Uri uri = Uri.parse(appUrl);
                    String packageName = uri.getQueryParameter("id");
                    if (packageName != null && packageName.length() != 0) {
                        if (packageName.equalsIgnoreCase(getApplicationContext().getPackageName())) {
                            // targeting this application.
                            if (iconUrl != null && iconUrl.length() != 0) {
                                // For this app with a direct image address, the tap simply opens
                                // StartActivity.
                                if (iconUrl.startsWith("https://") || iconUrl.startsWith("http://")) {
                                    intent = new Intent(context, StartActivity.class);
                                } else {
                                    try {
                                        // A JSON icon with an id opens IdeasActivity. image_data
                                        // is the payload parsed into ImageData and written back,
                                        // so it passes only the fields ImageData maps. An object
                                        // without id, such as one with only story_id, leaves
                                        // intent null. A string that is not a JSON object throws
                                        // JSONException, which the outer catch logs. Both cases
                                        // end in StartActivity through the null check below.
                                        JSONObject jsonObject = new JSONObject(iconUrl);
                                        if (!jsonObject.isNull("id")) {
                                            intent = new Intent(context, IdeasActivity.class);
                                            com.google.gson.Gson parser = new com.google.gson.Gson();
                                            ImageData imageData = parser.fromJson(iconUrl, ImageData.class);
                                            String imageData_JSON = parser.toJson(imageData);
                                            intent.putExtra("image_data", imageData_JSON);
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        intent = new Intent(context, StartActivity.class);
                                    }
                                }
                            } else {
                                intent = new Intent(context, StartActivity.class);
                            }
                        } else {
                            // A store link to a different package, a store link without id, and
                            // any other app_url, including an empty one, all open
                            // NotificationActivity.
                            intent = new Intent(context, NotificationActivity.class);
                        }
                    } else {
                        intent = new Intent(context, NotificationActivity.class);
                    }
                } else {
                    intent = new Intent(context, NotificationActivity.class);
                }
            } catch (Exception e) {
                Logger.error(e);
            }

            try {

                // Fallback for every branch that left intent unset, including one interrupted by
                // an exception.
                if (intent == null) {
                    intent = new Intent(context, StartActivity.class);
                }

                // All four raw push fields travel as extras, whichever activity was chosen.
                intent.putExtra("notify_open", "notify_open");
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("app_url", appUrl);
                intent.putExtra("icon_url", iconUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Request code 0 with FLAG_UPDATE_CURRENT means a still-pending intent for the
                // same activity has its extras replaced by these. FLAG_ONE_SHOT allows the intent
                // to be sent once.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                if (notificationBuilder != null) {
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setAutoCancel(true);
                } else {
                    // No builder means the setup above failed, so nothing is posted.
                    return;
                }

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Same resource as the builder's channel id, so the notification lands in the
                    // channel created here.
                    channelId = getString(R.string.default_notification_channel_id);
                    String channelDescription = getString(R.string.default_notification_channel_name);
                    int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(channelId, channelDescription,
                            channelImportance);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                Notification notification = notificationBuilder.build();
                // Defaults and flags are set on the built Notification directly. PRIORITY_MAX
                // applies only before Android Oreo; from Oreo on, the channel's default importance
                // governs.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.priority = Notification.PRIORITY_MAX;

                if (notificationManager != null) {
                    // Shares id 100 with showSimpleNotification, so this replaces any notification
                    // from this service that is still showing.
                    notificationManager.notify(100, notification);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
