/*
 * Shows the WEBVIEW_URL argument in a JavaScript-enabled WebView it builds itself, loading it when
 * the view is created and again on reselection or on selection with refreshSession true. Each load
 * checks connectivity first, and when offline the host MainActivity shows its network error
 * instead of loading.
 */
package tw.com.peltanor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import helper.NetworkChecker;

public class WebFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        onTabReselected();
        return webView;
    }

    public void loadUrl(String url) {
        if (new NetworkChecker().isConnected(getActivity())) {
            webView.loadUrl(url);
            return;
        }
        ((MainActivity) getActivity()).showNetworkError();
    }

    public boolean canReload() {
        return webView != null;
    }

    /**
     * With no view yet nothing happens here; onCreateView loads the URL when the view is built.
     */
    public void onTabSelected(boolean refreshSession) {
        if (refreshSession && canReload()) {
            onTabReselected();
        }
    }

    public void onTabReselected() {
        // Requires an arguments bundle; a missing WEBVIEW_URL key passes null to loadUrl.
        loadUrl(getArguments().getString("WEBVIEW_URL"));
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
