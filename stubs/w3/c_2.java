// Stand-in for an outside library known only by obfuscated names (w3.c_2) that no registry serves: its calls do nothing.
package w3;

import android.content.Context;

public class c_2 {

    public static void d(Context context) {
    }

    public static void a(Context context, int value) {
    }
}
