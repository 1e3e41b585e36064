// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: shows a toast in the running application.
package com.tongchuang.phonelive.utils;

import android.app.ActivityThread;
import android.widget.Toast;

public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
