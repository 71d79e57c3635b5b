package com.veldevex.shater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * الواجهة الوحيدة: تطبيق الويب داخل WebView.
 */
public class MainActivity extends Activity {

    // النشاط الحي، ويُمسح عند تدميره
    static MainActivity current;
    // True while the activity is on screen; the service then posts no notification.
    static boolean visible;

    private WebView web;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        current = this;
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        // روابط تطبيق الويب تفتح داخل التطبيق
        web.setWebViewClient(new WebViewClient());
        web.addJavascriptInterface(new Page(), "Shater");
        setContentView(web);
        web.loadUrl(url(getIntent()));
    }

    /** ضغطة إشعار والتطبيق شغال */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        web.loadUrl(url(intent));
    }

    @Override
    protected void onStart() { super.onStart(); visible = true; }

    @Override
    protected void onStop() { visible = false; super.onStop(); }

    @Override
    protected void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }

    /**
     * The "url" extra: absent, app_url; a path is resolved against app_url; a whole address stays
     * as it is.
     */
    private String url(Intent i) {
        String base = getString(R.string.app_url), u = i.getStringExtra("url");
        return u == null ? base : java.net.URI.create(base).resolve(u).toString();
    }

    /** FCM يستدعيها من خيطه، فالرمز يُسلّم للصفحة على خيط الواجهة */
    void deliverToken(String token) {
        runOnUiThread(() -> web.evaluateJavascript(
            "window.shaterToken && shaterToken(" + JSONObject.quote(token) + ")", null));
    }

    /** ما تناديه الصفحة باسم window.Shater */
    final class Page {
        @JavascriptInterface
        public void message(String title, String body, String url) { Notify.message(MainActivity.this, title, body, url); }

        @JavascriptInterface
        public void clear() { Notify.clearAll(MainActivity.this); }

        @JavascriptInterface
        public boolean enabled() { return Notify.enabled(MainActivity.this); }
    }
}
