/*
 * Both methods log `msg` at info level under the tag "Zlog"; they behave identically.
 */
package wellemex.util;

import android.util.Log;

public class Zlog {

    public static void syso(String msg){
        Log.i("Zlog",msg);
    }

    public static void i(String msg){
        Log.i("Zlog",msg);
    }
}
