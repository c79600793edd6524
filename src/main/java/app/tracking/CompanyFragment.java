/*
 * Shows two tabs whose labels are the titles of the first two global pages and whose content is
 * HTML loaded into one WebView. A tab click marks itself selected, shows the activity's spinner
 * and loads its page wrapped in the shared header and footer. The nested web client hides the
 * spinner when loading finishes and sends tapped links to an outside viewer. The profile tab is
 * clicked at the end of view creation, so it is the one shown first.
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

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;


import app.brt.AppGlobals;
import app.brt.AppUtils;

public final class CompanyFragment extends androidx.fragment.app.Fragment {
    public View rootView;
    /**
     * Created with the fragment, and installed on the WebView in onCreateView.
     */
    public final CompanyWebClient client = new CompanyWebClient();
    public TextView firstServiceView, secondServiceView;
    public WebView webView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedStateInstanceState) {
        // Besides inflating the layout, sets up the activity's navigation view: a white
        // background, the fourth menu item (index 3) checked, and the view made visible.
        rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_azienda, container, false);
        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(3).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);
        firstServiceView = rootView.findViewById(R.id.servizi_1);
        secondServiceView = rootView.findViewById(R.id.servizi_2);
        webView = rootView.findViewById(R.id.webview);
        // Script, DOM storage and a wide viewport with overview mode let the HTML run its scripts
        // and scale to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        try {
            // With a null page list the tab labels keep their layout text; a list with one entry
            // sets the first label, then the second get throws and is caught.
            if (AppGlobals.pages.pages != null) {
                firstServiceView.setText(AppGlobals.pages.pages
                                             .get(0).title);
                secondServiceView.setText(AppGlobals.pages.pages
                                              .get(1).title);
            }
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            // Clears the WebView to an empty page when the titles cannot be read.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        }
        firstServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setCurrentScreen(getActivity(), "azienda_profilo",
                                          "azienda");
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                // The selected tab gets white text on the red background and the other gets red
                // text on the grey one; the second listener swaps these roles.
                firstServiceView.setTextColor(getResources().getColor(R.color.cl_bianco));
                secondServiceView.setTextColor(getResources().getColor(R.color.cl_rosso));
                firstServiceView.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                secondServiceView.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // The profile HTML is pageHtml entry 3, wrapped in the shared header and
                    // footer; a missing entry shows an empty page.
                    webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader
                                                + AppGlobals.pageHtml.get(3) + AppGlobals.pages.htmlFooter,
                                                "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }
            }
        });
        secondServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setCurrentScreen(getActivity(),
                                          "azienda_note_legali", "azienda");
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                secondServiceView.setTextColor(getResources().getColor(R.color.cl_bianco));
                firstServiceView.setTextColor(getResources().getColor(R.color.cl_rosso));
                secondServiceView.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                firstServiceView.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // The legal notes HTML is pageHtml entry 4, wrapped the same way as the
                    // profile tab.
                    webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader
                                                + AppGlobals.pageHtml.get(4) + AppGlobals.pages.htmlFooter,
                                                "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }
            }
        });
        // performClick runs the profile listener right away, so the spinner shows and the profile
        // HTML loads before the view is returned.
        firstServiceView.performClick();
        return rootView;
    }

    public final class CompanyWebClient extends WebViewClient {
        /**
         * Hides the spinner that each tab click showed, once the loaded page finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the field pointing at the WebView that raised the navigation.
            webView = view;
            startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
            // Returning true stops the WebView from loading the link itself; the ACTION_VIEW
            // intent opens it in whatever activity handles the URI instead.
            return true;
        }
    }
}
