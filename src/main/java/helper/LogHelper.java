/*
 * Logs any value at debug level; null prints as "null".
 */
package helper;

import android.util.Log;

public class LogHelper {

    public static void log(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }
}
