/*
 * Reads strings from the default shared preferences, giving null for any key never stored.
 */
package tw.com.peltanor.app.util;

import android.app.Application;
import android.preference.PreferenceManager;

public class ApplicationHelper extends Application {

    public String getValue(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
    }
}
