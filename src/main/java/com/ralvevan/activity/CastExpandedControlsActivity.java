/*
 * Cast expanded-controller screen that wraps its context for the chosen locale, forces a dark
 * theme without an action bar, and adds a media route button to its options menu.
 */
package com.ralvevan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import helper.LocaleHelper;

public class CastExpandedControlsActivity extends ExpandedControllerActivity {

    public ApplicationContext appContext;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getApplicationContext();
        // The theme is set before super.onCreate so the controller's views are inflated with it.
        setTheme(R.style.Theme_Styled_Dark_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast_expanded_controller, menu);
        // Binds the inflated menu item to the Cast media router so tapping it opens device
        // selection.
        CastButtonFactory.setUpMediaRouteButton(this, menu,
                R.id.media_route_menu_item);
        return true;
    }

}
