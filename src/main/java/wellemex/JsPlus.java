/*
 * Implements an `IFeature` plugin that the io.dcloud runtime calls with an action name and string
 * parameters from page script. `execute` switches on the action to do one of four things: tint the
 * status bar, switch the status bar icon style, evaluate a callback script in every webview loaded
 * from a URL, or attach a Java object to the underlying platform `WebView` as a script interface.
 * Window and `WebView` changes are posted with `runOnUiThread` so they run on the activity's main
 * thread. Every action, known or not, returns "true". The `AndroidJs` bridge is static, so every
 * webview that receives the init action shares the same instance.
 */
package wellemex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.lang.reflect.Field;
import java.util.List;

import wellemex.util.Zlog;

public class JsPlus implements IFeature {

    /**
     * Single bridge object shared by every webview that runs the init action, exposed to script
     * under the name "a"; it holds no fields.
     */
    private static AndroidJs androidJs = new AndroidJs();

    public static final String ACTION_JUMP_URL="jump";
    /**
     * Action names matched in `execute`, passed by page script as the action argument.
     */
    public static final String ACTION_CHANGE_TITLE_COLOR = "titleColor";
    public static final String  ACTION_CHANGE_TITLE_FONT_DARK = "titleFontDark";

    public static final String ACTION_INIT = "init";

    private IWXAPI iwxapi;

    @Override
    public String execute(IWebview pWebview, String action, String[] params) {
        switch (action) {
            // For the URL in `params[0]`, runs `ccbCallback(...)` in every webview the SDK reports
            // for that URL. `JSON.toJSONString` quotes and escapes the text so it enters the
            // script as a single string literal.
            case "action":
                String url = params[0];
                List<IWebview> webviews = SDK.obtainAllIWebview(url);
                for (IWebview webview : webviews) {
                    String originalUrl = webview.getOriginalUrl();
                    webview.evalJS("ccbCallback("+JSON.toJSONString("调用Js方法"+originalUrl)+")");
                }
                break;
            case "test":
                Zlog.syso("test!");
                break;
            case ACTION_CHANGE_TITLE_COLOR:
                if (params.length > 0) {
                    // `Color.parseColor` accepts forms such as "#RRGGBB" or "#AARRGGBB", so
                    // "#FF0000" becomes 0xFFFF0000. A malformed string throws
                    // `IllegalArgumentException` out of `execute` before anything is posted.
                    int argb = Color.parseColor(params[0]);
                    pWebview.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSimpleStatusBarColor(pWebview.getActivity(), argb);
                        }
                    });
                }
                break;
            case ACTION_CHANGE_TITLE_FONT_DARK:
                if (params.length > 0) {
                    // `Boolean.parseBoolean` is true only for "true" in any letter case; "1",
                    // "yes" or an empty string all give false.
                    boolean isDark = Boolean.parseBoolean(params[0]);
                    Zlog.syso("isDark:"+isDark);
                    pWebview.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAndroidNativeLightStatusBar(pWebview.getActivity(), isDark);
                        }
                    });
                }
                break;
            case ACTION_INIT:
                Zlog.syso("addjs:" + pWebview.getClass());
                // Only an `AdaWebview` is handled; any other `IWebview` type falls through and
                // nothing is attached.
                if (pWebview instanceof AdaWebview) {
                    AdaWebview adaWebview = (AdaWebview) pWebview;
                    Zlog.syso("findAdaWebView:" + adaWebview);
                    try {
                        // Reflection reads the private `mWebViewImpl` field to reach the platform
                        // `WebView`. If the field is missing or inaccessible, the stack trace is
                        // printed and the action still returns "true".
                        Field webviewField = AdaWebview.class.getDeclaredField("mWebViewImpl");
                        webviewField.setAccessible(true);
                        Object o = webviewField.get(adaWebview);
                        if (o instanceof WebView) {
                            WebView findWebView = (WebView) o;
                            Zlog.syso("findWebview:" + o);
                            pWebview.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // `WebView` methods must be called on the UI thread. The
                                    // injected object becomes visible to script as window.a only
                                    // after the next page load.
                                    findWebView.addJavascriptInterface(androidJs, "a");
                                }
                            });
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // The same result is returned for unknown actions and for cases skipped because of missing
        // parameters, so callers cannot detect failure from it.
        return "true";
    }

    /**
     * 设置状态栏颜色
     */
    public static void setSimpleStatusBarColor(Activity activity, int color) {
        // `setStatusBarColor` exists from Lollipop on, so older devices are left unchanged.
        // `FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS` must be set for the window to paint the given color
        // behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 设置暗亮主题
     * @param activity
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // `setSystemUiVisibility` replaces the whole flag set, so each branch writes a complete
        // combination. true adds `LIGHT_STATUS_BAR`, which draws dark icons for a light bar; false
        // omits it, which clears any earlier light setting. Both branches keep
        // `LAYOUT_FULLSCREEN`, so content lays out under the status bar either way.
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * No per-app setup is done; the only shared state is the static bridge.
     */
    @Override
    public void init(AbsMgr absMgr, String s) {

    }

    @Override
    public void dispose(String s) {

    }

    public static class AndroidJs {
        @JavascriptInterface
        public void a(String path) {
            Zlog.syso("path:" + path);
        }
    }
}
