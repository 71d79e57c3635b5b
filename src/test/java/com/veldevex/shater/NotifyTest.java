/*
 * Checks the notification rules through Notify directly and through pushes: defaults for missing
 * or unknown values, how each level is set up, replacement by URL, and channel setup.
 * notifications().getAllNotifications().get(0) is read as the latest notification, so tests call
 * clearAll before posting again.
 */
package com.veldevex.shater;

import static com.veldevex.shater.MainActivityTest.notifications;
import static com.veldevex.shater.MainActivityTest.push;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the notifications rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void missingKeysAndUnknownLevelFallBack() {
        // A push with no data at all falls back to the default title, text, inbox URL and the
        // shater3_new channel.
        push();
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("shater3_new", n.getChannelId());
        assertEquals("شاطر", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("افتح شاطر للرد على العميل", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("/app#/inbox", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
        Notify.clearAll(ctx);
        // "urgent" is not a known level, so the channel falls back to shater3_new.
        push("level", "urgent");
        assertEquals("shater3_new", notifications().getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void waitingAndAlarmAreLoudAndNewIsNot() {
        for (String lvl : Notify.LEVELS) {
            Notify.clearAll(ctx);
            Notify.message(ctx, "t", "b", null, lvl);
            Notification n = notifications().getAllNotifications().get(0);
            // Every level except "new" is expected to be loud: call category, maximum priority, a
            // full-screen intent and the insistent flag.
            boolean loud = !lvl.equals("new");
            assertEquals("shater3_" + lvl, n.getChannelId());
            assertEquals(loud ? "call" : Notification.CATEGORY_MESSAGE, n.category);
            assertEquals(loud ? Notification.PRIORITY_MAX : Notification.PRIORITY_HIGH, n.priority);
            assertEquals(loud, n.fullScreenIntent != null);
            assertEquals(loud, (n.flags & Notification.FLAG_INSISTENT) != 0);
        }
    }

    @Test
    public void sameUrlReplacesAndNoUrlIsAlwaysNew() {
        Notify.message(ctx, "t", "1", "/app#/a");
        Notify.message(ctx, "t", "2", "/app#/a");
        assertEquals(1, notifications().size());
        // Two messages with no URL are added as separate notifications, so the count is 1 + 2 = 3.
        Notify.message(ctx, "t", "3", null);
        Notify.message(ctx, "t", "4", null);
        assertEquals(3, notifications().size());
    }

    @Test
    public void channelsAreTheLevelsAndBackgroundAndOldOnesGo() {
        NotificationManager mgr = ctx.getSystemService(NotificationManager.class);
        // Importance 3 is IMPORTANCE_DEFAULT; the "messages" channel is created here only to check
        // that channels(ctx) deletes it.
        mgr.createNotificationChannel(new NotificationChannel("messages", "old", 3));
        Notify.channels(ctx);
        // The count of 4 leaves out the deleted "messages" channel; importance 4, 5 and 1 are
        // IMPORTANCE_HIGH, IMPORTANCE_MAX and IMPORTANCE_MIN.
        assertEquals(4, mgr.getNotificationChannels().size());
        assertEquals(4, mgr.getNotificationChannel("shater3_new").getImportance());
        assertEquals(5, mgr.getNotificationChannel("shater3_alarm").getImportance());
        assertTrue(mgr.getNotificationChannel("shater3_waiting").canBypassDnd());
        assertEquals(1, mgr.getNotificationChannel(Notify.CH_BG).getImportance());
        assertTrue(notifications().isChannelDeleted("messages"));
    }
}
