/*
 * Exercises the in-app browser through Robolectric's shadow WebView: the first load with its
 * headers and user agent, the toolbar menu that follows loading state and history, and the routing
 * of links in shouldOverrideUrlLoading to the download manager, the main screen's player or
 * another app. open builds the activity and idles the main looper so that work posted during
 * setup, such as the first load, has run before the assertions. The shadow records load calls,
 * history and invocation counts, and the tests read these back.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    private static final String PAGE = "http://127.0.0.1:18081/index.html";
    private static final String NEXT = "http://127.0.0.1:18081/next.html";
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private WebBrowserActivity open(Intent intent) {
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // Runs the tasks queued on the main thread while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsThePageWithTheAppsUserAgentAndLanguageAndTheMenuActsOnIt() {
        // Set before opening, so the first load sends "de" in its Accept-Language header.
        app.appPrefs.setDisplayLanguage("de");
        WebBrowserActivity activity = open(new Intent(app, WebBrowserActivity.class).putExtra("URL", PAGE).putExtra("TITLE", "Start"));
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("de", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(app.userAgent, activity.webView.getSettings().getUserAgentString());

        // the page shown is the second of the history; while a page loads Stop shows instead of Refresh; back and forward show when possible
        web.getWebViewClient().onPageStarted(activity.webView, PAGE, null);
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory(NEXT);
        // Rebuilding the menu is posted, so the looper is idled before the items are checked.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = activity.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        // The finished callback ends the loading state; after idling, Cancel is hidden again.
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_backward);
        shadowOf(activity).clickMenuItem(R.id.menu_forward);
        // Each menu click calls the WebView once, and the shadow counts reload, back and forward
        // separately.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share uses the current history entry, NEXT, rather than the first loaded PAGE.
        assertEquals(NEXT, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_launch_browser);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(NEXT), browser.getData());
    }

    @Test
    public void routesDownloadMediaAndMarketLinksAndClosesWithoutAUrl() {
        // Set so that the queued download is restricted to wifi.
        app.appPrefs.setWifiOnlyDownload(true);
        WebBrowserActivity activity = open(new Intent(app, WebBrowserActivity.class).putExtra("URL", PAGE));
        ShadowWebView web = shadowOf(activity.webView);

        // Returning true means the web view does not load the link itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1:18081/guide.pdf"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(Uri.parse("http://127.0.0.1:18081/guide.pdf"), request.getUri());
        // The destination comes from networkHelper.getDownloadUri with the link's last path
        // segment, guide.pdf.
        assertEquals(app.networkHelper.getDownloadUri("guide.pdf"), request.getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());

        // the episode goes to the main screen's player, not into the page
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1:18081/episode.mp3"));
        // The player's current item carries the link as its enclosure.
        assertEquals("http://127.0.0.1:18081/episode.mp3", main.player.currentItem.getEnclosureLink());

        web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "market://details?id=com.example");
        assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(activity).getNextStartedActivity().getData());
        // The last loaded URL is still PAGE, so the market link never reached the web view; it
        // opened an outside activity instead.
        assertEquals(PAGE, web.getLastLoadedUrl());

        // Without a URL extra the activity finishes during setup.
        assertTrue(open(new Intent(app, WebBrowserActivity.class).putExtra("TITLE", "none")).isFinishing());
    }
}
