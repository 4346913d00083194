/*
 * Shows the forum messages screen for one module. onCreate applies the theme, then styles the
 * action bar, up arrow, title and backgrounds from the current theme's action bar color. It reads
 * ARG_MODULE_ID, and each time it runs it clears the back stack and puts a MessageTabFragment in
 * forum_message_frame. openMessage, the MessageBoxFragment.Callback method, swaps in a
 * MessageFragment and pushes it on the back stack. The home item returns to the previous fragment
 * while an entry exists and closes the activity when none does.
 */
package com.ralvevan.activity.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.ToolbarBaseActivity;

import forum.MessageBoxFragment;
import forum.MessageFragment;
import forum.MessageTabFragment;

import util.ColorUtils;
import util.ErrorLogger;

public class ForumMessageActivity extends ToolbarBaseActivity implements MessageBoxFragment.Callback {

    public ApplicationContext appContext;
    public Long moduleId;

    /**
     * Colors the messages title across its full length with the contrast color of the action bar
     * background. Exceptions are caught, and only those with a non-null message are logged.
     */
    public void applyTitleStyle() {
        SpannableString s = null;
        try {
            s = new SpannableString(getString(R.string.messages));
            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.getSupportActionBar().setTitle(s);
        } catch(Exception ex) {
            if(ex.getMessage()!=null)
                ErrorLogger.log(ex);
        }
    }

    /**
     * Passes the module, box and message ids to MessageFragment under ARG_MODULE_ID, ARG_BOX_ID
     * and ARG_MESSAGE_ID. A null moduleId throws NullPointerException when putLong unboxes it.
     */
    @Override
    public void openMessage(Long moduleId, String boxId, String messageId) {
        Fragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_BOX_ID", boxId);
        args.putString("ARG_MESSAGE_ID", messageId);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        transaction.replace(R.id.forum_message_frame, fragment, "ForumMessageFragment");
        // With this entry the back stack count is at least 1, so home calls onBackPressed rather
        // than finish.
        transaction.addToBackStack("ForumMessageFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appContext = ((ApplicationContext) getApplicationContext());

            // The theme goes on before super.onCreate and setContentView so the layout inflates
            // with it.
            appContext.themeManager.applyTheme(this);

            super.onCreate(savedInstanceState);

            this.getSupportActionBar().setElevation(0);

            // set main layout
            setContentView(R.layout.forum_message_main);

            ActionBar bar = getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setElevation(0);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(true);

            // A white contrast color picks the light arrow drawables, otherwise the dark ones, and
            // right-to-left layouts get the right-pointing arrow.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            } else {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            applyTitleStyle();

            // get extras
            moduleId = getIntent().getExtras().getLong("ARG_MODULE_ID");

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.forum_message_frame);

            // Dark themes also paint the navigation bar, which needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for setNavigationBarColor to take effect.
            if(appContext.themeManager.isDarkTheme()) {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            } else {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            // add masterFragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment masterFragment = new MessageTabFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            masterFragment.setArguments(args);

            // setRetainInstance(true) keeps this fragment instance across activity recreation.
            masterFragment.setRetainInstance(true);
            // A null name with POP_BACK_STACK_INCLUSIVE clears every entry. The tab fragment then
            // becomes the root, and the next home press finishes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.forum_message_frame, masterFragment, "ForumMessageTabFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } catch(Exception e) {
            // A failure anywhere above is logged, and the remaining setup is skipped.
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case android.R.id.home: {
                    // When getBackStackEntryCount() reports zero, home closes the activity; otherwise it acts as Back.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
