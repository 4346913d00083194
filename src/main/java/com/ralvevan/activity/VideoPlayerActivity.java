/*
 * Plays one video whose path or URL and title arrive as Intent extras, in a fullscreen VideoView
 * with a MediaController. onCreate reads the extras, wires the VideoView to its listeners and
 * starts playback, while the controller's hide and show switch the action bar and the system UI
 * flags together. If the video fails before it was ever prepared, the URL is handed to an external
 * viewer through ACTION_VIEW and this screen closes, and finishing playback closes it too. The
 * options menu shares the URL as text, and pause and resume hide and show the video and flip the
 * shared hasChecked flag on the application context.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.TextUtilsCompat;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import java.util.Locale;

import util.ErrorLogger;

import helper.LocaleHelper;

import helper.MimeTypeHelper;

public class VideoPlayerActivity extends AppCompatActivity
{
	public ApplicationContext appContext;
	public String videoUrl;
	public VideoView videoView;
	public ProgressBar progressBar;
	public String videoTitle;
	/**
	 * Set only in onPrepared; the error listener reads it to tell a failure to open (false) from a
	 * failure during playback (true).
	 */
	public boolean prepared = false;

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
		 *  Hide the status bar and the navigation bar
		 */
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		/*
		 * Get an application context.
		 * ApplicationContext provides access to global data for the application.
		 */
		appContext = (ApplicationContext) this.getApplicationContext();
		// The locale is applied before super.onCreate and before setContentView, so the layout
		// below is inflated after it.
		LocaleHelper.applyLocale(this);
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setNavigationBarColor(Color.BLACK);

		// Check whether the default locale is laid out left to right
		boolean isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
		if (!isLeftToRight)
		{
			/*
			 * Mirror the layout for right-to-left locales.
			 */
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		// Setup layout and get video information
		setContentView(R.layout.video);
		// The action bar starts hidden; the MediaController's show() below reveals it together
		// with the playback controls.
		getSupportActionBar().hide();
		// Must run before setTitle and setVideoPath, which read the two fields it fills.
		parseIntentExtras();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setTitle(videoTitle);
		progressBar = findViewById(R.id.progress);
		videoView = findViewById(R.id.VideoView);
		// The spinner stays visible until onPrepared hides it.
		progressBar.setVisibility(View.VISIBLE);
		videoView.setVideoPath(videoUrl);
		videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		/*
		 * Update action bar visibility with media playback control
		 */
		MediaController mc = new MediaController(this)
		{
			@Override
			public void hide()
			{
				getSupportActionBar().hide();
				// HIDE_NAVIGATION is added on top of LOW_PROFILE so the navigation bar disappears
				// along with the controls.
				videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				super.hide();
			}

			@Override
			public void show()
			{
				getSupportActionBar().show();
				// This clears the hide flags set in hide().
				videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				super.show();
			}
		};

		videoView.setMediaController(mc);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				progressBar.setVisibility(View.GONE);
				videoView.start();
				prepared = true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Also reached when onError returns false, since MediaPlayer then calls the
				// completion listener, so a failure during playback closes the screen as well.
				finish();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Before preparation the source could not be opened at all, so it is offered to
				// another app with the type MimeTypeHelper derives; returning true marks the error
				// handled, so onCompletion does not run.
				if (!prepared)
				{
					Toast.makeText(appContext, R.string.error_media_open, Toast.LENGTH_LONG).show();
					String type = MimeTypeHelper.getMimeType(videoUrl);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(videoUrl), type);
					startActivity(i);
					finish();
					return true;
				}
				else
				{
					Toast.makeText(appContext, R.string.error_media_playback, Toast.LENGTH_LONG).show();
					return false;
				}
			}
		});

		/*
		 * Focus on playback
		 */
		videoView.requestFocus();
		// Called before preparation completes; onPrepared calls start() again once the player is
		// ready.
		videoView.start();
		setupFullscreenWindow();
		appContext.syncManager.trackScreen("VideoPlayer");
	}

	/*
	 * Switch the window to fullscreen
	 */
	public final void setupFullscreenWindow()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// FLAG_FULLSCREEN is OR-ed into the existing flags, so flags set earlier, such as
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, are kept.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.video_option_menu, menu);

		/*
		 * Show the share item only for http links.
		 */
		MenuItem shareItem = menu.findItem(R.id.menu_share);
		// startsWith("http") matches both http and https URLs; a local path or any other scheme
		// hides the share item.
		if (videoUrl.startsWith("http"))
		{
			shareItem.setVisible(true);
		}
		else
		{
			shareItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up closes the player; for every item, handled or not, the result of super is
				// still returned.
				finish();
				break;
			case R.id.menu_share:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, videoTitle);
				// Only the URL text is shared, with the title as the subject and as the chooser
				// heading.
				share.putExtra(Intent.EXTRA_TEXT, videoUrl);
				startActivity(Intent.createChooser(share, videoTitle));
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Hide the video while paused
		if (videoView != null)
		{
			videoView.setVisibility(View.GONE);
		}
		super.onPause();
		// hasChecked lives on the shared application context: onResume sets it true and onPause
		// sets it false.
		appContext.hasChecked = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		appContext.hasChecked = true;
		// Show the video again
		if (videoView != null)
		{
			videoView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * Validates the loaded Intent-Extras and
	 * binds their values to the appropriate members.
	 */
	public final void parseIntentExtras()
	{
		try
		{
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				if (extras.containsKey("URL"))
				{
					// Without a URL key the activity is finished, and the title is still read
					// afterwards if present.
					videoUrl = extras.getString("URL");
				}
				else
				{
					finish();
				}

				if (extras.containsKey("TITLE"))
				{
					videoTitle = extras.getString("TITLE");
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and swallowed, leaving the fields as they were.
			ErrorLogger.log(e);
		}
	}
}
