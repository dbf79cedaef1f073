/*
 * Drives the app's messaging service end to end under Robolectric with native graphics. Each test
 * starts a local server in setUp, sends one message of a chosen type through deliver, and then
 * inspects the notification that was posted. onlyNotification checks what every posted
 * notification must share, and apply inflates its remote layouts into real views. text,
 * assertShowsIcon and tapTarget then read what those views and the tap intent hold. The tests
 * differ only in the type string, which decides the layout, the views that get filled and where a
 * tap leads.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.priratia.animationeffect.videomaker.Activity.SplashActivity;
import com.priratia.animationeffect.videomaker.Utill.MyFirebaseInstanceIDService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import support.AppTestSupport;

/**
 * Push messages delivered to the app's messaging service become notifications, one layout and
 * tap target per message type; the icon comes from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageTest {
    /**
     * The icon URL sent in each message is baseUrl plus this path, and the expected image is read
     * from the server directory plus the same path, so the two must name one file.
     */
    private static final String ICON = "content/notify/icon.png";
    private static final String URL = "https://example.org/promoted-app";

    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The icon URL in every message points at this server, so it has to be running before
        // deliver is called.
        AppTestSupport.startServer();
        context = DashboardSteps.context();
        // The shadow counts everything the app posts, which lets onlyNotification and the last
        // test assert exact totals.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Delivers a message as the device's messaging system does: it starts the service that the
     * manifest registers for the messaging action, with the message's data as extras, and waits
     * until the service has handled it and stopped itself.
     */
    private void deliver(String type, String title, String text) {
        // Setting the package limits the query to this app's own services.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // Exactly one match is required, so a missing or duplicated manifest entry for the
        // messaging action fails here.
        assertEquals(1, services.size());
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);
        // An explicit component makes the started command reach exactly the service that was
        // resolved.
        intent.setComponent(new ComponentName(context, services.get(0).serviceInfo.name));
        intent.putExtra("from", "1234567890");
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("icon", MyApplication.baseUrl + ICON);
        intent.putExtra("url", URL);
        ServiceController<MyFirebaseInstanceIDService> service =
                Robolectric.buildService(MyFirebaseInstanceIDService.class, intent).create().startCommand(0, 1);
        // Waits up to 15000 ms for the service to stop itself, because the notification checks
        // that follow deliver read the shadow straight away.
        AppTestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 15000);
    }

    private Notification onlyNotification() {
        // Asserting one notification also rules out duplicates posted for a single message.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(context.getString(R.string.app_name), notification.getChannelId());
        // Auto-cancel means tapping the notification dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return notification;
    }

    private View apply(RemoteViews views) {
        // The FrameLayout is only a parent for inflation, and the inflated view is never attached.
        return views.apply(context, new FrameLayout(context));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The image shows the served icon: same size, same pixels. */
    private static void assertShowsIcon(View root, int id) throws IOException {
        ImageView image = root.findViewById(id);
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        BufferedImage icon = ImageIO.read(new File("stubs/server/" + ICON));
        assertEquals(icon.getWidth(), bitmap.getWidth());
        assertEquals(icon.getHeight(), bitmap.getHeight());
        // Samples three points: the top-left corner, the centre, and the right edge at row 3. For
        // a 64x64 icon these are (0,0), (32,32) and (63,3). Both getRGB and getPixel return packed
        // ARGB ints, so the values compare directly.
        for (int[] p : new int[][]{{0, 0}, {icon.getWidth() / 2, icon.getHeight() / 2}, {icon.getWidth() - 1, 3}}) {
            assertEquals(icon.getRGB(p[0], p[1]), bitmap.getPixel(p[0], p[1]));
        }
    }

    private Intent tapTarget(Notification notification) {
        // Returns the intent wrapped inside the content PendingIntent, as recorded by the shadow.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void bannerAppPromotionShowsTheBannerAndOpensTheUrl() throws IOException {
        // The text is ignored because this type's layouts are checked only for title and image.
        deliver("Banner App Promotion", "New: Color Clock", "unused");

        Notification notification = onlyNotification();
        View collapsed = apply(notification.contentView);
        // The collapsed banner hides its title and shows only the image.
        assertEquals(View.GONE, collapsed.findViewById(R.id.tv_title).getVisibility());
        assertShowsIcon(collapsed, R.id.iv_image);
        View expanded = apply(notification.bigContentView);
        assertEquals("New: Color Clock", text(expanded, R.id.tv_title));
        assertShowsIcon(expanded, R.id.iv_image);
        Intent tap = tapTarget(notification);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(URL), tap.getData());
    }

    @Test
    public void bannerNotificationShowsTheBannerAndOpensTheApp() throws IOException {
        deliver("banner notification", "Weekend themes", "unused");

        Notification notification = onlyNotification();
        assertShowsIcon(apply(notification.contentView), R.id.iv_image);
        View expanded = apply(notification.bigContentView);
        assertEquals("Weekend themes", text(expanded, R.id.tv_title));
        assertShowsIcon(expanded, R.id.iv_image);
        assertEquals(SplashActivity.class.getName(), tapTarget(notification).getComponent().getClassName());
    }

    @Test
    public void appPromotionShowsLogoTitleAndTextAndOpensTheUrl() throws IOException {
        deliver("App Promotion", "Tiny Piano", "Play a tune in seconds");

        Notification notification = onlyNotification();
        // This type fills the same view ids in both layouts, so one loop checks the two layouts
        // alike.
        for (RemoteViews views : new RemoteViews[]{notification.contentView, notification.bigContentView}) {
            View root = apply(views);
            assertEquals("Tiny Piano", text(root, R.id.tv_title2));
            assertEquals("Play a tune in seconds", text(root, R.id.tv_sub2));
            assertShowsIcon(root, R.id.imageView2);
        }
        assertEquals(Uri.parse(URL), tapTarget(notification).getData());
    }

    @Test
    public void textShowsTitleAndTextWithNoImageAndOpensTheApp() {
        deliver("Text", "Hello", "Your video is one tap away");

        Notification notification = onlyNotification();
        View root = apply(notification.contentView);
        assertEquals("Hello", text(root, R.id.tv_title2));
        assertEquals("Your video is one tap away", text(root, R.id.tv_sub2));
        assertEquals(View.GONE, root.findViewById(R.id.imageView2).getVisibility());
        // A text message gets no expanded layout.
        assertNull(notification.bigContentView);
        assertEquals(SplashActivity.class.getName(), tapTarget(notification).getComponent().getClassName());
    }

    @Test
    public void aTypeThatMatchesNonePostsNothing() {
        // No test sends this type, and it must post nothing, yet the service still stops itself,
        // which is why deliver returns.
        deliver("Survey", "Tell us", "What do you think?");

        assertEquals(0, notifications.size());
    }
}
