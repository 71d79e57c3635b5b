package com.veldevex.shater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: Robolectric hosts the app here, and this stands in for the launcher and for FCM,
 * whose servers can't be had. Run as `mvn test -Dtest=Start`; each -D option is optional:
 * url (the "url" extra at start), token (a new FCM token), push.title, push.body, push.url and
 * push.level (a push holding just the keys given, delivered once the app is in the background).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("url") != null) launch.putExtra("url", System.getProperty("url"));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShaterMessagingService fcm = Robolectric.buildService(ShaterMessagingService.class).create().get();
        if (System.getProperty("token") != null) fcm.onNewToken(System.getProperty("token"));
        Map<String, String> data = new HashMap<>();
        for (String key : new String[]{"title", "body", "url", "level"})
            if (System.getProperty("push." + key) != null) data.put(key, System.getProperty("push." + key));
        app.pause().stop();
        if (!data.isEmpty()) fcm.onMessageReceived(new RemoteMessage.Builder("shater").setData(data).build());

        var page = MainActivityTest.web(app.get());
        System.out.println("loaded: " + page.getLastLoadedUrl());
        System.out.println("javascript: " + page.getLastEvaluatedJavascript());
        for (Notification n : MainActivityTest.notifications().getAllNotifications())
            System.out.println("notification: channel " + n.getChannelId()
                + ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + ", tap url " + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
