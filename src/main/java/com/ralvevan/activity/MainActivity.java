package com.ralvevan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.ralvevan.fragment.ContentFragment;
import com.ralvevan.updater.core.VersionUpdater;
import com.ralvevan.fragment.DownloadsFragment;
import com.ralvevan.fragment.ExploreFragment;
import com.ralvevan.fragment.LocalMediaRootFragment;
import com.ralvevan.fragment.ExoMediaPlayerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callback.BackPressHandler;
import fragments.ExploreTabFragment;
import util.ColorUtils;

/**
 * The launcher: the configured modules as tabs over the module content frame, and the frame of
 * the player's bottom sheet below them.
 */
public class MainActivity extends AppCompatActivity {
    public ApplicationContext appContext;

    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public TabLayout tabStrip;
    public MenuItem searchItem;

    public List<Module> tabModules = new ArrayList<Module>();
    public List<Module> menuModules = new ArrayList<Module>();
    public Fragment currentFragment;
    public VersionUpdater versionUpdater;
    public ExoMediaPlayerFragment player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getApplicationContext();
        appContext.themeManager.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        tabStrip = findViewById(R.id.main_tabs);

        tabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                openModule(module.getType(), module.getModuleId(), module.getGuid(), false, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Back shows the screen before with its module's name, and its tabs unless it hides them.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
                if (currentFragment == null || currentFragment.getArguments() == null || !currentFragment.getArguments().containsKey("ModuleId")) return;
                appContext.currentModule = appContext.dbManager.getModule(currentFragment.getArguments().getLong("ModuleId"));
                setToolbarTitle(appContext.currentModule.getName());
                boolean hidesTabs = currentFragment instanceof LocalMediaRootFragment && ((LocalMediaRootFragment) currentFragment).hideTabStrip;
                setTabStripVisibility(hidesTabs ? View.GONE : View.VISIBLE);
            }
        });

        updateToolbar();
        initializeApp();
        if (savedInstanceState == null && appContext.appPrefs.isSyncOnStartup()) {
            appContext.serviceController.refresh(false);
        }

        // The intro shows on the first start when the configuration asks for it; Done ends it.
        if (appContext.metadata.MetadataSetting.IsIntro && appContext.appPrefs.isFirstLaunch()) {
            startActivity(new Intent(this, IntroActivity.class));
        }

        // Once an hour it checks, in the midnight hour, whether a newer version is published.
        versionUpdater = new VersionUpdater(this);
        versionUpdater.startListenUpdate(60 * 60 * 1000L);

        // The player lives in the bottom sheet; the bookmark store hands media to it.
        player = (ExoMediaPlayerFragment) getSupportFragmentManager().findFragmentByTag("ExoMediaPlayerFragment");
        if (player == null) {
            player = new ExoMediaPlayerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.bottom_sheet_frame, player, "ExoMediaPlayerFragment").commit();
        }
        appContext.bookmarkStore.player = player;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        versionUpdater.stopListenUpdate();
        if (appContext.bookmarkStore.player == player) appContext.bookmarkStore.player = null;
    }

    /** A new item opens the player sheet expanded, with the mini bar as its collapsed height; no item hides it. */
    public void onMediaItemChanged() {
        if (player.hasItem()) {
            player.bottomSheet.setPeekHeight(player.miniHeight);
            player.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            player.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Builds the navigation from the added modules: a tab for each one shown as a tab, in tab order
     * (the first one opens), and a menu item for each one shown in the menu. The screens wait for
     * isReady before they use it.
     */
    public void initializeApp() {
        tabModules.clear();
        menuModules.clear();
        for (Module module : appContext.dbManager.getModules()) {
            if (Boolean.TRUE.equals(module.getIsTab()) && module.checkAdded()) {
                tabModules.add(module);
            }
            if (module.getIsMenuDrawerVisible() && module.checkAdded()) {
                menuModules.add(module);
            }
        }
        Collections.sort(tabModules, new Comparator<Module>() {
            @Override
            public int compare(Module a, Module b) {
                return Integer.compare(a.getTabOrder(), b.getTabOrder());
            }
        });

        tabStrip.removeAllTabs();
        for (Module module : tabModules) {
            tabStrip.addTab(tabStrip.newTab().setText(module.getName()).setTag(module));
        }

        invalidateOptionsMenu();
        appContext.isReady = true;
    }

    public void refreshNavigation() {
        initializeApp();
    }

    /**
     * Opens the screen of a module type. A screen shown in the content frame is a case that makes
     * its fragment and passes it to showModuleFragment (which adds the "ModuleId" argument), e.g.
     * case "Downloads": showModuleFragment(new DownloadsFragment(), moduleId, addToBackStack, animate); break;
     * a screen of its own is a case that starts its activity.
     */
    public void openModule(String type, Long moduleId, String guid, boolean addToBackStack, boolean animate) {
        switch (type) {
            case "Help":
                appContext.openUrl(appContext.metadata.MetadataSetting.HelpLink);
                break;
            case "Feed":
            case "FeedGroup":
                showModuleFragment(new ContentFragment(), moduleId, addToBackStack, animate);
                break;
            case "Settings":
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case "Forum":
                Fragment forum = new forum.ForumListeners();
                Bundle forumArgs = new Bundle();
                forumArgs.putLong("ARG_MODULE_ID", moduleId);
                forumArgs.putSerializable("ARG_DISPLAY_MODE", com.ralvevan.context.NavigationTypes.ListFilter.Browse);
                forum.setArguments(forumArgs);
                showModuleFragment(forum, moduleId, addToBackStack, animate);
                break;
            case "Downloads":
                showModuleFragment(new DownloadsFragment(), moduleId, addToBackStack, animate);
                break;
            case "Local.Audio":
            case "Local.Image":
            case "Local.Video":
                showModuleFragment(new LocalMediaRootFragment(), moduleId, addToBackStack, animate);
                break;
            case "Home":
                showModuleFragment(new ExploreTabFragment(), moduleId, addToBackStack, animate);
                break;
            case "Explore":
                startActivity(new Intent(this, ExploreActivity.class));
                break;
        }
    }

    /**
     * Shows a module's fragment, with the "ModuleId" argument, in the content frame and its name in
     * the toolbar; with addToBackStack, back returns to the screen before.
     */
    public void showModuleFragment(Fragment fragment, Long moduleId, boolean addToBackStack, boolean animate) {
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putLong("ModuleId", moduleId);
        fragment.setArguments(args);

        appContext.currentModule = appContext.dbManager.getModule(moduleId);
        setToolbarTitle(appContext.currentModule.getName());
        // Music, Pictures and Videos hide the tabs
        setTabStripVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.replace(R.id.main_content_frame, fragment, "ContentFrameFragment");
        ft.commit();
        currentFragment = fragment;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /** Back goes first to the player sheet, then to the current screen when it handles Back itself. */
    @Override
    public void onBackPressed() {
        if (player != null && player.handleBackPressed()) return;
        if (currentFragment instanceof BackPressHandler && ((BackPressHandler) currentFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        for (Module module : menuModules) {
            menu.add(Menu.NONE, module.getModuleId().intValue(), Menu.NONE, module.getName());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        for (Module module : menuModules) {
            if (module.getModuleId().intValue() == item.getItemId()) {
                openModule(module.getType(), module.getModuleId(), module.getGuid(), true, true);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Explore's search item asks for the search: the search field opens. */
    @Override
    public boolean onSearchRequested() {
        return searchItem != null && searchItem.expandActionView();
    }

    /** Runs Explore's search with the query where the explore tabs show it, else in the Explore screen. */
    public void search(String query) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        Fragment explore = shown == null ? null : shown.getChildFragmentManager().findFragmentByTag("ExploreFragment");
        if (explore instanceof ExploreFragment) {
            ((ExploreFragment) explore).search(query);
        } else {
            startActivity(new Intent(this, ExploreActivity.class).putExtra("Query", query));
        }
    }

    public boolean isSearchOpen() {
        return searchItem != null && searchItem.isActionViewExpanded();
    }

    public void closeSearch(MenuItem item, boolean animate) {
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    /** Re-applies the theme's look to the toolbar and tab strip. */
    public void updateToolbar() {
        int barColor = Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor);
        appBarLayout.setBackgroundColor(barColor);
        toolbar.setTitleTextColor(ColorUtils.getContrastColor(barColor));
        tabStrip.setTabTextColors(ColorUtils.getContrastColor(barColor), ColorUtils.getContrastColor(barColor));
        tabStrip.setSelectedTabIndicatorColor(appContext.themeManager.getAccentColor());
        getWindow().setStatusBarColor(barColor);
    }

    /** As the activity's title, which screens in the frame (a feed preview) set too. */
    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    public boolean isToolbarVisible() {
        return getSupportActionBar().isShowing();
    }

    public boolean isToolbarShown() {
        return isToolbarVisible();
    }

    public boolean isActionBarHidden() {
        return !isToolbarVisible();
    }

    /** The screens pass null for after. */
    public void hideToolbar(Runnable after) {
        getSupportActionBar().hide();
        if (after != null) after.run();
    }

    public void showToolbar(Runnable after) {
        getSupportActionBar().show();
        if (after != null) after.run();
    }

    public void hideActionBar(Runnable after) {
        hideToolbar(after);
    }

    public void showActionBar(Runnable after) {
        showToolbar(after);
    }

    public boolean hasTabs() {
        return tabStrip.getTabCount() > 0;
    }

    public void setTabStripVisibility(int visibility) {
        tabStrip.setVisibility(visibility);
    }

    /** The tab navigation has no bottom bar. */
    public void setBottomBarVisibility(int visibility) {
    }

    /** No ad banner is shown on the main screen. */
    public boolean isBannerVisible() {
        return false;
    }

    public boolean isCompactLayout() {
        return appContext.screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isLargeScreen() {
        return appContext.screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** While the player sheet is expanded the navigation is hidden. */
    public void hideNavigation() {
        appBarLayout.setVisibility(View.GONE);
    }

    public void showNavigation() {
        appBarLayout.setVisibility(View.VISIBLE);
    }

    /** The expanded player takes the whole screen, status bar included. */
    public void applyPlayerSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void restoreSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(0);
    }
}
