/*
 * Shows the app's what's-new notes, an HTML string taken from the application metadata, in a
 * full-size WebView with a title and a close button. Links in that page pass through
 * WhatsNewWebViewClient. Market links go to other apps, and media at plain http URLs is played or
 * opened. Http files whose type contains application are downloaded through DownloadManager, and
 * everything else loads inside the view with an Accept-Language header. Downloads started by the
 * page itself go through a DownloadListener with the same request settings. Back steps through the
 * WebView's history before closing, and pause and resume flip the shared hasChecked flag on the
 * application context.
 */
package com.ralvevan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.TextUtilsCompat;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import permission.PermissionHelper;

import util.ErrorLogger;

import helper.LocaleHelper;

import helper.MimeTypeHelper;

/**
 * The Class WhatsNewActivity.
 *
 * Responsible for
 * a) Showing the what's-new notes from the app metadata
 */
public class WhatsNewActivity extends Activity
{
	public ApplicationContext appContext;

	/*
	 * The web view showing the what's-new notes.
	 * Its links may be http or market URLs.
	 */
	public WebView webView;

	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(LocaleHelper.wrap(base));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LocaleHelper.applyLocale(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		/*
		 * Get an application context.
		 * ApplicationContext provides access to global data for the application.
		 */
		appContext = (ApplicationContext) this.getApplicationContext();
		super.onCreate(savedInstanceState);
		// The locale is applied again in onResume and on every configuration change.
		LocaleHelper.applyLocale(this);

		// Check whether the default locale is laid out left to right
		boolean isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
		if (!isLeftToRight)
		{
			/*
			 * Mirror the layout for right-to-left locales.
			 */
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		// Build the layout with message's title and the close button
		setContentView(R.layout.whats_new);
		// Forces the window to the full width and height of the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// An exception anywhere in this block is logged, the remaining setup steps are skipped,
		// and the activity stays open.
		try
		{
			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(this.getString(R.string.whats_new));
			Button close = (Button) findViewById(R.id.close_button);
			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			// Prepare the web view
			webView = findViewById(R.id.web);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setUseWideViewPort(true);
			// Requests from the page carry the user agent string held on the application context.
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setDownloadListener(new DownloadListener()
			{

				@Override
				public void onDownloadStart(String url, @SuppressWarnings("unused") String userAgent,
											@SuppressWarnings("unused") String contentDisposition, String mimeType,
											@SuppressWarnings("unused") long contentLength)
				{
					// Download only when the storage permission is granted
					String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (PermissionHelper
							.hasPermissions(WhatsNewActivity.this, perms))
					{
						appContext.networkHelper.prepareDownloadDir();
						DownloadManager manager = (DownloadManager)
								appContext.getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						// networkHelper derives the name from the URL and MIME type. That one name
						// becomes the destination file, the notification title and the toast text.
						String fileName = appContext.networkHelper.getFileName(null, url, mimeType);
						request.setDestinationUri(appContext.networkHelper.getDownloadUri(fileName));
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						// Respect the user's Wi-Fi-only download preference
						if (appContext.appPrefs.isWifiOnlyDownload())
						{
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
						}
						else
						{
							request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
									DownloadManager.Request.NETWORK_MOBILE);
						}
						// Roaming is refused in both branches, so even with mobile data allowed
						// the download waits while roaming.
						request.setAllowedOverRoaming(false);
						request.setTitle(fileName);
						request.setDescription(url);
						request.setMimeType(mimeType);
						// Initiate downloading
						manager.enqueue(request);
						Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG)
								.show();
					}
					else
					{
						PermissionHelper.requestPermissions(WhatsNewActivity.this, null, 123, perms);
					}
				}
			});

			// Link clicks in the page are routed through the client below instead of following the
			// WebView's default handling.
			webView.setWebViewClient(new WhatsNewWebViewClient());
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					int action = event.getAction();
					switch (action)
					{
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							// Focus is taken on touch down and up so the WebView holds it after a
							// tap; returning false lets the WebView still process the touch as
							// usual.
							if (!view.hasFocus())
							{
								view.requestFocus();
							}
							break;

						default:
							break;
					}
					return false;
				}
			});
			// The notes come from the metadata string rather than a URL, so canGoBack in onKeyDown
			// stays false until a link has been followed.
			webView.loadDataWithBaseURL(null, appContext.metadata.MetadataSetting.WhatsNew, "text/html", "UTF-8", null);
			appContext.syncManager.trackScreen("WhatsNew");
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		/*
		 * If the WebView has more than one page in its history, then
		 * we can go back one page. Otherwise, we can just let the
		 * event pass up to the system, which will just cause the
		 * activity to close as normal.
		 */
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		appContext.hasChecked = false;
	}

	@Override
	public void onResume()
	{
		appContext.hasChecked = true;
		LocaleHelper.applyLocale(this);
		super.onResume();
	}

	/**
	 * Handles market links, media and file links and regular page loads.
	 */
	public class WhatsNewWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Only the error description is shown, briefly, and the page is left as the WebView
			// has it.
			Toast.makeText(WhatsNewActivity.this, description, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				if ((url != null) && url.startsWith("market://"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				else
				{
					if (url.startsWith("http://"))
					{
						String mimeType = MimeTypeHelper.getMimeType(url);
						if (mimeType != null && (mimeType.contains("video") ||
								mimeType.contains("audio") || mimeType.contains("image")))
						{
							try
							{
								String type = MimeTypeHelper.getMimeType(url);
								if (type.toLowerCase().contains("video"))
								{
									appContext.bookmarkStore.playMedia(Uri.parse(url));
								}
								else if (type.toLowerCase().contains("audio"))
								{
									appContext.bookmarkStore.playMedia(Uri.parse(url));
								}
								else
								{
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									appContext.startActivity(intent);
								}
							}
							catch (Exception e)
							{
								ErrorLogger.log(e);
							}
							// Media links return true even when playing or viewing throws, so the
							// WebView never loads them itself.
							return true;
						}
						else if (mimeType != null && mimeType.contains("application"))
						{
							// The request settings match onDownloadStart, but here the
							// DownloadManager is taken from the activity rather than the
							// application context.
							String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
							if (PermissionHelper
									.hasPermissions(WhatsNewActivity.this, perms))
							{
								appContext.networkHelper.prepareDownloadDir();
								DownloadManager manager = (DownloadManager)
										WhatsNewActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
								String fileName = appContext.networkHelper.getFileName(null, url, mimeType);
								request.setDestinationUri(appContext.networkHelper.getDownloadUri(fileName));
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								// Respect the user's Wi-Fi-only download preference
								if (appContext.appPrefs.isWifiOnlyDownload())
								{
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								}
								else
								{
									request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
											| DownloadManager.Request.NETWORK_MOBILE);
								}
								request.setAllowedOverRoaming(false);
								request.setTitle(fileName);
								request.setDescription(url);
								request.setMimeType(mimeType);
								// Initiate downloading
								manager.enqueue(request);
								Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName,
										Toast.LENGTH_LONG).show();
								return true;
							}
							else
							{
								// There is no return in this branch, so after the permission
								// request the URL falls through to the loadUrl below and opens in
								// the WebView.
								PermissionHelper.requestPermissions(WhatsNewActivity.this, null, 123, perms);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// An exception in the checks above is logged, and the URL still goes on to loadUrl
				// below.
				ErrorLogger.log(e);
			}

			// Load the URL with the app's language header
			try
			{
				// Loading the URL here, instead of returning false, is what lets the extra
				// Accept-Language header be attached. Returning true afterwards stops the WebView
				// from loading it a second time without the header.
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));

				view.loadUrl(url, extraHeaders);
			}
			catch (Exception e)
			{
				ErrorLogger.log(e);
			}
			return true;
		}
	}
}
