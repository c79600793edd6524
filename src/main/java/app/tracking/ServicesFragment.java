/*
 * Sets up a screen with three tab labels and a WebView inside the host activity, which is cast to
 * BRT_Activity_Main. onCreateView inflates the layout and checks the third bottom-navigation item.
 * It then configures the WebView, fills the labels from the first three pageInfo entries, attaches
 * a click handler to each label and clicks the first. The nested client hides the activity's
 * spinner after each page load and sends every link to an external ACTION_VIEW intent.
 */
package app.tracking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.ViewClickListener;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

public final class ServicesFragment extends Fragment {

    public View rootView;
    public WebView webView;
    public TextView text1;
    public TextView text2;
    public TextView text3;


    /**
     * A single client per fragment instance, reattached each time onCreateView builds a new view.
     */
    public final ServicesWebViewClient webViewClient = new ServicesWebViewClient();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_servizi, container, false);

        // setta icona bnav in rilievo
        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(2).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);

        // carica view
        text1 = rootView.findViewById(R.id.servizi_1);
        text2 = rootView.findViewById(R.id.servizi_2);
        text3 = rootView.findViewById(R.id.servizi_3);

        webView = rootView.findViewById(R.id.webview);
        // JavaScript, DOM storage and database storage let script-driven pages run; overview mode
        // with a wide viewport scales pages to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // A minimum of 1 for both font sizes leaves page-defined small text at the size the page
        // asks for.
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // imposta WebView Client
        webView.setWebViewClient(webViewClient);

        // If pageInfo is null, the labels keep their layout text. If it has fewer than three
        // entries, or an entry is null, the catch blanks the WebView with empty HTML. For example,
        // with two entries, text1 and text2 are set, then get(2) throws and text3 is left
        // unchanged.
        try {
            if (AppGlobals.pages.pageInfo != null) {
                text1.setText(AppGlobals.pages.pageInfo.get(0).title);
                text2.setText(AppGlobals.pages.pageInfo.get(1).title);
                text3.setText(AppGlobals.pages.pageInfo.get(2).title);
            }
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }

        // Each handler gets this fragment, so through it the handler reaches the public view
        // fields above.
        text1.setOnClickListener(new TrackingClickHandler(1, this));
        text2.setOnClickListener(new ViewClickListener(2, this));
        text3.setOnClickListener(new TabClickHandler(1, this));

        // click sul primo tab
        text1.performClick();

        return rootView;
    }

    // WebViewClient
    public final class ServicesWebViewClient extends WebViewClient {
        /**
         * Needs the fragment attached, because it casts getActivity() to reach the spinner.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            ((BRT_Activity_Main) ServicesFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        /**
         * Returning true stops the WebView from loading the link in place; the URL goes to
         * whatever app handles ACTION_VIEW for it, such as a browser for an http link.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView viewWeb, String url) {
            webView = viewWeb;
            ServicesFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    }
}
