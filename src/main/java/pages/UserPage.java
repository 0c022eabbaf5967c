/*
 * Bare Fragment; newInstance returns a fresh instance without arguments.
 */
package pages;

import androidx.fragment.app.Fragment;

public class UserPage extends Fragment {

    public static UserPage newInstance() {
        return new UserPage();
    }
}
