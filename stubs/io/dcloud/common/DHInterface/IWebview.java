// Stand-in for the HTML5+ host runtime, which no registry serves: the page that called a plug-in.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    String getOriginalUrl();

    void evalJS(String script);

    IFrameView obtainFrameView();
}
