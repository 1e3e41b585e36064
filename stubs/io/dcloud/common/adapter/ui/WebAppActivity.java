// Stand-in for the HTML5+ host runtime, which no registry serves: the activity that shows an app's pages and hands its
// permission results to the listeners the plug-ins register.
package io.dcloud.common.adapter.ui;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;

import java.util.ArrayList;
import java.util.List;

public class WebAppActivity extends Activity implements IApp {

    // SysEventType has onRequestPermissionsResult alone.
    private final List<ISysEventListener> listeners = new ArrayList<>();

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        listeners.add(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ISysEventListener listener : listeners) {
            listener.onExecute(ISysEventListener.SysEventType.onRequestPermissionsResult,
                    new Object[]{requestCode, permissions, grantResults});
        }
    }
}
