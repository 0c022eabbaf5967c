/*
 * Bare Fragment; newInstance returns a fresh instance without arguments.
 */
package pages;

import androidx.fragment.app.Fragment;

public class MainPage extends Fragment {

    public static MainPage newInstance() {
        return new MainPage();
    }
}
