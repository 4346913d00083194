/*
 * Shared helpers for the explore tests: module finds the first module of a type in
 * app().dbManager, openExplore builds a MainActivity, opens the Home module and picks a tab, and
 * row brings a RecyclerView row into being so tests can click it. Each step that depends on
 * asynchronous work waits through waitFor, so callers get screens whose fragments are already
 * attached.
 */
package com.ralvevan.fragment;

import static core.FeedTestSupport.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jimtechss.R;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fragments.ExploreTabFragment;

/** Opens the explore tabs in MainActivity as the Home tab does, and waits for the screens' background work. */
final class ExploreTestSupport {
    static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    static Module module(String type) {
        for (Module module : app().dbManager.getModules()) {
            if (module.getType().equals(type)) return module;
        }
        // Fails the test instead of returning null when no module has that type.
        throw new AssertionError("no " + type + " module");
    }

    /** MainActivity showing the explore tabs, with the given tab (0 explore, 1 channels) open. */
    static ExploreTabFragment openExplore(int tab) {
        // setup() takes the activity through create, start and resume and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Module home = module("Home");
        main.openModule(home.getType(), home.getModuleId(), home.getGuid(), false, false);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ExploreTabFragment);
        ExploreTabFragment tabs = (ExploreTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // Any value other than 1 leaves the tab the screen starts on.
        if (tab == 1) {
            com.google.android.material.tabs.TabLayout strip = tabs.getView().findViewById(R.id.explore_tabs);
            strip.getTabAt(1).select();
        }
        // The chosen tab's fragment must be attached in explore_tab_frame before callers look it
        // up by tag.
        waitFor(() -> tabs.getChildFragmentManager().findFragmentById(R.id.explore_tab_frame) != null);
        return tabs;
    }

    /** The row view at an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> {
            // Measuring and laying out on each check applies the scroll and binds a holder for the
            // position; without a layout pass findViewHolderForAdapterPosition stays null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
