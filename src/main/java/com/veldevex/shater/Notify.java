package com.veldevex.shater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * إشعارات أندرويد محلية بنمط reflection يشتغل على أي نسخة SDK.
 */
final class Notify {

    // مستويات الإشعار وأسماء قنواتها
    static final String[] LEVELS = {"new", "waiting", "alarm"};
    private static final String[] NAMES = {"رسالة جديدة", "عميل مستني رد", "تحويل أو عميل معروض عليك"};

    /**
     * Android keeps a channel's sound and importance once created, so changing those settings
     * needs a new id here.
     */
    static String channel(String level) { return "shater3_" + level; }

    // الأصوات الجاهزة في res/raw
    static Uri sound(Context ctx, String level) {
        int resId = "waiting".equals(level) ? R.raw.shater_wait : "alarm".equals(level) ? R.raw.shater_alarm : R.raw.shater_new;
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + resId);
    }

    /**
     * Null or unknown levels fall back to "new".
     */
    static String level(String l) { return "waiting".equals(l) || "alarm".equals(l) ? l : "new"; }

    /** يسجل قنوات المستويات الثلاث وقناة الخلفية، وينظف القنوات القديمة */
    static void channels(Context ctx) {
        // Channels only exist from API 26, and every call goes through reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try {
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Class<?> nc = Class.forName("android.app.NotificationChannel");
            java.lang.reflect.Method create = NotificationManager.class.getMethod("createNotificationChannel", nc);
            for (int i = 0; i < LEVELS.length; i++) {
                // Index i pairs LEVELS with NAMES, so both arrays must stay the same length and
                // order. Importance is high for "new" and max for the others.
                Object ch = nc.getConstructor(String.class, CharSequence.class, int.class)
                    .newInstance(channel(LEVELS[i]), NAMES[i], i == 0 ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_MAX);
                // صوت القناة مع نوع الاستخدام
                Object attrs = new android.media.AudioAttributes.Builder()
                    .setUsage(i == 0 ? android.media.AudioAttributes.USAGE_NOTIFICATION : android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                nc.getMethod("setSound", Uri.class, android.media.AudioAttributes.class).invoke(ch, sound(ctx, LEVELS[i]), attrs);
                nc.getMethod("enableVibration", boolean.class).invoke(ch, true);
                nc.getMethod("setVibrationPattern", long[].class).invoke(ch,
                    i == 0 ? new long[]{0, 220, 120, 220} : new long[]{0, 400, 150, 400, 150, 800});
                // إضاءة بلون العلامة
                nc.getMethod("enableLights", boolean.class).invoke(ch, true);
                nc.getMethod("setLightColor", int.class).invoke(ch, android.graphics.Color.parseColor("#0B6B63"));
                // يظهر في شاشة القفل
                nc.getMethod("setLockscreenVisibility", int.class).invoke(ch, Notification.VISIBILITY_PUBLIC);
                // Only waiting and alarm may sound through Do Not Disturb.
                if (i > 0) nc.getMethod("setBypassDnd", boolean.class).invoke(ch, true);
                create.invoke(mgr, ch);
            }
            // قناة منخفضة لإشعار الخلفية بدون شارة
            Object bg = nc.getConstructor(String.class, CharSequence.class, int.class)
                .newInstance(CH_BG, "شاطر شغال", NotificationManager.IMPORTANCE_MIN);
            nc.getMethod("setShowBadge", boolean.class).invoke(bg, false);
            create.invoke(mgr, bg);
            // نظّف القنوات القديمة
            for (String old : new String[]{"messages", "shater_new", "shater_waiting", "shater_alarm"}) {
                // Each delete is tried on its own, so one failure doesn't stop the rest.
                try { NotificationManager.class.getMethod("deleteNotificationChannel", String.class).invoke(mgr, old); }
                catch (Exception ignore) {}
            }
        } catch (Exception ignore) {}
    }

    @SuppressWarnings("deprecation")
    static Notification.Builder builder(Context ctx, String channelId) {
        Notification.Builder b = new Notification.Builder(ctx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try { Notification.Builder.class.getMethod("setChannelId", String.class).invoke(b, channelId); }
            catch (Exception ignore) {}
        }
        // أيقونة الإشعار + لون العلامة
        b.setSmallIcon(R.drawable.ic_notify)
         .setColor(android.graphics.Color.parseColor("#0B6B63"));
        return b;
    }

    // معرف قناة إشعار الخلفية
    static final String CH_BG = "background";

    /** يفتح التطبيق عند الضغط، مع الرابط إن وُجد */
    static PendingIntent open(Context ctx, String url, int reqCode) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (url != null) i.putExtra("url", url);
        // FLAG_IMMUTABLE is required from API 31.
        return PendingIntent.getActivity(ctx, reqCode, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int seq = 100;

    static void message(Context ctx, String title, String body, String url) { message(ctx, title, body, url, "new"); }

    /**
     * إشعار جوال بمستوى: new=عادي، waiting وalarm بأولوية قصوى وشاشة كاملة
     * وصوت متكرر حتى يتفاعل المستخدم.
     */
    static void message(Context ctx, String title, String body, String url, String lvl) {
        try {
            // Runs on every message; creating a channel that already exists leaves its settings as
            // they are.
            channels(ctx);
            lvl = level(lvl);
            // True only for level "new". Waiting and alarm instead get max priority, the call
            // category, a full-screen intent and the insistent flag.
            boolean quiet = "new".equals(lvl);
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // مع url: معرف ثابت مأخوذ من الرابط، بدونه: معرف متسلسل جديد
            int id;
            // The same url always maps to the same id, so a repeat replaces its notification.
            // Masking the sign bit keeps the hash non-negative, giving ids 1000 to 100999; e.g.
            // 123456789 % 100000 = 56789, so id 57789.
            if (url != null && url.length() > 0) id = 1000 + (url.hashCode() & 0x7fffffff) % 100000;
            else id = ++seq;
            if (body == null) body = "";
            // The notification id doubles as the request code, so each id gets its own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes its url extra.
            PendingIntent pi = open(ctx, url, id);
            Notification.Builder b = builder(ctx, channel(lvl))
                .setContentTitle(title == null || title.length() == 0 ? "شاطر" : title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(quiet ? Notification.PRIORITY_HIGH : Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(quiet ? Notification.CATEGORY_MESSAGE : Notification.CATEGORY_CALL)
                .setContentIntent(pi);
            // قبل أندرويد 8: الصوت والاهتزاز والإضاءة على الإشعار نفسه
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                b.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                b.setSound(sound(ctx, lvl));
            }
            if (!quiet) b.setFullScreenIntent(pi, false); // يظهر بشاشة كاملة فوق القفل
            Notification n = b.build();
            // This flag is set on the built Notification, so it has to come after build().
            if (!quiet) n.flags |= Notification.FLAG_INSISTENT; // يكرر الصوت حتى يتفاعل المستخدم
            mgr.notify(id, n);
        } catch (Exception ignore) {}
    }

    /** يمسح كل إشعارات التطبيق */
    static void clearAll(Context ctx) {
        try { ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll(); } catch (Exception ignore) {}
    }

    /** المستخدم مفعل الإشعارات للتطبيق؟ */
    static boolean enabled(Context ctx) {
        try {
            NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // If this fails, the method reports notifications as enabled.
            return (Boolean) NotificationManager.class.getMethod("areNotificationsEnabled").invoke(mgr);
        } catch (Exception e) { return true; }
    }
}
