/*
 * Drives the sheet that creates and edits a feed group from the channel tab, then checks the
 * stored module through app.dbManager. openSheet asks the channel tab to show the sheet for a
 * group id, or null for a new group, and waits for its list to fill; sheet() finds it again by tag
 * and returns null once it has closed. The channel tab is looked up once and kept in a field, so a
 * second openSheet in the same test reuses its activity. Saved groups are read back by the guid
 * "FeedGroup:" plus the name.
 */
package com.ralvevan.fragment;

import static com.ralvevan.fragment.ExploreTestSupport.openExplore;
import static com.ralvevan.fragment.ExploreTestSupport.row;
import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jimtechss.R;
import com.ralvevan.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.ralvevan.context.ApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adapter.ExploreChannelAdapter;
import model.GroupSettings;

@RunWith(RobolectricTestRunner.class)
public class ExploreChannelGroupFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Set by the first openSheet call or directly by a test; later openSheet calls reuse it
     * instead of opening a new activity.
     */
    private ExploreChannelTabFragment channels;

    private ExploreChannelGroupFragment openSheet(Long groupId) {
        if (channels == null) {
            channels = (ExploreChannelTabFragment) openExplore(1).getChildFragmentManager().findFragmentByTag("ExploreChannelTabFragment");
        }
        channels.showGroupDialog(groupId);
        // More than one row is required because the create test ticks rows 0 and 1.
        waitFor(() -> {
            ExploreChannelGroupFragment sheet = sheet();
            if (sheet == null || sheet.getView() == null) return false;
            RecyclerView list = sheet.getView().findViewById(R.id.home_recycler);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        return sheet();
    }

    private ExploreChannelGroupFragment sheet() {
        return (ExploreChannelGroupFragment) channels.getActivity().getSupportFragmentManager().findFragmentByTag("ExploreChannelGroupFragment");
    }

    /**
     * Gson maps the stored JSON, shaped like {"moduleIds":[...]}, to GroupSettings; the ids come
     * back in their stored order.
     */
    private static List<Long> groupIds(Module group) {
        return new Gson().fromJson(group.getJsonData(), GroupSettings.class).moduleIds;
    }

    @Test
    public void createsAGroupFromTickedFeedsThenEditsIt() {
        ExploreChannelGroupFragment sheet = openSheet(null);
        RecyclerView list = sheet.getView().findViewById(R.id.home_recycler);
        ExploreChannelAdapter adapter = (ExploreChannelAdapter) list.getAdapter();
        // The first row is checked to be a Feed before its id and the next row's id are kept for
        // comparison.
        assertEquals("Feed", adapter.getItem(0).type);
        Long first = adapter.getItem(0).moduleId;
        Long second = adapter.getItem(1).moduleId;
        row(list, 0).performClick();
        row(list, 1).performClick();
        ((EditText) sheet.getView().findViewById(R.id.explore_channel_group_name)).setText("Today's news");
        sheet.getView().findViewById(R.id.explore_channel_group_save).performClick();

        // Waiting on both conditions means the save stored the group and also dismissed the sheet;
        // the name, apostrophe included, becomes part of the guid.
        waitFor(() -> !app.dbManager.getModulesByGuid("FeedGroup:Today's news").isEmpty() && sheet() == null);
        Module group = app.dbManager.getModulesByGuid("FeedGroup:Today's news").get(0);
        assertEquals("FeedGroup", group.getType());
        assertTrue(group.getIsAdded());
        // The stored ids must be exactly the two ticked rows, in row order.
        assertEquals(Arrays.asList(first, second), groupIds(group));
        // the channel list reloads with the new group in it
        waitFor(() -> channels.items.stream().anyMatch(item -> group.getModuleId().equals(item.moduleId)));

        // editing shows the saved name and ticks; unticking one and renaming updates the same group
        ExploreChannelGroupFragment edit = openSheet(group.getModuleId());
        EditText name = edit.getView().findViewById(R.id.explore_channel_group_name);
        assertEquals("Today's news", name.getText().toString());
        RecyclerView editList = edit.getView().findViewById(R.id.home_recycler);
        ExploreChannelAdapter editAdapter = (ExploreChannelAdapter) editList.getAdapter();
        // Stays -1 unless the second feed appears in the edit list; the loop also checks that the
        // two saved members come up ticked and every other row does not.
        int secondRow = -1;
        for (int i = 0; i < editAdapter.getItemCount(); i++) {
            ExploreChannelGroupFragment.GroupItem item = editAdapter.getItem(i);
            assertEquals(first.equals(item.moduleId) || second.equals(item.moduleId), item.selected);
            if (second.equals(item.moduleId)) secondRow = i;
        }
        // Tapping a ticked row unticks it, leaving only the first feed in the group.
        row(editList, secondRow).performClick();
        name.setText("Rock 'n' roll");
        edit.getView().findViewById(R.id.explore_channel_group_save).performClick();

        // Reading by the saved id shows the rename landed on the existing group.
        waitFor(() -> "Rock 'n' roll".equals(app.dbManager.getModule(group.getModuleId()).getName()));
        assertEquals(Collections.singletonList(first), groupIds(app.dbManager.getModule(group.getModuleId())));
    }

    @Test
    public void saveTappedBeforeTheListHasLoadedDoesNotCrashAndWorksOnceItHas() {
        channels = (ExploreChannelTabFragment) openExplore(1).getChildFragmentManager().findFragmentByTag("ExploreChannelTabFragment");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected in this list instead of running, so the sheet is shown
        // with its list not yet loaded when save is tapped.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        channels.showGroupDialog(null);
        // Idling the main looper lets the sheet appear while its load stays queued.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet().getView().findViewById(R.id.explore_channel_group_name)).setText("Early");
        // This tap comes before the adapter exists and must not throw.
        sheet().getView().findViewById(R.id.explore_channel_group_save).performClick();
        // the load and anything the tap started run before the list is shown
        for (int i = 0; i < background.size(); i++) background.get(i).run();
        // Clears the override, so later tasks no longer go into the list.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // Once the adapter is set, a second tap has to save the group.
        waitFor(() -> ((RecyclerView) sheet().getView().findViewById(R.id.home_recycler)).getAdapter() != null);
        sheet().getView().findViewById(R.id.explore_channel_group_save).performClick();
        waitFor(() -> !app.dbManager.getModulesByGuid("FeedGroup:Early").isEmpty());
    }

    @Test
    public void aBlankNameIsRefusedWithItsError() {
        // Counted before opening, so the check below sees whether the refused save stored
        // anything.
        int modules = app.dbManager.getAllModules().size();
        ExploreChannelGroupFragment sheet = openSheet(null);
        EditText name = sheet.getView().findViewById(R.id.explore_channel_group_name);
        // A name of only spaces must count as blank.
        name.setText("   ");
        sheet.getView().findViewById(R.id.explore_channel_group_save).performClick();
        waitFor(() -> true);

        // The error is set on the name field itself, the sheet stays open and no module is added.
        assertEquals(app.getString(R.string.required), name.getError().toString());
        assertTrue(sheet.isAdded());
        assertEquals(modules, app.dbManager.getAllModules().size());
    }
}
