/*
 * Activity declaring no members, so only Activity's default behaviour applies.
 */
package tw.com.peltanor.app;

import android.app.Activity;

public class AppTutorialActivity extends Activity {
}
