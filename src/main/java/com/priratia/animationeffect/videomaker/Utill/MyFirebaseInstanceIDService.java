/*
 * Receives Firebase Cloud Messaging data messages and posts a custom-layout notification whose
 * layout, image and tap target depend on the payload's "type" entry. For the two banner types and
 * the promotion type, it first fetches the "icon" URL and tries to store it as notification.png in
 * the app's Notification folder. It then reads that file back, or downloads the icon again if
 * write permission was refused. The hasStoragePermission field is the state shared by these steps:
 * saveNotificationImage sets it and onMessageReceived reads it straight afterwards, so the save
 * must run before the image is chosen. On API 26+ each branch also creates the app_name channel
 * before notifying, and each post uses a random id.
 */
package com.priratia.animationeffect.videomaker.Utill;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priratia.animationeffect.videomaker.Activity.SplashActivity;
import com.priratia.animationeffect.videomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import helper.StringUtils;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Set true by saveNotificationImage when WRITE_EXTERNAL_STORAGE is granted and false when it
     * is not. It starts false. It keeps its last value when the save step is skipped because the
     * icon fetch threw first.
     */
    public boolean hasStoragePermission = false;

    /**
     * Dispatches on "type" with a case-insensitive match. Each of the four branches builds,
     * vibrates and posts a notification; an unmatched type posts nothing. A non-empty payload
     * needs a "type" entry, because get returns null for a missing key and calling
     * equalsIgnoreCase on null throws.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Nothing is posted or logged when getData() holds no entries.
        if (remoteMessage.getData().size() > 0) {

            // The "type" field selects the notification: Banner App Promotion, Banner Notification, App Promotion or Text
            if (remoteMessage.getData().get("type").equalsIgnoreCase("Banner App Promotion")) {

                // Fetches the icon once to store it on disk. A bad URL, a network error or a
                // failed save all surface as an IOException, which is printed, and the
                // notification is still built and posted below.
                try (InputStream iconStream = new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream()) {
                    // decodeStream yields null when the bytes are not an image. With permission
                    // granted, compress on that null throws inside saveNotificationImage, which
                    // turns it into the IOException caught here.
                    Bitmap bitmap = BitmapFactory.decodeStream(iconStream);

                    saveNotificationImage(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }
                // From API 26 every notification must belong to a channel, so this branch also
                // creates one. The else branch builds the same notification without a channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id is the app_name string, the same value handed to the Builder
                    // below; that shared value is what places the notification in the channel
                    // created further down.
                    String channelId = getString(R.string.app_name);
                    Bitmap appImage = null;
                    // Reads the flag the save step just set. With permission, the stored copy of
                    // the icon is reused; without it, the icon is downloaded a second time.
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        // getNotificationFolder returns the folder with a trailing separator.
                        // loadBitmapFromFile returns null if notification.png is missing or
                        // unreadable.
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        // downloadBitmap returns null on an IOException, and the image view then
                        // receives a null bitmap.
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    // The collapsed view uses the large layout with its title hidden, so only the
                    // banner image shows.
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    contentView.setViewVisibility(R.id.tv_title, View.GONE);
                    contentView.setImageViewBitmap(R.id.iv_image, appImage);


                    // The expanded view uses the same layout but keeps the title and fills it from
                    // "title".
                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    bigContentView.setImageViewBitmap(R.id.iv_image, appImage);
                    bigContentView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
                    // A tap opens "url" with ACTION_VIEW. The random request code keeps each
                    // PendingIntent separate, so FLAG_UPDATE_CURRENT cannot rewrite the intent of
                    // another notification still showing the same URL.
                    PendingIntent openUrlPendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), openUrlIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    // DecoratedCustomViewStyle wraps the custom views in the system header and
                    // icon, instead of letting them fill the whole notification.
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContent(contentView);
                    builder.setContentIntent(openUrlPendingIntent);
                    builder.setAutoCancel(true);
                    // The accent colour is set only in the API 26+ branches; the older branches
                    // keep the default colour.
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                    builder.setColor(color);


                    Notification notification = builder.build();
                    // Vibrates for 700 ms. Any failure here, such as a missing vibrator service or
                    // a refused VIBRATE permission, is printed and the notification is still
                    // posted.
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    // Creating a channel whose id already exists does not change its importance,
                    // so every message after the first reuses the settings the channel was first
                    // created with.
                    notificationManager.createNotificationChannel(channel);
                    // A random id means a new message normally adds a notification rather than
                    // replacing the last one; only a collision of ids replaces it.
                    notificationManager.notify(new Random().nextInt(), notification);

                } else {
                    // Below API 26 there are no channels, and NotificationCompat ignores the
                    // channel id given to the Builder.
                    Bitmap appImage = null;
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }


                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    contentView.setViewVisibility(R.id.tv_title, View.GONE);
                    contentView.setImageViewBitmap(R.id.iv_image, appImage);

                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    bigContentView.setImageViewBitmap(R.id.iv_image, appImage);
                    bigContentView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
                    PendingIntent openUrlPendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), openUrlIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContent(contentView);
                    builder.setContentIntent(openUrlPendingIntent);
                    builder.setAutoCancel(true);

                    Notification notification = builder.build();
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(new Random().nextInt(), notification);

                }

            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("Banner Notification")) {

                // Same icon fetch and save as the banner promotion branch; only the tap target
                // differs.
                try (InputStream iconStream = new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
                    saveNotificationImage(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = getString(R.string.app_name);
                    Bitmap appImage = null;
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    contentView.setViewVisibility(R.id.tv_title, View.GONE);
                    contentView.setImageViewBitmap(R.id.iv_image, appImage);


                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    bigContentView.setImageViewBitmap(R.id.iv_image, appImage);
                    bigContentView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

                    // A tap opens SplashActivity inside the app rather than an external URL.
                    Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);

                    // Request code 0 and an intent with no data or extras make every such
                    // notification share one PendingIntent. This works because the intent carries
                    // nothing specific to the message.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            notificationIntent, 0);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContent(contentView);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                    builder.setColor(color);


                    Notification notification = builder.build();
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    notificationManager.notify(new Random().nextInt(), notification);

                } else {

                    // Counterpart for API levels below 26: same views and SplashActivity target,
                    // with no channel and no colour.
                    Bitmap appImage = null;
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }


                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    contentView.setViewVisibility(R.id.tv_title, View.GONE);
                    contentView.setImageViewBitmap(R.id.iv_image, appImage);


                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_large);
                    bigContentView.setImageViewBitmap(R.id.iv_image, appImage);
                    bigContentView.setTextViewText(R.id.tv_title, remoteMessage.getData().get("title"));

                    Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            notificationIntent, 0);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContent(contentView);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    Notification notification = builder.build();
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(new Random().nextInt(), notification);


                }
            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("App Promotion")) {

                // App Promotion also stores the icon, but shows it as a small logo beside a title
                // and a text line.
                try (InputStream iconStream = new URL(remoteMessage.getData().get("icon")).openConnection().getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(iconStream);

                    saveNotificationImage(bitmap);
                } catch (IOException e) {
                    System.out.println(e);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = getString(R.string.app_name);
                    Bitmap appImage = null;
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    // notification_small takes "title" in tv_title2 and "text" in tv_sub2. A
                    // missing entry passes null, which a TextView shows as empty text.
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    contentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    contentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    contentView.setImageViewBitmap(R.id.imageView2, appImage);


                    // On API 26+ the expanded view reuses notification_small, so expanding shows
                    // the same content as the collapsed view.
                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    bigContentView.setImageViewBitmap(R.id.imageView2, appImage);
                    bigContentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    bigContentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
                    // As in the banner promotion branch, a tap opens "url" and a random request
                    // code keeps each PendingIntent apart.
                    PendingIntent openUrlPendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), openUrlIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setContent(contentView);
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContentIntent(openUrlPendingIntent);
                    builder.setAutoCancel(true);
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                    builder.setColor(color);

                    Notification notification = builder.build();
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    notificationManager.notify(new Random().nextInt(), notification);
                } else {

                    // Counterpart for API levels below 26: same collapsed view and URL target,
                    // with no channel and no colour.
                    Bitmap appImage = null;
                    if (hasStoragePermission) {
                        File file = new File(getNotificationFolder(getApplicationContext()));
                        appImage = loadBitmapFromFile(new File(file, "notification.png").getAbsolutePath());
                    } else {
                        appImage = downloadBitmap(remoteMessage.getData().get("icon"));
                    }

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    contentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    contentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    contentView.setImageViewBitmap(R.id.imageView2, appImage);


                    // Below API 26 the expanded view uses notification_logo but sets the same view
                    // ids. That layout must define imageView2, tv_title2 and tv_sub2 for them to
                    // be filled.
                    RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_logo);
                    bigContentView.setImageViewBitmap(R.id.imageView2, appImage);
                    bigContentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    bigContentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
                    PendingIntent openUrlPendingIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), openUrlIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setContent(contentView);
                    builder.setCustomBigContentView(bigContentView);
                    builder.setContentIntent(openUrlPendingIntent);
                    builder.setAutoCancel(true);
                    Notification notification = builder.build();
                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(new Random().nextInt(), notification);

                }

            } else if (remoteMessage.getData().get("type").equalsIgnoreCase("Text")) {

                // Text messages need no image, so nothing is downloaded or saved, and
                // hasStoragePermission is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            notificationIntent, 0);


                    String channelId = getString(R.string.app_name);

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    contentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    contentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    // The image view is hidden and no expanded view is set, so the notification
                    // shows only the title and the text.
                    contentView.setViewVisibility(R.id.imageView2, View.GONE);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setContent(contentView);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                    builder.setColor(color);
                    Notification notification = builder.build();

                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Every branch uses the same app_name channel id, so whichever message creates
                    // the channel first fixes its importance. LOW applies only if a Text message
                    // comes first; the image branches create it with DEFAULT.
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            importance);


                    notificationManager.createNotificationChannel(channel);
                    notificationManager.notify(new Random().nextInt(), notification);
                } else {

                    // Counterpart for API levels below 26: same text-only view and SplashActivity
                    // target, with no channel and no colour.
                    Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                            notificationIntent, 0);

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_small);
                    contentView.setTextViewText(R.id.tv_title2, remoteMessage.getData().get("title"));
                    contentView.setTextViewText(R.id.tv_sub2, remoteMessage.getData().get("text"));
                    contentView.setViewVisibility(R.id.imageView2, View.GONE);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name));

                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    builder.setContent(contentView);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    Notification notification = builder.build();

                    try {
                        ((Vibrator) getSystemService("vibrator")).vibrate(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(new Random().nextInt(), notification);

                }
            }
            // Runs for every non-empty payload, including one with an unmatched type. A missing
            // key is logged as "null".
            try {
                Log.d("NotificationType", "  " + remoteMessage.getData().get("type"));
                Log.d("NotificationType", "  " + remoteMessage.getData().get("icon"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the bitmap as notification.png only when WRITE_EXTERNAL_STORAGE is granted to this
     * process, and records the outcome in hasStoragePermission. Throws IOException when the file
     * cannot be opened or the write fails, including when the bitmap is null.
     */
    public void saveNotificationImage(Bitmap bitmap) throws IOException {

        boolean granted = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            // The flag is set before the write, so it stays true even if the write below fails.
            // The caller then reads whatever notification.png already holds, or gets null if no
            // such file exists.
            hasStoragePermission = true;
            File file = new File(getNotificationFolder(getApplicationContext()));
            file.mkdirs();
            // The file name is fixed, so each message overwrites the icon saved for the one
            // before.
            File imageFile = new File(file, "notification.png");
            // The stream is opened outside the try, so a FileNotFoundException goes straight to
            // the caller.
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();


                // Asks the media scanner to index the new file. The callback only logs the scanned
                // path and the resulting Uri, which may be null.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            } catch (Exception e) {
                // Any failure in the write, a null bitmap included, closes the stream and is
                // rethrown as a plain IOException without its cause.
                out.close();
                throw new IOException();
            }
        } else {
            hasStoragePermission = false;
        }
    }

    /**
     * Builds the path from the app's internal files directory plus a "Notification" folder, and
     * creates the folder with mkdir if it is absent. mkdir makes one level only, and a false
     * result is ignored. Returns the path with a trailing separator, for example <files
     * dir>/Notification/, so callers can append a file name.
     */
    public static String getNotificationFolder(Context context) {

        StringBuilder folderPath = StringUtils.newBuilder(context.getFilesDir().getAbsolutePath()).append(File.separator).append("Notification");
        File file = new File(folderPath.toString());
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Blocking download that returns the decoded bitmap, or null on an IOException or on data that
     * does not decode. Only http and https URLs pass the HttpURLConnection cast; any other scheme
     * throws ClassCastException, which this catch does not handle.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap loadBitmapFromFile(String fileName) {
        try {
            File file = new File(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 requests full 32-bit colour for the decoded image.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream inputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
