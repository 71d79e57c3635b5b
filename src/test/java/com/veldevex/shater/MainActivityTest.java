/*
 * Robolectric tests that drive MainActivity through its lifecycle, hand pushes and tokens to
 * ShaterMessagingService, and then read the outcome from the shadowed WebView and notification
 * manager. The static helpers notifications, push and web are also used by NotifyTest and Start.
 * Whether a push becomes a notification depends on the activity's static visible flag, so each
 * test first sets the lifecycle state it needs.
 */
package com.veldevex.shater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** The app's jobs, from the launcher, FCM and the page to what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MainActivity.current and MainActivity.visible are static, so they are cleared here to keep
     * one test's activity from steering the next test's pushes or tokens.
     */
    @After
    public void noActivity() { MainActivity.current = null; MainActivity.visible = false; }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Each call builds and creates a new service instance, so no service state carries over
     * between pushes.
     */
    static ShaterMessagingService service() {
        return Robolectric.buildService(ShaterMessagingService.class).create().get();
    }

    /** A push whose data holds the given keys and values. */
    static void push(String... kv) {
        Map<String, String> d = new HashMap<>();
        // Arguments are read as key, value pairs, so push("title", "x") gives {title=x}; an odd
        // count makes kv[i + 1] run past the end and throw.
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
        service().onMessageReceived(new RemoteMessage.Builder("shater").setData(d).build());
    }

    static ShadowWebView web(Activity a) {
        // onCreate passes the WebView to setContentView, so it is child 0 of android.R.id.content.
        return shadowOf((WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void startShowsAppUrl() {
        assertEquals("http://localhost:8080/", web(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastLoadedUrl());
    }

    @Test
    public void backgroundPushIsNotifiedAndItsTapOpensTheUrl() {
        // Stopping the activity clears visible, so the next push is posted as a notification
        // instead of being suppressed.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        push("title", "عميل", "body", "مرحبا", "url", "/app#/chat/7", "level", "alarm");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("shater3_alarm", n.getChannelId());
        assertEquals("عميل", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("مرحبا", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        String url = "http://localhost:8080/app#/chat/7";
        assertEquals(url, web(Robolectric.buildActivity(MainActivity.class, tap).setup().get()).getLastLoadedUrl());
        running.newIntent(tap);
        assertEquals(url, web(running.get()).getLastLoadedUrl());
    }

    @Test
    public void pushWhileShownIsNotNotified() {
        // setup() leaves the activity started, so visible is true and the push posts nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        push("title", "عميل");
        assertEquals(0, notifications().size());
    }

    @Test
    public void newTokenReachesTheLivePageOnly() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // JSONObject.quote escapes the embedded quote, which gives the backslash in the expected
        // script.
        service().onNewToken("a\"1");
        String js = "window.shaterToken && shaterToken(\"a\\\"1\")";
        assertEquals(js, web(c.get()).getLastEvaluatedJavascript());
        // Once destroyed, current is null, so the second token reaches no page and the last
        // evaluated script stays the first one.
        c.pause().stop().destroy();
        service().onNewToken("b2");
        assertEquals(js, web(c.get()).getLastEvaluatedJavascript());
    }

    @Test
    public void pageNotifiesClearsAndAsksEnabled() {
        MainActivity.Page page = (MainActivity.Page) web(Robolectric.buildActivity(MainActivity.class).setup().get())
            .getJavascriptInterface("Shater");
        page.message("عميل", "مرحبا", "/app#/chat/7");
        // The page passes no level, and the notification lands on the shater3_new channel.
        assertEquals("shater3_new", notifications().getAllNotifications().get(0).getChannelId());
        page.clear();
        assertEquals(0, notifications().size());
        assertTrue(page.enabled());
        notifications().setNotificationsEnabled(false);
        assertFalse(page.enabled());
    }
}
