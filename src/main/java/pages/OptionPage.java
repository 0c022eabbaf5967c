/*
 * Bare Fragment; newInstance returns a fresh instance without arguments.
 */
package pages;

import androidx.fragment.app.Fragment;

public class OptionPage extends Fragment {

    public static OptionPage newInstance() {
        return new OptionPage();
    }
}
