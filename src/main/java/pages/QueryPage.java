/*
 * Bare Fragment; newInstance returns a fresh instance without arguments.
 */
package pages;

import androidx.fragment.app.Fragment;

public class QueryPage extends Fragment {

    public static QueryPage newInstance() {
        return new QueryPage();
    }
}
