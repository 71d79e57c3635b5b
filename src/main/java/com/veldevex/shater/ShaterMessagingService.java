package com.veldevex.shater;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * يستقبل رسائل FCM ويعرضها كإشعار أندرويد.
 */
public class ShaterMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // يسلّم الرمز الجديد للواجهة لو كانت مفتوحة
        MainActivity live = MainActivity.current;
        // If no activity is live, the token is not delivered anywhere here.
        if (live != null) live.deliverToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // لو التطبيق ظاهر ما نعرض إشعار جوال
        if (MainActivity.visible) return;
        // نقرأ الحقول من data مع قيم افتراضية
        Map<String, String> d = message.getData();
        // Missing keys fall back to defaults. Notify.level turns any unknown level into "new", and
        // the url defaults to the inbox.
        Notify.message(this,
            d.containsKey("title") ? d.get("title") : "شاطر",
            d.containsKey("body") ? d.get("body") : "افتح شاطر للرد على العميل",
            d.containsKey("url") ? d.get("url") : "/app#/inbox",
            d.containsKey("level") ? d.get("level") : "new");
    }
}
