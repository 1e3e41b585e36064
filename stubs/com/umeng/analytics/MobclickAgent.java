// Stand-in for the analytics SDK, which no registry serves: records each sign-in in the log.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public static void onProfileSignIn(String provider, String uid) {
        Log.i("MobclickAgent", "onProfileSignIn " + provider + " " + uid);
    }
}
