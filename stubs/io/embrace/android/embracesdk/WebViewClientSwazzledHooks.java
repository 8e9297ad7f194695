// Stand-in for the instrumentation SDK's page-load hook: it records each call and does nothing else.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class WebViewClientSwazzledHooks {
    public static final List<Object[]> calls = new ArrayList<>();

    private WebViewClientSwazzledHooks() {
    }

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
        calls.add(new Object[] {view, url, favicon});
    }
}
