// Stand-in for the live-broadcast module and its sign-in server, which cannot be had here: its main screen.
package com.tongchuang.phonelive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MainActivity extends Activity {
    public static void forward(Context context, boolean showInvite) {
        context.startActivity(new Intent(context, MainActivity.class).putExtra("showInvite", showInvite));
    }
}
