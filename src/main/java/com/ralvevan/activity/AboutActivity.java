/*
 * Shows a simple about screen listing the app name and the installed version name, built with
 * AboutBuilder as the whole content view. The context is wrapped by LocaleHelper in
 * attachBaseContext, and the locale is reapplied in onCreate, onConfigurationChanged and onResume,
 * so strings stay in the chosen language. For right-to-left locales, onCreate mirrors the window.
 * onPause and onResume switch the shared hasChecked flag on the application context.
 */
package com.ralvevan.activity;

import about.AboutBuilder;
import about.TextElement;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.text.TextUtilsCompat;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import java.util.Locale;

import helper.LocaleHelper;

public class AboutActivity extends Activity {

	public ApplicationContext appContext;

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The application object is cast to ApplicationContext; onPause and onResume later write
		// hasChecked through this field.
		appContext = (ApplicationContext) getApplicationContext();

		LocaleHelper.applyLocale(this);

		super.onCreate(savedInstanceState);

		// A left-to-right result keeps the default direction. Any other value mirrors the whole window for
		// right-to-left text.
		if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
		} else {
			this.getWindow().getDecorView()
					.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		// Stays empty if the package lookup fails, so the second line then shows only the version
		// label followed by ": ".
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Value 0 forces the app-wide day theme through AppCompatDelegate.
		applyNightMode(0);

		setContentView(new AboutBuilder(this)
				.setCancelable(false)
				.setIcon(R.drawable.app_icon)
				.addItem(
						new TextElement().setText(getString(R.string.app_name)))
				.addItem(
						new TextElement().setText(getString(R.string.version)
								+ ": " + version)).setFooter("").build());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LocaleHelper.applyLocale(this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		appContext.hasChecked = false;
	}

	@Override
	public void onResume() {
		appContext.hasChecked = true;
		super.onResume();
		LocaleHelper.applyLocale(this);
	}

	/**
	 * Maps 0 to day, 1 to night and 3 to following the system; any other value changes nothing.
	 * For 0 and 1 the mode is set only when the current night bits differ: for example, 0 while
	 * the UI is in night mode calls setDefaultNightMode(MODE_NIGHT_NO), but 0 while already in day
	 * mode makes no call.
	 */
	public void applyNightMode(int value) {
		int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		if (value == 0 && currentNightMode != Configuration.UI_MODE_NIGHT_NO) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		} else if (value == 1 && currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else if (value == 3) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		}
	}

}
