/*
 * Copies the stored national_id preference into a WebView cookie for the site; with nothing stored
 * the cookie reads national_id=null.
 */
package helper;

import android.content.Context;
import android.webkit.CookieManager;

import tw.com.peltanor.app.util.ApplicationHelper;

public class MemberHelper {

    public static void init(Context context) {
        String nationalId = ((ApplicationHelper) context.getApplicationContext()).getValue("national_id");
        CookieManager.getInstance().setCookie("http://www.site.example", "national_id=" + nationalId);
    }
}
