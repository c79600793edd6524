/*
 * Robolectric tests of the screens that show HTML pages. ServicesFragment and CompanyFragment are
 * reached through the main activity's bottom navigation. Each must load exactly the header, one
 * page's HTML and the footer, and must switch pages when its labels are clicked. WebPageFragment
 * must load its URL with a query suffix, open followed links in its own WebView and step back on
 * the back key. The main activity and server fields are inherited from ScreenTest. page() rebuilds
 * the expected markup from server.data, so each assertion compares against the same JSON the app
 * was served.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.gecod.bartolini.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.ScreenTest;
import app.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ScreenTest {
    /** The page shown: the pages' header, the page's HTML from the stand-in, the footer. */
    static String shown(WebView web) {
        // Reads the data argument of the last loadDataWithBaseURL call recorded by the WebView
        // shadow, so pages loaded by URL are not seen here.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page at index of the stand-in's page list, as the screens wrap it. */
    String page(int index) throws Exception {
        // The parts are joined with no separator. Indexes 0 to 2 are the three services pages and
        // 3 to 4 the two company pages, in the order the tests below click them.
        return server.data.getString("pageHeader") + server.data.getJSONArray("pages").getJSONObject(index).getString("html")
                + server.data.getString("pageFooter");
    }

    @Test
    public void servicesAndCompanyTabsShowTheirPagesAndOpenLinksOutside() throws Exception {
        main.navigationView.setSelectedItemId(R.id.nav_servizi);
        // The condition is already true, so this returns as soon as await has done whatever it
        // runs before its first check. The fragment lookup below relies on the tab switch having
        // been committed by then.
        StandIn.await(() -> true);
        ServicesFragment services = (ServicesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        assertEquals(page(0), shown(services.webView));
        assertTrue(shown(services.webView).contains("Servizi Italia"));
        services.text2.performClick();
        assertEquals(page(1), shown(services.webView));
        services.text3.performClick();
        assertEquals(page(2), shown(services.webView));
        assertEquals("Logistica", services.text3.getText().toString());
        // A true return means the WebViewClient takes the link away from the WebView. The next
        // line checks that it went to another activity with the link as its data.
        assertTrue(shadowOf(services.webView).getWebViewClient().shouldOverrideUrlLoading(services.webView, "https://www.carrier.example/it/italia"));
        assertEquals("https://www.carrier.example/it/italia", shadowOf(main).getNextStartedActivity().getDataString());

        main.navigationView.setSelectedItemId(R.id.nav_azienda);
        StandIn.await(() -> true);
        CompanyFragment company = (CompanyFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        assertEquals(page(3), shown(company.webView));
        company.secondServiceView.performClick();
        assertEquals(page(4), shown(company.webView));
        assertEquals("Note legali", company.secondServiceView.getText().toString());
    }

    @Test
    public void webPageKeepsLinksInsideAndBackWalksItsHistory() throws Exception {
        // This fragment goes into R.id.container, not frameContent, and onto the back stack. The
        // wait below needs both a WebView and a loaded URL, because creation and loading happen
        // after commit.
        WebPageFragment page = WebPageFragment.newInstance(main.getString(R.string.url_privacy));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).addToBackStack(null).commit();
        StandIn.await(() -> page.webView != null && shadowOf(page.webView).getLastLoadedUrl() != null);
        assertEquals(main.getString(R.string.url_privacy) + "?no-fx-cookie=1", shadowOf(page.webView).getLastLoadedUrl());

        // The return value is ignored. Unlike the services tab, this page must load the link in
        // its own WebView.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://www.carrier.example/it/cookie");
        assertEquals("https://www.carrier.example/it/cookie", shadowOf(page.webView).getLastLoadedUrl());
        // The shadow is told there is history, so that the back key takes the goBack branch rather
        // than leaving the screen.
        shadowOf(page.webView).setCanGoBack(true);
        // View exposes no getter for its key listener, so reflection pulls the fragment's listener
        // out of View's internal ListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page.webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(page.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
    }
}
