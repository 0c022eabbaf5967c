/*
 * Bare Fragment; newInstance returns a fresh instance without arguments.
 */
package pages;

import androidx.fragment.app.Fragment;

public class LinkPage extends Fragment {

    public static LinkPage newInstance() {
        return new LinkPage();
    }
}
