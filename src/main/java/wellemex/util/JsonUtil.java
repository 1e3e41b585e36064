/*
 * Holds shared Gson instances: `gson` serializes every field, `gsonWithAnn` only fields marked
 * `@Expose`.
 */
package wellemex.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    public static final Gson gson = new Gson();

    public static final Gson gsonWithAnn = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
}
