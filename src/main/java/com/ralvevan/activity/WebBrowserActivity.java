/*
 * Shows one web page in an in-app WebView, with a themed toolbar, a progress bar and a menu for
 * back, forward, refresh, stop, open-externally and share; the start address and title come from
 * the launching intent. onCreate applies theme and locale, sets up the WebView, attaches
 * BrowserChromeClient and PageViewClient, then either restores saved history or loads the start
 * URL with an Accept-Language header. The two inner clients write the shared flags pageLoaded,
 * redirecting and loadFailed, and onPrepareOptionsMenu reads them whenever the menu is
 * invalidated. PageViewClient routes each navigation: some URLs go to other apps, some to the
 * download manager, and the rest load here. File picks started by the chrome client come back
 * through onActivityResult.
 */
package com.ralvevan.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.TextUtilsCompat;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import permission.PermissionHelper;

import util.ColorUtils;
import util.DimensionUtils;
import util.ErrorLogger;

import helper.LocaleHelper;

import helper.FilePathHelper;
import helper.MenuTintHelper;
import helper.MimeTypeHelper;

/**
 * appContext, toolbar, webView and progressBar are assigned in onCreate and used by the lifecycle,
 * menu and client callbacks below.
 */
public class WebBrowserActivity extends BaseActivity {

    public ApplicationContext appContext;
    public Toolbar toolbar;

    public String baseUrl = "http://appyet_base";
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Start address read from the URL extra. Refresh after a failed load and loadStartUrl both go
     * back to it, not to the page currently shown.
     */
    public String url;
    public String title;
    /**
     * Set by onReceivedError and cleared whenever url is loaded afresh. While it is true, the
     * refresh item loads url again instead of calling reload.
     */
    public boolean loadFailed;
    /**
     * Pending single-URI file-chooser callback. onActivityResult answers whichever of the two
     * callbacks is set and then clears both.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Together with redirecting, this drives the stop/refresh toggle: refresh shows only when
     * pageLoaded is true and redirecting is false. It starts true, so before any page callback the
     * menu shows refresh.
     */
    public boolean pageLoaded = true;
    public boolean redirecting = false;
    public Drawable drawable = null;

    /**
     * Colors the whole title with the contrast color of the theme's action-bar background, so the
     * text reads on either a light or a dark bar. Any exception, such as an unparsable color, is
     * only logged and leaves the previous title in place.
     */
    public final void setColoredTitle(String title, String pageUrl) {
        try {
            SpannableString spannableString = new SpannableString(title);
            int color = ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle(spannableString);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The incoming context is replaced by the result of LocaleHelper.wrap before it is attached,
     * so everything the activity resolves goes through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    
    /**
     * Request code 1 is the code every file-chooser launch in BrowserChromeClient uses; results
     * with other codes are ignored here. Each pending callback receives a file URI built from the
     * path FilePathHelper resolves. If the pick was cancelled or returned no data, the callback
     * receives null instead, so the page's file request is always answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (filePathCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FilePathHelper.getPath(WebBrowserActivity.this, result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(uri);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
            if (filePathCallbacks != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FilePathHelper.getPath(WebBrowserActivity.this, result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallbacks.onReceiveValue(new Uri[] { uri });
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after answering, so a later result cannot reach a
            // callback that has already received a value.
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

    /**
     * In landscape the toolbar is 48dp high with the small title style; in portrait it is 56dp
     * with the medium style. Any other orientation value leaves the toolbar unchanged. In every
     * case the locale is reapplied afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 48);
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceSmall);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 56);
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceMedium);
        }
        LocaleHelper.applyLocale(this);
    }


    /**
     * The theme is applied before super.onCreate so it is in place when the window and content
     * view are built. All setup runs in one try block: if a step throws, the exception is logged
     * and the remaining steps are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appContext = (ApplicationContext) getApplicationContext();

            appContext.themeManager.applyTheme(this);

            super.onCreate(savedInstanceState);
            LocaleHelper.applyLocale(this);
            // Only right-to-left locales change the decor view's direction.
            boolean isLtr = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
            if (!isLtr) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            setContentView(R.layout.web);

            toolbar = (Toolbar) findViewById(R.id.app_bar);
            // A white contrast color means the bar background is dark. In that case the popups and
            // the toolbar context take the dark overlay; otherwise they take the light overlays.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
            } else {
                toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Light);
                toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Light);
            }

            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // The same test picks the up arrow: light arrows on a dark bar and dark arrows on a
            // light one. The arrow points right in right-to-left layouts, where the back direction
            // is mirrored.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                } else {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            } else {
                if (appContext.isRtl()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                } else {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            // Find our ProgressBar widget defined in our layout file
            progressBar = (ProgressBar) findViewById(R.id.web_progress);
            // onProgressChanged reports values from 0 to 100, so this maximum lets progress be
            // passed through unchanged.
            progressBar.setMax(100);

            webView = (WebView) findViewById(R.id.web);

            // Pages get DOM storage and JavaScript, and scripts may open windows without a user
            // gesture.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            webView.getSettings().setSupportMultipleWindows(false);

            // Pinch zoom uses the built-in controls with the on-screen zoom buttons hidden. The
            // wide viewport lets pages declare their own viewport width.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);

            // Every request from this WebView carries the app-wide user agent held by appContext.
            webView.getSettings().setUserAgentString(appContext.userAgent);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebChromeClient(new BrowserChromeClient(this));
            webView.setWebViewClient(new PageViewClient());
            // Responses the WebView does not display are queued with the system DownloadManager.
            // When storage permission is missing, this listener only requests it with code 123 and
            // queues nothing, so the user must start the download again after granting.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    try {
                        final String[] requiredPermissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (PermissionHelper.hasPermissions(WebBrowserActivity.this, requiredPermissions)) {
                            appContext.networkHelper.prepareDownloadDir();

                            DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // networkHelper derives the file name from the URL and MIME type. The
                            // same name is used for the destination URI, the notification title
                            // and the toast.
                            final String fileName = appContext.networkHelper.getFileName(null, url, mimetype);
                            request.setDestinationUri(appContext.networkHelper.getDownloadUri(fileName));
                            // The notification stays visible after completion. The wifi-only
                            // preference limits the download to wifi; otherwise wifi or mobile
                            // data are allowed. Roaming is never allowed.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            if (appContext.appPrefs.isWifiOnlyDownload()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);

                            request.setMimeType(mimetype);
                            dm.enqueue(request);

                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            PermissionHelper.requestPermissions(WebBrowserActivity.this, null, 123, requiredPermissions);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });

            // Focus is given to the WebView at start and requested again on each press or release,
            // so text fields inside the page can take keyboard input.
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false leaves the touch unconsumed, so the WebView still scrolls,
                    // zooms and follows links.
                    return false;
                }
            });

            // Cookie setup has its own try block, so a failure here is logged and the page still
            // loads. Third-party cookies are accepted for this WebView, which lets frames from
            // other hosts keep their cookies.
            try {
                // cookie sync
                CookieSyncManager.createInstance(WebBrowserActivity.this);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Must run before the title and load steps below, because it fills url and title.
            readIntentExtras();

            setColoredTitle(title, url);
            // A saved bundle restores the WebView's back/forward list and current page instead of
            // loading the start URL again. A fresh start loads url with an Accept-Language header
            // from LocaleHelper; every later load in this class sends the same header.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                webView.loadUrl(url, additionalHttpHeaders);
                loadFailed = false;
            }

            // The screen is reported to syncManager under the name WebBrowser.
            appContext.syncManager.trackScreen("WebBrowser");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Whether the share item shows follows the IsAllowShare metadata flag. Dark themes get
     * white-tinted refresh and close icons and light arrows; other themes get grey600 tints and
     * dark arrows. Item visibility for navigation and stop/refresh is decided later, in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_option_menu, menu);

        MenuItem menuItemShare = menu.findItem(R.id.menu_share);
        if (menuItemShare != null) {
            menuItemShare.setVisible(appContext.metadata.MetadataSetting.IsAllowShare);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        MenuItem backwardItem = menu.findItem(R.id.menu_backward);

        if (appContext.themeManager.getThemeStyle() == ColorUtils.ThemeStyle.Dark) {
            refreshItem.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, refreshItem, R.color.white);

            cancelItem.setIcon(R.drawable.close);
            MenuTintHelper.tint(appContext, cancelItem, R.color.white);

            forwardItem.setIcon(R.drawable.arrow_right_light);

            backwardItem.setIcon(R.drawable.arrow_left_light);
        } else {
            refreshItem.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, refreshItem, R.color.grey600);

            cancelItem.setIcon(R.drawable.close);
            MenuTintHelper.tint(appContext, cancelItem, R.color.grey600);

            forwardItem.setIcon(R.drawable.arrow_right_dark);

            backwardItem.setIcon(R.drawable.arrow_left_dark);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key walks the WebView history first. Only when there is no earlier page does the
     * default handling run and close the activity. An exception is logged and also falls through
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (webView != null) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true; // 覆盖默认的后退按钮动作
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each navigation action invalidates the menu so that onPrepareOptionsMenu recomputes back,
     * forward and stop/refresh visibility. Open-in-browser and share both use the WebView's
     * current URL, not the start url. The result of super is returned even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_refresh:
                    // After a failed load, refresh goes back to the start url with the language
                    // header rather than repeating the failed request through reload; otherwise
                    // the current page is reloaded.
                    if (loadFailed) {
                        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                        additionalHttpHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(url, additionalHttpHeaders);
                        loadFailed = false;
                    } else {
                        webView.reload();
                    }
                    WebBrowserActivity.this.supportInvalidateOptionsMenu();
                    break;
                case R.id.menu_cancel:
                    webView.stopLoading();
                    WebBrowserActivity.this.supportInvalidateOptionsMenu();
                    break;
                case R.id.menu_forward:
                    webView.goForward();
                    WebBrowserActivity.this.supportInvalidateOptionsMenu();
                    break;
                case R.id.menu_backward:
                    webView.goBack();
                    WebBrowserActivity.this.supportInvalidateOptionsMenu();
                    break;
                case R.id.menu_launch_browser:
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(webView.getUrl()));
                    startActivity(i);
                    break;
                case R.id.menu_share:
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                    startActivity(Intent.createChooser(share, getString(R.string.web_share)));
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * appContext.hasChecked is false while this activity is paused and becomes true again in
     * onResume. The WebView is paused along with the activity.
     */
    @Override
    public void onPause() {
        appContext.hasChecked = false;
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        appContext.hasChecked = false;
    }

    /**
     * Back and forward appear only when the WebView history allows them. Stop replaces refresh
     * while a load runs or a redirect is being followed. For example, pageLoaded false with
     * redirecting false still shows stop, and so does pageLoaded true with redirecting true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }
        if (webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        if (pageLoaded && !redirecting) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * hasChecked is set and the locale reapplied before the WebView resumes. The superclass
     * resumes last.
     */
    @Override
    public void onResume() {
        appContext.hasChecked = true;
        LocaleHelper.applyLocale(this);

        if (webView != null) {
            webView.onResume();
        }

        super.onResume();
    }

    /**
     * Only the WebView state is written here. onCreate passes this bundle to restoreState, so
     * history survives a recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (webView != null) {
                webView.saveState(outState);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    /**
     * URL is required: without it finish() is requested, but the caller carries on with its
     * remaining steps. TITLE is optional, and title stays null when it is absent. With no extras
     * at all, neither field is set.
     */
    public final void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                if (extras.containsKey("URL")) {
                    url = extras.getString("URL");
                } else {
                    finish();
                }

                if (extras.containsKey("TITLE")) {
                    title = extras.getString("TITLE");
                }

            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Handles full-screen custom views, the progress bar, page titles, new windows and file
     * choosers. customView is non-null only while a custom view is shown. The two frames are
     * looked up from the activity layout each time a custom view is shown.
     */
    public class BrowserChromeClient extends WebChromeClient {
        public WebBrowserActivity activity;
        public ApplicationContext appContext;
        /**
         * Custom views fill the custom frame and are centred in it.
         */
        public final FrameLayout.LayoutParams layoutParams;
        public View customView;
        public FrameLayout contentFrame;
        public FrameLayout customFrame;
        public CustomViewCallback customViewCallback;
        public ProgressBar videoProgressView;

        public BrowserChromeClient(WebBrowserActivity activity) {
            this.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * One ProgressBar is created on first use and reused for every later video load.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (videoProgressView == null) {
                videoProgressView = new ProgressBar(appContext);
            }
            return videoProgressView;
        }

        /**
         * A new WebView with JavaScript and this same chrome client is handed back through the
         * transport in resultMsg, and the message is sent so the platform can connect the new
         * window. The new WebView is not added to any layout here and gets no PageViewClient.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            WebView newWebView = new WebView(view.getContext());
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.setWebChromeClient(this);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Does nothing when no custom view is shown. Otherwise the custom view is removed and
         * cleared before its callback is told. Then the page frame, action bar, free orientation
         * and non-fullscreen window are restored, undoing onShowCustomView step by step.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customFrame.removeView(customView);
            customView = null;
            customFrame.setVisibility(View.GONE);

            // Show the content view.
            this.customViewCallback.onCustomViewHidden();
            contentFrame.setVisibility(View.VISIBLE);

            activity.getSupportActionBar().show();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        /**
         * Any value below 100 shows the bar at that value; 100 hides it and resets it to 0, so the
         * next load starts from an empty bar. For example, 40 shows 40 percent, and a later 100
         * hides the bar.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress < 100) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
                progressBar.setProgress(0);
            }
        }

        /**
         * Null or empty titles are ignored, so the toolbar keeps the intent's title or the last
         * page title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null && title.length() > 0) {
                try {
                    setColoredTitle(title, view.getUrl());
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Only one custom view is allowed at a time: a second request is refused by calling its
         * callback at once. Otherwise the view fills the custom frame, the page frame and action
         * bar are hidden, the screen is forced to landscape and the window goes fullscreen. The
         * custom frame is brought to the front last so it draws over everything else.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Add the video flash to the custom frame container
            this.contentFrame = (FrameLayout) activity.findViewById(R.id.web_content_frame);

            this.customFrame = (FrameLayout) activity.findViewById(R.id.web_custom_frame);

            this.customFrame.addView(view, layoutParams);
            this.customView = view;
            this.customViewCallback = callback;

            this.contentFrame.setVisibility(View.GONE);

            activity.getSupportActionBar().hide();
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.customFrame.setVisibility(View.VISIBLE);
            this.customFrame.bringToFront();
        }

        /**
         * The array callback is stored on the activity, and a chooser for any openable content
         * starts with request code 1. Returning true tells the WebView the callback will be
         * answered, which onActivityResult does.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, FileChooserParams fileChooserParams) {
            WebBrowserActivity.this.filePathCallbacks = filePathCallbacks;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }

        /**
         * These overloads store the single-URI callback instead. Each offers any file type
         * whatever acceptType or capture holds, and its result also returns through request code
         * 1.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            WebBrowserActivity.this.filePathCallback = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            WebBrowserActivity.this.filePathCallback = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            WebBrowserActivity.this.filePathCallback = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }
    }

    /**
     * Tracks load state for the menu and reacts to specific sign-in and comment URLs. For each
     * navigation it decides whether to hand the URL to another app, download it, drop it or load
     * it in this WebView.
     */
    public class PageViewClient extends WebViewClient {

        /**
         * Loads the activity's start url, not the current page, with the Accept-Language header. A
         * failure is only logged.
         */
        public final void loadStartUrl(WebView view) {
            try {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                view.loadUrl(WebBrowserActivity.this.url, additionalHttpHeaders);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * A finish that ends a redirect hop leaves pageLoaded false and resets redirecting, so
         * only the next finish marks the page loaded and refreshes the menu. Trace: a link tapped
         * while idle leaves redirecting false. If shouldOverrideUrlLoading fires again before any
         * finish, redirecting becomes true. The first finish then only clears it, and the second
         * sets pageLoaded and shows refresh.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirecting) {
                pageLoaded = true;
            }

            if (pageLoaded && !redirecting) {
                WebBrowserActivity.this.supportInvalidateOptionsMenu();
            } else {
                redirecting = false;
            }

            // After the logout page, all cookies are removed and the start page is loaded again.
            // Clearing history stops the back key and the backward item from returning to the
            // sign-in pages.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                loadStartUrl(view);
                webView.clearHistory();
                return;
            }

            // The sign-in completion pages below likewise go back to the start url with history
            // cleared.
            if (url.startsWith("http://disqus.com/next/login-success/")) {
                loadStartUrl(view);
                webView.clearHistory();
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                loadStartUrl(view);
                webView.clearHistory();
                return;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoaded = false;
            WebBrowserActivity.this.supportInvalidateOptionsMenu();

            if (url.equals("http://base/")) {
                return;
            }

            if (url.startsWith("http://comment")) {
                loadStartUrl(view);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/google/complete/")) {
                super.onPageStarted(view, url, favicon);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
        }

        /**
         * Host lookup failures are marked as failed without a toast; any other error shows the
         * WebView's description. In both cases loadFailed makes the next refresh load the start
         * url again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Handle the error
            if (errorCode != ERROR_HOST_LOOKUP) {
                Toast.makeText(WebBrowserActivity.this, description, Toast.LENGTH_SHORT).show();
            }
            loadFailed = true;
        }

        /**
         * If pageLoaded is still false here, a load is already under way, so this navigation
         * counts as a redirect. Every path returns true, so the WebView never continues a
         * navigation on its own. URLs that are not handed off are loaded through loadUrl at the
         * end, which adds the Accept-Language header.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!pageLoaded) {
                redirecting = true;
            }

            pageLoaded = false;

            // URLs ending in simple-loading.html are dropped without loading anything.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed links, outbound redirect links and the listed share, account and help pages
            // open in whichever app handles ACTION_VIEW, not in this WebView.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.contains("//redirect.disqus.com")) {
                // Protocol-relative links get an explicit scheme
                String target = url.startsWith("//") ? "http:" + url : url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                startActivity(i);
                return true;
            }

            if (url.startsWith("https://www.facebook.com/sharer.php")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.startsWith("https://twitter.com/intent/tweet?url=")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.equals("http://disqus.com/")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.equals("http://disqus.com/account/")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.startsWith("http://docs.disqus.com/kb")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            try {

                if (url.startsWith("market://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                // Only plain http URLs are checked by MIME type. Video and audio go to
                // bookmarkStore.playMedia, and images go to an ACTION_VIEW intent started from
                // appContext.
                if (url.startsWith("http://")) {
                    final String mimeType = MimeTypeHelper.getMimeType(url);
                    if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {
                        try {
                            String type = MimeTypeHelper.getMimeType(url);
                            if (type.toLowerCase().contains("video")) {
                                appContext.bookmarkStore.playMedia(Uri.parse(url));
                            } else if (type.toLowerCase().contains("audio")) {
                                appContext.bookmarkStore.playMedia(Uri.parse(url));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                appContext.startActivity(intent);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    } else if (mimeType != null && mimeType.contains("application") && !mimeType.contains("xhtml")) {
                        final String[] requiredPermissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (PermissionHelper.hasPermissions(WebBrowserActivity.this, requiredPermissions)) {
                            appContext.networkHelper.prepareDownloadDir();

                            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            final String fileName = appContext.networkHelper.getFileName(null, url, mimeType);
                            request.setDestinationUri(appContext.networkHelper.getDownloadUri(fileName));
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            if (appContext.appPrefs.isWifiOnlyDownload()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(fileName);
                            request.setDescription(url);

                            request.setMimeType(mimeType);
                            dm.enqueue(request);

                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                            return true;
                        } else {
                            // The permission is requested and nothing is queued; the URL then
                            // falls through and loads in the WebView.
                            PermissionHelper.requestPermissions(WebBrowserActivity.this, null, 123, requiredPermissions);
                        }
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Everything not handled above loads in this WebView with the language header.
            // Returning true keeps the WebView from loading the same URL a second time.
            try {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));

                view.loadUrl(url, additionalHttpHeaders);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return true;
        }

    }

}
