/*
 * Exercises the channel tab of the explore screen: switching a module's tab flag, dragging rows to
 * reorder tabs, the selector that adds and removes modules, and deleting a user-made feed group.
 * Each test opens the tab with openChannels, which waits until the adapter holds rows, then acts
 * on row views through ExploreTestSupport.row and reads the results from app.dbManager. The list
 * has header rows, so an index into channels.items is shifted by getHeaderLayoutCount to get the
 * adapter position. Menus and confirmations are reached through the latest shown dialog, searched
 * by visible text.
 */
package com.ralvevan.fragment;

import static com.ralvevan.fragment.ExploreTestSupport.openExplore;
import static com.ralvevan.fragment.ExploreTestSupport.row;
import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jimtechss.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralvevan.data.Module;
import com.ralvevan.fragment.adapter.ExploreChannelTabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvevan.context.ApplicationContext;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreChannelTabFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private ExploreChannelTabFragment openChannels() {
        ExploreChannelTabFragment channels = (ExploreChannelTabFragment) openExplore(1).getChildFragmentManager().findFragmentByTag("ExploreChannelTabFragment");
        waitFor(() -> channels.adapter != null && channels.adapter.getItems().size() > 0);
        return channels;
    }

    /**
     * Returns the index in channels.items, not an adapter position, so callers add the header
     * count; a missing module fails the test rather than returning -1.
     */
    private static int indexOf(ExploreChannelTabFragment channels, Long moduleId) {
        for (int i = 0; i < channels.items.size(); i++) {
            if (moduleId.equals(channels.items.get(i).moduleId)) return i;
        }
        throw new AssertionError("no row for module " + moduleId);
    }

    /** Clicks the row of the shown bottom-sheet menu that has this text. */
    private static void clickMenuRow(String text) {
        // Waits for the menu's dialog to be showing before its views are searched.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The text is the failure message, so a missing row names what was looked for.
        assertNotNull(text, found);
        found.performClick();
        waitFor(() -> true);
    }

    private static View find(View view, String text) {
        // Depth-first: a TextView whose text equals the wanted string is returned, otherwise
        // children are searched in order and the first match wins; contentEquals compares the
        // CharSequence, so styled text matches too. null means nothing in this subtree matched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theTabSwitchShowsOrHidesAModuleAsATab() {
        ExploreChannelTabFragment channels = openChannels();
        RecyclerView list = channels.getView().findViewById(R.id.home_recycler);
        int position = 0;
        ExploreChannelTabFragment.ChannelTabItem item = channels.items.get(position);
        // A null flag in the database counts as false here, so the wait below then expects TRUE.
        boolean wasTab = Boolean.TRUE.equals(app.dbManager.getModule(item.moduleId).getIsTab());

        // Index 0 of items sits after the header rows in the adapter.
        SwitchButton toggle = row(list, position + channels.adapter.getHeaderLayoutCount()).findViewById(R.id.explore_group_switch);
        toggle.performClick();

        waitFor(() -> Boolean.valueOf(!wasTab).equals(app.dbManager.getModule(item.moduleId).getIsTab()));
        // The in-memory item must flip too, not only the stored module.
        assertEquals(!wasTab, item.isTab);
    }

    @Test
    public void aRowDraggedDownByItsHandleKeepsItsNewPlace() {
        ExploreChannelTabFragment channels = openChannels();
        RecyclerView list = channels.getView().findViewById(R.id.home_recycler);
        int header = channels.adapter.getHeaderLayoutCount();
        Long first = channels.items.get(0).moduleId;
        Long second = channels.items.get(1).moduleId;

        // The handle's rectangle is mapped into list coordinates, since the touch events go to the
        // list.
        View handle = row(list, header).findViewById(R.id.explore_group_drag);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(handle, at);
        // Aims one and a half row heights below the handle's centre: with 120-pixel rows starting
        // at 0 and the handle centred at 60, this gives 60 + 180 = 240, past the middle of the
        // next row. Multiplying before dividing keeps the half row for odd heights, as 101 * 3 / 2
        // = 151.
        int below = at.centerY() + row(list, header).getHeight() * 3 / 2;
        touch(list, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY());
        touch(list, MotionEvent.ACTION_MOVE, at.centerX(), below);
        touch(list, MotionEvent.ACTION_MOVE, at.centerX(), below);
        touch(list, MotionEvent.ACTION_UP, at.centerX(), below);
        // Advancing the main looper by one second lets the drop and any delayed work after it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The two rows swap their stored tab orders.
        waitFor(() -> app.dbManager.getModule(second).getTabOrder() == 0 && app.dbManager.getModule(first).getTabOrder() == 1);
        List<Long> saved = new ArrayList<>();
        for (ExploreChannelTabFragment.ChannelTabItem item : channels.adapter.getItems()) saved.add(item.moduleId);
        // Every row in adapter order must hold its index as tab order, so the whole list is
        // numbered from 0 with no gaps.
        for (int i = 0; i < saved.size(); i++) assertEquals(i, app.dbManager.getModule(saved.get(i)).getTabOrder());
    }

    /** A finger on the list, laid out as on a phone. */
    private static void touch(RecyclerView list, int action, int x, int y) {
        // The list is given a 1080 by 1920 size and laid out before each event, so the coordinates
        // fall on laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Down time and event time are both 0 and no meta state is set.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theModuleSelectorAddsTheTickedModulesAndRemovesTheUnticked() {
        // Marking this module as not added gives the selector at least one unticked choice.
        app.dbManager.setModuleIsAdded(ExploreTestSupport.module("Local.Audio").getModuleId(), false);
        ExploreChannelTabFragment channels = openChannels();
        channels.getView().findViewById(R.id.float_action_button).performClick();
        // The floating button opens a menu; its channel row opens the selector.
        clickMenuRow(app.getString(R.string.channel));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog selector = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = selector.getListView();
        // tick the first unticked module and untick the first ticked one
        int tick = -1, untick = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.isItemChecked(i) && untick < 0) untick = i;
            if (!choices.isItemChecked(i) && tick < 0) tick = i;
        }
        assertTrue(tick >= 0 && untick >= 0);
        String tickName = choices.getItemAtPosition(tick).toString();
        String untickName = choices.getItemAtPosition(untick).toString();
        // Clicking a choice flips its tick before the selector is confirmed.
        choices.performItemClick(choices.getChildAt(tick), tick, tick);
        choices.performItemClick(choices.getChildAt(untick), untick, untick);
        // Read before saving, so its added flag can be compared afterwards.
        Module home = ExploreTestSupport.module("Home");
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Choices are matched by display name, and byName takes the first module with that name.
        waitFor(() -> byName(tickName).getIsAdded() && !byName(untickName).getIsAdded());
        // Home's added flag must come out as it was before saving.
        assertEquals(home.getIsAdded(), app.dbManager.getModule(home.getModuleId()).getIsAdded());
    }

    private Module byName(String name) {
        for (Module module : app.dbManager.getAllModules()) {
            if (name.equals(module.getName())) return module;
        }
        throw new AssertionError(name);
    }

    @Test
    public void aFeedGroupIsDeletedOnlyAfterConfirmation() {
        // A user-made group with no members, inserted directly; the test reads getModuleId() after
        // insertModule, so it relies on the insert filling in the id.
        Module group = new Module();
        group.setType("FeedGroup");
        group.setName("Weekend");
        group.setGuid("FeedGroup:Weekend");
        group.setIsAdded(true);
        group.setIsTab(true);
        group.setIsCreatedByUser(true);
        group.setJsonData("{\"moduleIds\":[]}");
        app.dbManager.insertModule(group);

        ExploreChannelTabFragment channels = openChannels();
        RecyclerView list = channels.getView().findViewById(R.id.home_recycler);
        int position = indexOf(channels, group.getModuleId());
        // The row's extra button opens the menu that holds the delete entry.
        row(list, position + channels.adapter.getHeaderLayoutCount()).findViewById(R.id.explore_group_extra).performClick();
        clickMenuRow(app.getString(R.string.delete));

        Dialog confirm = ShadowDialog.getLatestDialog();
        // The module still exists while the confirmation is only shown.
        assertNotNull(app.dbManager.getModule(group.getModuleId()));
        // The confirm button's id comes from the SweetAlert library's resources.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        waitFor(() -> app.dbManager.getModule(group.getModuleId()) == null);
        // The channel list must drop the deleted group as well.
        waitFor(() -> channels.items.stream().noneMatch(item -> group.getModuleId().equals(item.moduleId)));
    }
}
