// Stand-in for the HTML5+ host runtime, which no registry serves: the webview the host opens for a page, on a WebAppActivity.
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Loads the url in a plain WebView with JavaScript on, then registers itself with SDK; evalJS logs
 * the script and runs it on the UI thread, and every frame's app is the activity.
 */
public class AdaWebview implements IWebview {

    private final WebAppActivity activity;
    private final String url;
    private final WebView mWebViewImpl;

    public AdaWebview(WebAppActivity activity, String url) {
        this.activity = activity;
        this.url = url;
        mWebViewImpl = new WebView(activity);
        mWebViewImpl.getSettings().setJavaScriptEnabled(true);
        mWebViewImpl.loadUrl(url);
        SDK.open(this);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getOriginalUrl() {
        return url;
    }

    @Override
    public void evalJS(final String script) {
        Log.i("AdaWebview", "evalJS " + script);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewImpl.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public IFrameView obtainFrameView() {
        return new IFrameView() {
            @Override
            public IApp obtainApp() {
                return activity;
            }
        };
    }
}
