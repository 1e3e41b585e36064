// Stand-in for the HTML5+ host runtime, which no registry serves: the webviews the host has open.
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

public class SDK {

    private static final List<IWebview> webviews = new ArrayList<>();

    public static void open(IWebview webview) {
        webviews.add(webview);
    }

    /** The open webviews (of activities not destroyed) whose page is that url. */
    public static List<IWebview> obtainAllIWebview(String url) {
        List<IWebview> found = new ArrayList<>();
        for (IWebview webview : webviews) {
            if (webview.getOriginalUrl().equals(url) && !webview.getActivity().isDestroyed()) {
                found.add(webview);
            }
        }
        return found;
    }
}
