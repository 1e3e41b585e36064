// Stand-in for the HTML5+ host runtime, which no registry serves: hands a plug-in's answer to the page's callback.
package io.dcloud.common.util;

import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 2;

    /** Evaluates plusCallback(callbackId, message, status, keepCallback) in the page. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.evalJS("plusCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(message)
                + "," + status + "," + keepCallback + ")");
    }
}
