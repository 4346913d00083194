/*
 * Shows a full-height bottom sheet where the user names a group of feed modules and picks its
 * members from a grid. onActivityCreated sets up the toolbar, the name field, the save button and
 * the list, then starts LoadGroupTask. LoadGroupTask reads modules and feeds from the database off
 * the main thread, orders the feed modules and builds one GroupItem per feed plus a trailing
 * header row. On the main thread it marks the group's saved members as selected, creates the grid
 * and adapter through configureList and fills the adapter. Taps flip an item's selected flag.
 * SaveGroupTask writes the selected module ids as JSON, either onto the existing group when
 * groupId is set or into a new user-created FeedGroup module, then closes the sheet and notifies
 * the DismissListener.
 */
package com.ralvevan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;
import com.ralvevan.view.ClearableEditText;
import com.ralvevan.view.FButton;
import com.ralvevan.view.GridSpacingDecoration;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import json.JsonMapper;
import model.GroupSettings;
import adapter.ExploreChannelAdapter;
import util.ColorUtils;
import util.DimensionUtils;
import util.ErrorLogger;
import helper.LocaleHelper;
import task.BackgroundTask;
import common.ModuleNameFormatter;

public class ExploreChannelGroupFragment extends BottomSheetDialogFragment implements
        ObservableScrollViewCallbacks {

    /**
     * Cast from the activity's application context in onCreate; every theme, database and
     * preference lookup here goes through it, so no other method may run before onCreate.
     */
    ApplicationContext context;

    /**
     * Last seen screen orientation. -1 means none has been read yet; onActivityCreated replaces
     * it, and later changes trigger a grid rebuild.
     */
    private int orientation = -1;


    private ObservableRecyclerView recyclerView;
    private ExploreChannelAdapter adapter;
    /**
     * Items currently shown. The span size lookup in setupGridLayout reads this field on every
     * layout pass, and LoadGroupTask replaces it only once loading has finished.
     */
    private List<GroupItem> items;
    /**
     * Saved layout manager state. setupGridLayout applies it, so the scroll position survives
     * rotation and recreation.
     */
    private Parcelable listState;

    /**
     * Modules in display order after LoadGroupTask has grouped and sorted them; only the Feed ones
     * become grid items.
     */
    private List<Module> modules = null;
    /**
     * Module whose id equals groupId, or null when creating a new group or when no module matches.
     */
    private Module group;

    /**
     * One feed per module id, refilled on each load; if two feeds share a module id, the later one
     * in the database list wins.
     */
    private Hashtable<Long, Feed> feedsByModuleId;
    /**
     * True when the screen is at least 600 dp wide; setupGridLayout sets it and the span size
     * lookup reuses it.
     */
    private boolean isTablet;
    /**
     * Id of the group being edited; null means the save button creates a new group module instead.
     */
    private Long groupId;

    /**
     * Called once the save task has finished, after the sheet is dismissed.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    /**
     * Must be set before onActivityCreated starts the load, because the load and the save both
     * read this field.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext, or onCreate throws
        // ClassCastException.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {

            // Reapplies the app's chosen locale, since a configuration change can reset it to the
            // system locale.
            LocaleHelper.applyLocale(getActivity());

            if (orientation != newConfig.orientation) {

                //config changed, now screen oriented between landscape and portrait. Need to refresh recyclerview layout here

                orientation = newConfig.orientation;

                // A different orientation changes the usable width, so the grid and its column
                // count are rebuilt, keeping the saved scroll state.
                configureList(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet's behavior can only be reached once the dialog is shown and its
        // design_bottom_sheet container exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                // The sheet opens fully expanded and skips the half-height state. Because dragging
                // is turned off, the user cannot swipe it away; it closes only through the toolbar
                // arrow or a finished save.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(true);
                behavior.setDraggable(false);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the dialog fragment adds the returned view to the sheet
        // itself.
        View list = inflater.inflate(R.layout.explore_channel_group_list, null);

        list.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getGroupBarColor());

        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            View view = getView();

            Toolbar toolbar = getView().findViewById(R.id.explore_channel_group_toolbar);
            // A white contrast color means the action bar background is dark, so the light arrow
            // icons are used; the dark ones are used otherwise.
            int iconColor = ColorUtils.getContrastColor(context.themeManager.getCurrentTheme().ActionBarBgColor);

            if (iconColor == Color.WHITE) {

                // In right-to-left layouts, back points right.
                if (context.isRtl()) {
                    toolbar.setNavigationIcon(R.drawable.arrow_right_light);
                }
                else {
                    toolbar.setNavigationIcon(R.drawable.arrow_left_light);
                }
            }
            else {
                if (context.isRtl()) {
                    toolbar.setNavigationIcon(R.drawable.arrow_right_dark);
                }
                else {
                    toolbar.setNavigationIcon(R.drawable.arrow_left_dark);
                }
            }

            ClearableEditText txtName = getView().findViewById(R.id.explore_channel_group_name);


            // The clear icon sits at the end of the text, which is the left side in right-to-left
            // layouts.
            if (context.isRtl()) {
                txtName.setClearIconLocation(ClearableEditText.Location.LEFT);
            }
            else {
                txtName.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // Title color follows the theme so the name stays readable on dark and light
            // backgrounds.
            if (context.themeManager.isDarkTheme()) {
                txtName.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            }
            else {
                txtName.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the sheet without saving and without calling the
                    // DismissListener.
                    dismiss();
                }
            });

            FButton btnSave = getView().findViewById(R.id.explore_channel_group_save);
            btnSave.setButtonColor(context.themeManager.getButtonColor());
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is looked up again on each click rather than captured from the
                    // outer method.
                    ClearableEditText txtName = getView().findViewById(R.id.explore_channel_group_name);
                    // Trimmed first, so a name of only spaces counts as empty and gets the
                    // required error.
                    String name = txtName.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        txtName.setError(getString(R.string.required));
                        return;
                    }

                    // The selection is read from the adapter, which the load creates.
                    if (adapter == null) {
                        return;
                    }

                    // Saving runs off the main thread; the task closes the sheet when done.
                    new SaveGroupTask(name).execute();
                }
            });

            Activity activity = getActivity();
            // Recorded so onResume and onConfigurationChanged can detect a rotation later.
            orientation = activity.getResources().getConfiguration().orientation;

            recyclerView = view.findViewById(R.id.home_recycler);
            recyclerView.setHasFixedSize(true);

            // Item taps and long presses are routed to toggleSelection and onLongPressItem.
            setItemListeners();

            // Scroll callbacks are used only to hide the keyboard when a touch on the list ends.
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            if (context.themeManager.isDarkTheme()) {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            }
            else {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }

            // The load is the only place the item list is built, and its onPostExecute is what
            // first creates the adapter.
            new LoadGroupTask().execute();
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Builds the item list off the main thread and publishes it on the main thread. Its fields are
     * written in the background and read in onPostExecute.
     */
    public class LoadGroupTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Shadows the fragment's items field so the grid keeps its old list until loading
         * completes.
         */
        private List<GroupItem> items;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // On the first load the adapter does not exist yet, so nothing happens here; the
            // adapter is attached only when an earlier configureList call created it.
            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);

                if (recyclerView.getLayoutManager() == null) {
                    setupGridLayout();
                }
            }
        }

        @Override
        public Void doInBackground(Void... params) {

            try {

                List<Module> tempModules = context.dbManager.getModules();

                for (Module module : tempModules) {
                    // With a null groupId nothing matches, so group stays null and the sheet acts
                    // as a create form.
                    if (module.getModuleId().equals(groupId)) {
                        group = module;
                        break;
                    }
                }

                //Loading all feeds from db

                List<Feed> feeds = context.dbManager.getFeeds();

                // The map is reused across loads and cleared, so stale feeds from an earlier load
                // never remain.
                if (feedsByModuleId == null) {
                    feedsByModuleId = new Hashtable<>();
                }
                else {
                    feedsByModuleId.clear();
                }

                if (feeds != null) {
                    for (Feed feed : feeds) {
                        feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }

                Hashtable<String, Module> modulesByGuid = new Hashtable<>();

                for (Module module : tempModules) {
                    modulesByGuid.put(module.getGuid(), module);
                }

                List<Module> otherModules = new ArrayList<>();
                List<Module> feedModules = new ArrayList<>();
                List<Module> stickyOnTopModules = new ArrayList<>();
                List<Module> normalModules = new ArrayList<>();


                // Anything whose type is not exactly "Feed" goes to otherModules; the placeholders
                // among them are handled in the loop below, the rest in its else branch.
                for (Module module : tempModules) {

                    // The type comparison is exact and case-sensitive.
                    if (module.getType().equals("Feed")) {
                        feedModules.add(module);
                    }
                    else {
                        otherModules.add(module);
                    }
                }

                modules = new ArrayList<>();
                Module otherModule;

                for (int i = 0; i <  otherModules.size(); i++) {
                    otherModule = otherModules.get(i);

                    // Placeholders add nothing themselves; only the one named by the explore
                    // setting pulls in the feeds, and others are dropped.
                    if (otherModule.getType().equals("Placeholder")) {

                        //Feeds of the placeholder named by ExploreFeedModuleGuid are listed at the top level under its group name

                        if (context.metadata.MetadataSetting.ExploreFeedModuleGuid != null
                                && otherModule.getGuid().equals(context.metadata.MetadataSetting.ExploreFeedModuleGuid)) {

                            // Every feed module takes the placeholder's group name and is appended
                            // at the placeholder's position, in database order.
                            for (Module feedModule : feedModules) {
                                feedModule.setGroupName(otherModule.getGroupName());
                                modules.add(feedModule);
                            }

                            //Because we have added all feeds under this special placeholder to modules. need to clear feedModules
                            feedModules.clear();
                        }
                    }
                    else {
                        //Not a placeholder module
                        if (!otherModule.getIsCreatedByUser()) {
                            // User-created modules, such as earlier saved groups, are left out so
                            // a group cannot list other groups.
                            modules.add(otherModule);
                        }
                    }
                }

                // When no placeholder matched, every feed is placed at the front of the list
                // instead.
                if (feedModules.size() > 0) {

                    //Remaining feeds go to the top of the list
                    modules.addAll(0, feedModules);

                    feedModules.clear();
                }

                // Stable split: sticky modules and modules not yet added come first, then added
                // ones, each keeping its order. Example: [A added, B sticky, C not added] becomes
                // [B, C, A].
                for (Module item : modules) {
                    if (item.getIsStickyOnTop()) {
                        stickyOnTopModules.add(item);
                    }
                    else if (!item.getIsAdded()) {
                        stickyOnTopModules.add(item);
                    }
                    else {
                        normalModules.add(item);
                    }
                }

                modules.clear();
                modules.addAll(stickyOnTopModules);
                modules.addAll(normalModules);

                items = new ArrayList<>();

                Module module;

                if (modules != null && modules.size() > 0) {

                    for (int i = 0; i < modules.size(); i++) {

                        module = modules.get(i);

                        // Only Feed modules become grid items; the rest of the ordered list
                        // affects nothing on screen.
                        if (module.getType().equals("Feed")) {
                            // For a Feed module the first branch applies, so a missing icon
                            // becomes feed.webp.
                            if (module.getIcon() == null) {

                                //Default icon by module type

                                if (module.getType().equals("Feed")) {
                                    module.setIcon("feed.webp");
                                }
                                else if (module.getType().equals("Downloads")) {
                                    module.setIcon("download.webp");
                                }
                                else if (module.getType().equals("Sync")) {
                                    module.setIcon("sync_now.webp");
                                }
                                else if (module.getType().equals("Themes")) {
                                    module.setIcon("switch_theme.webp");
                                }
                                else if (module.getType().equals("Settings")) {
                                    module.setIcon("settings.webp");
                                }
                                else if (module.getType().equals("Explore")) {
                                    module.setIcon("explore.webp");
                                }
                                else if (module.getType().equals("Media")) {
                                    module.setIcon("media_player.webp");
                                }
                                else {
                                    module.setIcon("feed.webp");
                                }
                            }
                            else if (module.getIcon().endsWith(".png")) {
                                // String.replace changes every ".png" in the name, e.g. "news.png"
                                // becomes "news.webp".
                                module.setIcon(module.getIcon().replace(".png", ".webp"));
                            }

                            // The feed can be null when no feed row has this module id; it is
                            // passed on as is.
                            Feed feed = feedsByModuleId.get(module.getModuleId());
                            ArrayList<String> iconCandidateUrls = context.getIconCandidates(module, feed, NavigationTypes.LaunchMode.Launcher);
                            // Every item starts unselected; onPostExecute marks the group's saved
                            // members.
                            GroupItem item = new GroupItem(ModuleNameFormatter.format(context, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), iconCandidateUrls, false);

                            items.add(item);
                        }
                    }
                }

                // The header row is always last, spans the full grid width and has a null
                // moduleId, so it cannot be toggled or saved.
                GroupItem groupItem = new GroupItem("", null, "_HEADER", null, null, "_HEADER", null, false);
                items.add(groupItem);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {

                // The fragment may have been closed while loading, in which case getView would be
                // null.
                if (!isAdded()) {
                    return;
                }

                if (group != null) {

                    ClearableEditText txtName = getView().findViewById(R.id.explore_channel_group_name);
                    txtName.setText(ModuleNameFormatter.format(context, group.getName()));

                    //Mark the group's saved modules as selected

                    GroupSettings groupSettings = (GroupSettings) new JsonMapper().fromJson(group.getJsonData(), GroupSettings.class);
                    // A group whose JSON does not map yields null settings, leaving every item
                    // unselected.
                    if (groupSettings != null) {

                        // Each saved id selects the first item with the same module id. Ids whose
                        // modules are no longer listed match nothing, so they are left out the
                        // next time the group is saved.
                        for (Long moduleId : groupSettings.moduleIds) {

                            if (moduleId != null) {

                                for (GroupItem item : items) {
                                    if (item.moduleId != null) {
                                        if (item.moduleId.equals(moduleId)) {
                                            item.selected = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Published before configureList so the span size lookup already sees the new list
                // when the grid is laid out.
                ExploreChannelGroupFragment.this.items = items;
                // Without autoReload this only creates the grid and adapter when they are missing.
                configureList(false);

                if (adapter != null) {
                    // The adapter is created empty, so the items reach the screen only through
                    // this call.
                    adapter.updateItems(items);
                }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Writes the selection and the group name to the database, then closes the sheet.
     */
    public class SaveGroupTask extends BackgroundTask<Void, Void, Void> {

        private String groupName;
        private Module module;

        public SaveGroupTask(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            // Settings are rebuilt from scratch, so deselected modules drop out of the stored
            // list.
            GroupSettings groupSettings = new GroupSettings();
            groupSettings.moduleIds = new ArrayList<>();

            // Reads the same GroupItem objects that toggleSelection flips, in grid order; the
            // header is skipped by its null moduleId.
            for (GroupItem item : adapter.getItems()) {
                if (item.selected) {
                    if (item.moduleId != null) {
                        groupSettings.moduleIds.add(item.moduleId);
                    }
                }
            }

            // An update keeps the group's own module row and replaces only its name and JSON.
            if (groupId != null) {

                //Existing group: update its name and selected modules

                context.dbManager.updateGroup(groupId, groupName, new JsonMapper().toJson(groupSettings));
            }
            else {

                // Repeats the click handler's name check so no unnamed group is inserted.
                if (TextUtils.isEmpty(groupName)) {
                    return null;
                }

                // The new group is marked as a user-created, added FeedGroup tab, which also keeps
                // it out of later group pickers.
                module = new Module();
                module.setType("FeedGroup");
                module.setName(groupName);
                module.setGroupName("CreatedByUser");
                module.setSortOrder(0);
                // The guid is built from the name, e.g. "News" gives "FeedGroup:News", so two
                // groups created with the same name get the same guid.
                module.setGuid("FeedGroup:" + groupName);
                module.setIcon(null);
                module.setIsCheckable(true);
                module.setIsExplorable(true);
                module.setIsAdded(true);
                module.setIsTab(true);
                module.setIsCreatedByUser(true);
                module.setJsonData(new JsonMapper().toJson(groupSettings));

                context.dbManager.insertModule(module);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(Void result) {

            // The sheet closes even when nothing was written, such as an empty name for a new
            // group.
            dismiss();

            if (dismissListener != null) {
                // Lets the caller react after the dialog is gone, for example by reloading its own
                // lists.
                dismissListener.dismiss();
            }
        }
    }

    /**
     * Builds a grid whose column count follows the screen width in dp and whose header rows span
     * the full width.
     */
    private void setupGridLayout() {

        Activity activity = getActivity();

        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to dp. Example: 1080 px at density 2.625 is about 411 dp, a phone with 3
        // columns; 1600 px at density 2 is 800 dp, a tablet with 4; 1920 px at density 2 is 960
        // dp, a tablet with 6.
        float dpWidth = outMetrics.widthPixels / density;

        isTablet = dpWidth >= 600;
        int tabletSpanCount = dpWidth >= 900 ? 6 : 4;

        final GridLayoutManager manager = new GridLayoutManager(context, isTablet ? tabletSpanCount : 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (items != null) {

                    if (position >= 0 && position < items.size()) {
                        GroupItem item = items.get(position);

                        // Header, group and search rows take the whole row, whatever the column
                        // count.
                        if (item.type != null && (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH"))) {
                            return isTablet ? tabletSpanCount : 3;
                        }
                    }
                }
                // Ordinary items, and positions outside the current list, take one column.
                return 1;
            }
        });

        // Restored before the manager is attached, so the first layout lands at the saved scroll
        // position.
        if (listState != null) {
            // restore RecyclerView state
            manager.onRestoreInstanceState(listState);
        }

        recyclerView.setLayoutManager(manager);

        // Removes the old decorations so configureList adds exactly one spacing decoration per
        // rebuild; otherwise each rotation would add spacing again.
        clearItemDecorations();
    }

    private void clearItemDecorations() {
        // Removing index 0 until the count is zero works whatever the number of decorations.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (recyclerView != null) {
            //save list state
            if (recyclerView.getLayoutManager() != null) {
                //save recycler view state
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Stored under the key that onViewStateRestored reads back.
                outState.putParcelable("LIST_STATE_KEY", listState);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Only kept here; setupGridLayout applies it the next time the grid is built.
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    private void toggleSelection(int position) {

        // The adapter's item is the same object SaveGroupTask later reads, so flipping it here is
        // what records the choice.
        GroupItem item = adapter.getItem(position);

        // Rows without a module id, such as the header, ignore taps.
        if (item.moduleId == null) {
            return;
        }

        item.selected = !item.selected;

        // Refreshes just this item's view so its selected look changes.
        adapter.updateItem(item);
    }

    private void onLongPressItem(int position) {

    }

    private void onItemClick(RecyclerView recyclerView, int position, View v) {
       toggleSelection(position);
    }

    /**
     * Long presses do nothing but return true, so the long press counts as handled.
     */
    private boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {

        onLongPressItem(position);

        return true;
    }

    private void setItemListeners() {

        // Both listeners just forward the adapter position to this fragment's handlers.
        RecyclerClickSupport.from(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {

            onItemClick(recyclerView, position, v);
        });

        RecyclerClickSupport.from(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {

            return onItemLongClick(recyclerView, position, v);
        });
    }

    /**
     * Creates or rebuilds the grid and creates the adapter once. With autoReload the grid is
     * always rebuilt; without it only missing parts are created.
     */
    private void configureList(boolean autoReload) {

        Activity activity = getActivity();

        // Nothing is built once the fragment has lost its activity.
        if (activity == null) {
            return;
        }

        // Saving before setupGridLayout lets the new layout manager restore the current scroll
        // position.
        if (autoReload && recyclerView.getLayoutManager() != null) {
            //save list state
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        // A spacing decoration is added right after setupGridLayout cleared the old ones.
        if (recyclerView.getLayoutManager() == null || autoReload) {

            setupGridLayout();

            int spacingInPixels = DimensionUtils.dpToPx(context, 3);
            int topSpacingInPixels = DimensionUtils.dpToPx(context, 0);

            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels, topSpacingInPixels, topSpacingInPixels));
        }

        // The adapter is created at most once and keeps its items across grid rebuilds.
        if (adapter == null || recyclerView.getAdapter() == null) {

            if (adapter == null) {

                List<GroupItem> items = new ArrayList<>();

                // The adapter starts empty and is filled by updateItems after loading; icon shape
                // 1 selects the circle item layout, any other shape the square one.
                adapter = new ExploreChannelAdapter(context, this, items,  context.appPrefs.getIconShape() == 1 ? R.layout.explore_home_list_item_circle : R.layout.explore_home_list_item_square);
            }

            // The adapter is attached only when the view has none, so a rebuild does not reset it.
            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        // Hides the soft keyboard when a touch on the list ends, so it does not cover the grid
        // while the user picks items.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        // Without a focused view there is no window token, and the keyboard is left alone.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Allows this fragment's options menu items to be shown.
        setMenuVisibility(true);

        // Catches a rotation that happened without onConfigurationChanged being called here; the
        // first resume matches the value onActivityCreated stored, so nothing is rebuilt then.
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            configureList(true);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * One grid row: a feed module or the trailing header. selected is mutable and holds the user's
     * choice until saving.
     */
    public class GroupItem {

        public String title;
        /**
         * Holds the module's icon file name after the png-to-webp adjustment.
         */
        public String iconId;
        public String statusLabel;
        public String type;
        public String guid;
        public Long moduleId;
        /**
         * Icon candidate URLs from the application context for this module and its feed; null for
         * the header.
         */
        public List<String> images;
        /**
         * Starts false and is set from the saved group settings or flipped by taps.
         */
        public boolean selected;

        public GroupItem(String title, String statusLabel, String type, Long moduleId, String iconId, String guid, List<String> images, boolean selected) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.iconId = iconId;
            this.images = images;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.selected = selected;
        }
    }

    /**
     * Notified after SaveGroupTask has dismissed the sheet; back navigation does not call it.
     */
    public interface DismissListener {
        public void dismiss();
    }
}
