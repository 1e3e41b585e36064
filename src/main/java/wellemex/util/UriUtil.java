/*
 * Builds a `Uri` for a file: on N and later a `FileProvider` content `Uri` under a fixed
 * authority, which must match the manifest provider, and earlier a plain file `Uri`.
 */
package wellemex.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtil {
    public static Uri fromFile(File file, Context context) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.nxt.xxtfw.dc.fileprovider", file);
        }else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
