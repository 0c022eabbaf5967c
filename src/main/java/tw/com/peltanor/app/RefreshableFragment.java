/*
 * Contract for tab pages: selection hooks plus in-page back navigation.
 */
package tw.com.peltanor.app;

public interface RefreshableFragment {

    void onTabSelected();

    void onTabReselected();

    boolean canGoBack();

    void goBack();
}
