/*
 * Shows one web page inside the app. newInstance stores the URL, with ?no-fx-cookie=1 appended, in
 * the fragment arguments, and onCreateView reads it back. onActivityCreated configures the
 * WebView, installs a client that loads every navigation in the same WebView, loads the page and
 * adds a key listener. Back presses go through the WebView's history first and leave the fragment
 * only when that history is empty.
 */
package app.tracking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gecod.bartolini.activity.R;

import app.brt.AppUtils;

public final class WebPageFragment extends androidx.fragment.app.Fragment {
    public final WebPageClient client = new WebPageClient();
    public String url;
    public View rootView;
    public WebView webView;

    public static WebPageFragment newInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        // The marker is joined with "?", so a path ending /help becomes /help?no-fx-cookie=1.
        args.putString("url", url + "?no-fx-cookie=1");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedStateInstanceState) {
        // Only inflates and reads the argument; WebView setup waits for onActivityCreated so the
        // view exists before settings are applied.
        rootView = AppUtils.inflater.inflate(R.layout.web_fragment, container, false);
        webView = rootView.findViewById(R.id.web);
        // Read here and loaded in onActivityCreated, so url is set before the load.
        url = getArguments().getString("url");
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setMinimumFontSize(1);
        this.webView.getSettings().setMinimumLogicalFontSize(1);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // The client is set before loadUrl so navigation from the first page already goes through
        // it.
        this.webView.setWebViewClient(this.client);
        this.webView.loadUrl(this.url);
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Non-down events of back are consumed so the up event of a back press does not
                // trigger a second back action; those of other keys reach the page.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back with history steps the WebView back one page; without history the activity
                // handles back as usual, and either way the event is consumed.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    getActivity().onBackPressed();
                }
                return true;
            }
        });
    }

    public final class WebPageClient extends WebViewClient {
        /**
         * Adds nothing to the default handling.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every URL in this WebView and returning true keeps link taps inside the app,
            // unlike CompanyFragment, which hands them to an outside viewer.
            webView = view;
            webView.loadUrl(url);
            return true;
        }
    }
}
