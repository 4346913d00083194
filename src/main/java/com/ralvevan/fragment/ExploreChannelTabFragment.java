/*
 * Shows a one-column list of modules read from the database, with a switch, a drag handle and an
 * overflow menu on each row. LoadChannelTabsTask reads modules and feeds off the main thread,
 * turns them into ChannelTabItem rows and publishes them to the shared items field and the
 * adapter. refreshAdapter builds the layout manager, spacing decoration and adapter the first time
 * they are needed. The floating button and row menus open bottom sheets and dialog fragments, and
 * the other BackgroundTask subclasses write their results back to the database. The delete and
 * selection tasks, and closing the group dialog, reload the list afterwards. onActivityCreated
 * must run before the first refreshAdapter because it sets recyclerView and the drag listener that
 * the adapter is given.
 */
package com.ralvevan.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;
import com.ralvevan.fragment.adapter.ExploreChannelTabAdapter;
import com.ralvevan.view.GridSpacingDecoration;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;
import com.kyleduo.switchbutton.SwitchButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import sheetdialog.ThemedBottomSheetDialog;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import itemanimation.ItemAnimator;
import util.DimensionUtils;
import util.ErrorLogger;
import helper.LocaleHelper;
import task.BackgroundTask;
import common.ModuleNameFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExploreChannelTabFragment extends Fragment implements ObservableScrollViewCallbacks {


    /**
     * The list found in onActivityCreated. Its observable scroll callbacks are routed back to this
     * fragment, which shows and hides the toolbar.
     */
    public ObservableRecyclerView recyclerView;
    public ApplicationContext applicationContext;
    public MainActivity mainActivity;
    /**
     * Rows last published by LoadChannelTabsTask.onPostExecute, and null until the first load
     * finishes. The span lookup, the row menu and the switch handler all index into it by
     * position.
     */
    public List<ChannelTabItem> items;
    /**
     * Created once by the first refreshAdapter and reused after that. It starts empty and receives
     * rows through setItems after each load.
     */
    public ExploreChannelTabAdapter adapter;
    /**
     * Set by setupLayoutManager from the window width in dp.
     */
    public boolean isTablet;
    /**
     * Saved layout-manager state. It is filled by onSaveInstanceState, onViewStateRestored or
     * refreshAdapter(true), and setupLayoutManager applies it to the next layout manager it
     * builds.
     */
    public Parcelable listState;
    /**
     * -1 until onActivityCreated records the real orientation. onConfigurationChanged and onResume
     * compare against it to detect a rotation.
     */
    public int lastOrientation = -1;

    /**
     * Written on the background thread by LoadChannelTabsTask each time it loads.
     */
    public List<Module> modules = null;
    /**
     * Feeds keyed by module id. The same table is cleared and refilled on each load rather than
     * replaced.
     */
    public Hashtable<Long, Feed> feedsById;
    /**
     * When set, onPause collapses its expanded action view.
     */
    public MenuItem actionMenuItem = null;
    /**
     * Read from the "ModuleId" argument and stored as the current module on every resume.
     */
    public Long moduleId;

    /**
     * Built in onActivityCreated and handed to the adapter's draggable module in refreshAdapter,
     * so it must exist before the adapter is created.
     */
    public OnItemDragListener dragCallback;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            View view = getView();
            // Bundle.getLong returns 0 when the key is absent, so a missing argument gives module
            // id 0 rather than an exception.
            moduleId = getArguments().getLong("ModuleId");
            // Recording the orientation now means the first onResume finds no difference and skips
            // its rotation branch.
            lastOrientation = getActivity().getResources().getConfiguration().orientation;
            recyclerView = view.findViewById(R.id.home_recycler);
            // Tells RecyclerView that changes to the adapter's contents do not change the list's
            // own size, so it can skip a full relayout on each change.
            recyclerView.setHasFixedSize(true);
            initViews();
            // Scroll gestures now reach onUpOrCancelMotionEvent, which toggles the toolbar.
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);


            // The list background follows the current theme; it is set once here and not again
            // when the theme changes.
            if (applicationContext.themeManager.isDarkTheme()) {
                int darkColor = getResources().getColor(R.color.main_background_dark);
                view.findViewById(R.id.home_list_layout).setBackgroundColor(darkColor);
            } else {
                int lightColor = getResources().getColor(R.color.card_background_light);
                view.findViewById(R.id.home_list_layout).setBackgroundColor(lightColor);
            }

            // Drag feedback: when a drag starts, the row's background animates between two
            // theme-specific colours; when it ends, it animates back and the new order is saved.
            dragCallback = new OnItemDragListener() {

                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                    final BaseViewHolder holder = (BaseViewHolder) viewHolder;
                    int colorFrom;
                    int colorTo;
                    if (applicationContext.themeManager.isDarkTheme()) {
                        colorFrom = Color.parseColor("#454545");
                        colorTo = Color.parseColor("#343434");
                    } else {
                        colorFrom = Color.parseColor("#E3E3E3");
                        colorTo = Color.parseColor("#F4F4F4");
                    }
                    // The start animation runs from colorTo to colorFrom and the end animation
                    // runs in the opposite direction, so a finished drag returns the row to the
                    // colour it began with.
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(colorTo, colorFrom);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each animation frame writes the interpolated ARGB value directly
                            // onto the dragged row's background.
                            holder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }

                    });
                    // Both animations last 300 ms.
                    colorAnimation.setDuration(300);
                    colorAnimation.start();
                }

                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                    final BaseViewHolder holder = (BaseViewHolder) viewHolder;
                    int colorFrom;
                    int colorTo;
                    if (applicationContext.themeManager.isDarkTheme()) {
                        colorFrom = Color.parseColor("#454545");
                        colorTo = Color.parseColor("#343434");
                    } else {
                        colorFrom = Color.parseColor("#E3E3E3");
                        colorTo = Color.parseColor("#F4F4F4");
                    }
                    ValueAnimator colorAnimation = ValueAnimator.ofArgb(colorFrom, colorTo);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            holder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }

                    });
                    colorAnimation.setDuration(300);
                    colorAnimation.start();

                    // The order is saved after every drag ends, even when the row was dropped back
                    // in its original place.
                    new ExploreChannelTabFragment.SaveGroupOrderTask().execute();
                }

                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                }
            };
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            FragmentActivity activity = getActivity();
            LocaleHelper.applyLocale(activity);
            if (lastOrientation != newConfig.orientation) {
                lastOrientation = newConfig.orientation;
                // Passing true makes refreshAdapter capture the current scroll state before it
                // replaces the layout manager.
                refreshAdapter(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = (ApplicationContext) this.getActivity().getApplicationContext();
        mainActivity = (MainActivity) this.getActivity();
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so its root does not take layout parameters from
        // the container.
        return inflater.inflate(R.layout.explore_channel_tab_list, null);
    }


    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onPause() {
        super.onPause();

        if (actionMenuItem != null) {
            if (actionMenuItem.isActionViewExpanded()) {
                actionMenuItem.collapseActionView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setMenuVisibility(true);

        // The task runs asynchronously. Its onPostExecute calls refreshAdapter, which covers the
        // first-time creation of the adapter.
        new ExploreChannelTabFragment.LoadChannelTabsTask().execute();


        // With false, refreshAdapter builds a layout manager only when none exists yet, so a
        // rotation seen here mostly just updates lastOrientation.
        if (lastOrientation != getActivity().getResources().getConfiguration().orientation) {
            refreshAdapter(false);
            lastOrientation = getActivity().getResources().getConfiguration().orientation;
        }

        // Called on every resume, so the stored module id follows whichever tab was resumed last.
        applicationContext.appPrefs.setCurrentModuleId(moduleId);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() != null) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("LIST_STATE_KEY", listState);
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        if (scrollState == ScrollState.UP) {

            if (mainActivity.isToolbarVisible()) {
                mainActivity.hideToolbar(null);
                applicationContext.bookmarkStore.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarVisible()) {
                mainActivity.showToolbar(null);
                applicationContext.bookmarkStore.show();
            }
        }

        // The keyboard is hidden only when the activity has a focused view whose window token can
        // be passed in.
        InputMethodManager imm = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getActivity().getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    public final void initViews() {


    }

    /**
     * Removes the decoration at index 0 until none remain, because every removal shifts the
     * remaining decorations down one index.
     */
    public final void clearItemDecorations() {

        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Measures the window width to set isTablet, builds a single-column GridLayoutManager,
     * restores any saved scroll state, attaches it and removes old decorations. refreshAdapter
     * adds a spacing decoration right after this, so clearing here keeps repeated rebuilds from
     * stacking decorations.
     */
    public final void setupLayoutManager() {

        WindowManager wm = getActivity().getWindowManager();
        // Pixel width comes from the default display, while density comes from this fragment's
        // resources.
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = getResources().getDisplayMetrics().density;
        // Width in dp decides isTablet; for example 1080 px at density 2.625 is about 411 dp
        // (phone), and 1600 px at density 2.0 is 800 dp (tablet).
        float dpWidth = metrics.widthPixels / density;
        isTablet = (dpWidth >= 600);


        int spanCount = 1;
        // One span, so every row fills the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(applicationContext, spanCount);
        // Every branch returns 1, so header, group and search rows are the same width as all other
        // rows on both phones and tablets.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {


                // Positions outside the items list, and a null list before the first load, fall
                // through to the default span.
                if (items != null && position >= 0 && position < items.size()) {

                    ChannelTabItem item = items.get(position);

                    if (item.type != null && (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH"))) {

                        if (isTablet) {
                            return 1;
                        }
                    }
                }
                return 1;
            }
        });


        // The saved state is restored before the layout manager is attached, so the first layout
        // already uses the old scroll position.
        if (listState != null) {
            layoutManager.onRestoreInstanceState(listState);
        }
        recyclerView.setLayoutManager(layoutManager);
        clearItemDecorations();
    }

    /**
     * Opens an expanded bottom sheet with two choices: add a channel, which opens the module
     * selector, or add a group, which opens the group dialog with no id. The sheet's style and
     * background follow the theme.
     */
    public final void showAddMenu() {

        int styleId = R.style.BottomSheetDialogLight;
        if (applicationContext.themeManager.isDarkTheme()) {
            styleId = R.style.BottomSheetDialogDark;
        }

        final ThemedBottomSheetDialog sheet = new ThemedBottomSheetDialog(getActivity(), styleId);
        MenuSheetView menuSheetView =
                new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The sheet is dismissed first so the next dialog does not open on top of
                        // it.
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }

                        if (item.getItemId() == R.id.explore_channel_tab_add_context_menu_channel) {
                            showModuleSelector();
                        } else if (item.getItemId() == R.id.explore_channel_tab_add_context_menu_channel_group) {
                            showGroupDialog(null);
                        }
                        // Returning true marks every click as handled, including ids that match
                        // neither choice.
                        return true;
                    }
                }, applicationContext.themeManager.isDarkTheme());

        menuSheetView.inflateMenu(R.menu.explore_channel_tab_add_context_menu, new ArrayList<Integer>());
        if (applicationContext.themeManager.isDarkTheme()) {
            menuSheetView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            menuSheetView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }
        // Once shown, the sheet jumps straight to fully expanded and skips its collapsed state, so
        // the whole menu is visible and dragging it down hides it completely.
        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        sheet.setContentView(menuSheetView);
        sheet.setCanceledOnTouchOutside(true);
        sheet.setCancelable(true);
        sheet.show();
    }

    /**
     * Shows the edit/delete sheet for the row at position, which comes from the adapter's
     * child-click callback. Edit opens the group dialog for that row's module id. Delete asks for
     * confirmation and then runs DeleteGroupTask.
     */
    public final void showItemMenu(int position) {

        int styleId = R.style.BottomSheetDialogLight;
        if (applicationContext.themeManager.isDarkTheme()) {
            styleId = R.style.BottomSheetDialogDark;
        }

        final ThemedBottomSheetDialog sheet = new ThemedBottomSheetDialog(getActivity(), styleId);
        MenuSheetView menuSheetView =
                new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }

                        if (item.getItemId() == R.id.explore_channel_tab_item_context_menu_edit) {

                            // The row is looked up in items when the menu entry is tapped, not
                            // when the sheet is opened.
                            showGroupDialog(items.get(position).moduleId);


                        } else if (item.getItemId() == R.id.explore_channel_tab_item_context_menu_delete) {

                            SweetAlertDialog dlg = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            dlg.setContentText(getResources().getString(R.string.confirm_message));
                            dlg.setConfirmText(getResources().getString(R.string.yes));
                            dlg.setCancelText(getResources().getString(R.string.cancel));
                            dlg.setCancelable(true);


                            // Only the confirm button deletes; cancel and back just close the
                            // dialog.
                            dlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The row is looked up again at confirm time, and the task
                                    // reloads the list when it finishes.
                                    new ExploreChannelTabFragment.DeleteGroupTask(items.get(position)).execute();
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });

                            dlg.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });

                            dlg.show();
                        }
                        return true;
                    }
                }, applicationContext.themeManager.isDarkTheme());

        menuSheetView.inflateMenu(R.menu.explore_channel_tab_item_context_menu, new ArrayList<Integer>());
        if (applicationContext.themeManager.isDarkTheme()) {
            menuSheetView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            menuSheetView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }
        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        sheet.setContentView(menuSheetView);
        sheet.setCanceledOnTouchOutside(true);
        sheet.setCancelable(true);
        sheet.show();
    }

    /**
     * A null groupId comes from the add menu, and a module id comes from the row menu's edit
     * action. Closing the dialog always reloads the list, whether or not anything was saved.
     */
    public final void showGroupDialog(Long groupId) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ExploreChannelGroupFragment dlg = new ExploreChannelGroupFragment();
        dlg.setGroupId(groupId);
        dlg.setDismissListener(new ExploreChannelGroupFragment.DismissListener() {

            @Override
            public void dismiss() {
                new ExploreChannelTabFragment.LoadChannelTabsTask().execute();
            }


        });

        // The tag lets the fragment manager find this dialog instance later.
        dlg.show(manager, "ExploreChannelGroupFragment");
    }

    /**
     * Opens a selector limited to the listed module types. A non-empty result is passed to
     * ApplyModuleSelectionTask, which adds or removes modules and reloads the list.
     */
    public final void showModuleSelector() {

        FragmentManager manager = getActivity().getSupportFragmentManager();
        ModuleSelectorFragment dlg = new ModuleSelectorFragment();
        List<String> types = new ArrayList<>();
        types.add("Feed");
        types.add("FeedQuery");
        types.add("FeedGroup");
        types.add("Media");
        types.add("Local.Audio");
        types.add("Local.Video");
        types.add("Local.Image");
        types.add("FeedGroup");
        dlg.setTypes(types);
        dlg.setOnModulesSelectedListener(new ModuleSelectorFragment.ModuleSelectionListener() {

            @Override
            public void onModulesSelected(List<ModuleSelectorFragment.ModuleSelectionItem> items) {
                // An empty result is ignored. Otherwise the apply task would see no selected ids
                // and put every module on its delete list.
                if (items.size() > 0) {
                    new ExploreChannelTabFragment.ApplyModuleSelectionTask(items).execute();
                }
            }
        });

        dlg.show(manager, "ModuleSelectorFragment");
    }


    /**
     * Sets up the list in stages: it returns at once if detached, captures the scroll state when
     * asked, builds the layout manager and decoration if missing or on request, creates and
     * configures the adapter once, and attaches it if not already attached. It never sets rows;
     * LoadChannelTabsTask does that after calling it.
     */
    public final void refreshAdapter(boolean restoreListState) {

        if (getActivity() == null) {
            return;
        }

        // The current state must be captured before setupLayoutManager swaps in a new layout
        // manager, or the restored list would start at the top.
        if (restoreListState) {
            if (recyclerView.getLayoutManager() != null) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        }

        if (recyclerView.getLayoutManager() == null || restoreListState) {
            setupLayoutManager();
            // 3 dp is passed as the first spacing argument, with zero top and bottom values, all
            // converted to pixels for the current screen.
            int padding = DimensionUtils.dpToPx(applicationContext, 3);

            int paddingTop = DimensionUtils.dpToPx(applicationContext, 0);
            int paddingBottom = DimensionUtils.dpToPx(applicationContext, 0);
            recyclerView.addItemDecoration(new GridSpacingDecoration(padding, paddingTop, paddingBottom));
        }

        if (adapter == null || recyclerView.getAdapter() == null) {
            if (adapter == null) {

                // The adapter starts with an empty list and gets real rows from
                // LoadChannelTabsTask.onPostExecute.
                adapter = new ExploreChannelTabAdapter(applicationContext, new ArrayList<ChannelTabItem>(), R.layout.explore_group_list_item_circle);

                int layoutId = R.layout.explore_channel_tab_header;
                // The header layout depends on whether the main activity is showing tabs.
                if (!mainActivity.hasTabs()) {
                    layoutId = R.layout.explore_channel_tab_header_notab;
                }
                View header = getLayoutInflater().inflate(layoutId, recyclerView, false);
                // The header's tag bar takes the theme accent colour at creation time only.
                header.findViewById(R.id.group_bar_tag).setBackgroundColor(applicationContext.themeManager.getAccentColor());
                View footer = getLayoutInflater().inflate(R.layout.explore_group_list_footer, recyclerView, false);
                // The button lives in this fragment's own view, so this needs onCreateView to have
                // run already.
                FloatingActionButton fab = getView().findViewById(R.id.float_action_button);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If the metadata allows creating groups, the button offers group or
                        // channel; otherwise it goes straight to the channel selector.
                        if (applicationContext.metadata.MetadataSetting.IsAllowExploreCreateGroup) {
                            showAddMenu();
                        } else {
                            showModuleSelector();
                        }
                    }
                });

                adapter.addHeaderView(header);
                adapter.addFooterView(footer);

                // Only taps on these two child views reach onItemChildClick below.
                adapter.addChildClickViewIds(R.id.explore_group_extra, R.id.explore_group_switch);

                // With long-press drag off, a drag starts from touching the explore_group_drag
                // handle. Swiping rows away is turned off.
                adapter.getDraggableModule().setDragOnLongPressEnabled(false);
                adapter.getDraggableModule().setSwipeEnabled(false);
                adapter.getDraggableModule().setDragEnabled(true);
                adapter.getDraggableModule().setOnItemDragListener(dragCallback);
                adapter.getDraggableModule().setToggleViewId(R.id.explore_group_drag);
                // Rows move up and down the one-column list.
                adapter.getDraggableModule().getItemTouchHelperCallback().setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);

                // Adds the custom item animation to the adapter.
                adapter.setAdapterAnimation(new ItemAnimator());

                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                        if (view.getId() == R.id.explore_group_extra) {

                            showItemMenu(position);
                        } else if (view.getId() == R.id.explore_group_switch) {

                            // The clicked view is cast to SwitchButton and only used through
                            // CompoundButton's isChecked.
                            CompoundButton button = (SwitchButton) view;
                            ChannelTabItem item = items.get(position);
                            // The in-memory row is changed right away, so the list shows the new
                            // state before the background write finishes.
                            item.isTab = button.isChecked();

                            // When explore feeds are not allowed, the added flag follows the tab
                            // flag. SetFeedEnabledTask writes both flags in the same case.
                            if(!applicationContext.metadata.MetadataSetting.IsAllowExploreFeed) {
                                item.isAdded = button.isChecked();
                            }

                            new ExploreChannelTabFragment.SetFeedEnabledTask(item.moduleId, item.isTab).execute();
                        }
                    }
                });
            }

            // Attaching happens separately from creation, so an adapter that was created earlier
            // but detached is put back without being rebuilt.
            if (recyclerView.getAdapter() == null) {
                if (adapter != null) {
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Loads rows off the main thread and publishes them on the main thread. Module types in the
     * skip list are left out, missing icons get defaults by type, and each remaining module is
     * paired with its feed to get icon candidate URLs.
     */
    public class LoadChannelTabsTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Built in doInBackground and read in onPostExecute, where it becomes the fragment's items
         * list.
         */
        public List<ChannelTabItem> loadedItems;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);

                if (recyclerView.getLayoutManager() == null) {
                    setupLayoutManager();
                }
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                // The fragment-wide modules field is overwritten from this background thread.
                modules = applicationContext.dbManager.getModules();
                List<Feed> feeds = applicationContext.dbManager.getFeeds();

                // Clearing the existing table drops feeds that were removed from the database
                // since the last load.
                if (feedsById == null) {
                    feedsById = new Hashtable<Long, Feed>();
                } else {
                    feedsById.clear();
                }

                if (feeds != null) {
                    for (Feed feed : feeds) {
                        // Keyed by module id; when two feeds share one, the later one wins.
                        feedsById.put(feed.getModuleId(), feed);
                    }
                }

                loadedItems = new ArrayList<ChannelTabItem>();

                if (modules != null && modules.size() > 0) {


                    ChannelTabItem lastItem = null;
                    // Rows follow the order returned by getModules, which is the order
                    // saveModuleOrder writes.
                    for (int i = 0; i < modules.size(); i++) {
                        Module module = modules.get(i);

                        // Rows of these types never appear in this list.
                        if (module.getType().equals("GroupDivider") || module.getType().equals("Settings") ||
                                module.getType().equals("Downloads") || module.getType().equals("Themes") ||
                                module.getType().equals("Sync") || module.getType().equals("Divider")) {

                            continue;
                        }

                        // A module with no icon gets a default file name for its type. Any other
                        // type falls back to the feed icon.
                        if (module.getIcon() == null) {
                            if (module.getType().equals("Feed")) {
                                module.setIcon("feed.webp");
                            } else if (module.getType().equals("Downloads")) {
                                module.setIcon("download.webp");
                            } else if (module.getType().equals("Sync")) {
                                module.setIcon("sync_now.webp");
                            } else if (module.getType().equals("Themes")) {
                                module.setIcon("switch_theme.webp");
                            } else if (module.getType().equals("Settings")) {
                                module.setIcon("settings.webp");
                            } else if (module.getType().equals("Explore")) {
                                module.setIcon("explore.webp");
                            } else if (module.getType().equals("Media")) {
                                module.setIcon("media_player.webp");
                            } else if (module.getType().equals("Home")) {
                                module.setIcon("home.webp");
                            } else {
                                module.setIcon("feed.webp");
                            }
                        } else if (module.getIcon().endsWith(".png")) {
                            module.setIcon(module.getIcon().replace(".png", ".webp"));
                        }

                        // The feed is null when no feed shares this module's id, and it is passed
                        // on as is.
                        Feed feed = feedsById.get(module.getModuleId());
                        ArrayList<String> iconCandidateUrls = applicationContext.getIconCandidates(module, feed, NavigationTypes.LaunchMode.Small);

                        // The displayed title is the module name after ModuleNameFormatter has
                        // formatted it.
                        lastItem = new ExploreChannelTabFragment.ChannelTabItem(ModuleNameFormatter.format(applicationContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(),
                                module.getIcon(), module.getGuid(), module.getIsStickyOnTop(), iconCandidateUrls,
                                module.getIsAdded(), module.getIsTab(), module.getTabOrder());
                        loadedItems.add(lastItem);
                    }

                    // Only the final row built gets isLast set to true; every earlier row keeps
                    // false.
                    lastItem.isLast = true;
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // The load may finish after the fragment has been removed, when its views and
                // activity are gone.
                if (!isAdded()) {
                    return;
                }

                items = loadedItems;

                refreshAdapter(false);


                if (adapter != null) {
                    adapter.setItems(loadedItems);
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }


    /**
     * One row of the list, built from a Module. It is a non-static inner class, so each row holds
     * a reference to the fragment.
     */
    public class ChannelTabItem {
        public String title;
        public Long moduleId;
        public String icon;
        public String statusLabel;
        public String type;
        public boolean isLast = false;
        public String guid;
        public boolean isStickyOnTop;
        /**
         * Icon candidate URLs from getIconCandidates for the small launch mode.
         */
        public List<String> images;
        /**
         * Mirrors the module's added flag. The switch handler also sets it when explore feeds are
         * not allowed.
         */
        public boolean isAdded;
        /**
         * Flipped by the row switch and written to the database by SetFeedEnabledTask.
         */
        public boolean isTab;
        public int tabOrder;

        public ChannelTabItem(String title, String statusLabel, String type, Long moduleId,
                              String icon, String guid, boolean isStickyOnTop, List<String> images,
                              boolean isAdded, boolean isTab, int tabOrder) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.icon = icon;
            this.images = images;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.isStickyOnTop = isStickyOnTop;
            this.isAdded = isAdded;
            this.isTab = isTab;
            this.tabOrder = tabOrder;
        }
    }


    /**
     * Deletes the row's module by id off the main thread, then reloads the list if the fragment is
     * still added. A failed delete is only logged, and the list is reloaded anyway.
     */
    public class DeleteGroupTask extends BackgroundTask<Void, Void, Void> {

        /**
         * The row captured when the user confirmed the delete.
         */
        public ChannelTabItem item;

        public DeleteGroupTask(ChannelTabItem item) {
            this.item = item;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {

            try {
                applicationContext.dbManager.deleteModule(item.moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }

            // The reload rebuilds items, so the deleted row disappears only after this load
            // completes.
            new ExploreChannelTabFragment.LoadChannelTabsTask().execute();
        }
    }


    /**
     * Writes the row switch state to the database. When explore feeds are not allowed it sets both
     * tab and added to the switch value; otherwise it sets tab alone. The list is not reloaded
     * afterwards.
     */
    public class SetFeedEnabledTask extends BackgroundTask<Void, Void, Void> {

        public boolean isTab;
        public Long moduleId;

        /**
         * Takes a primitive long, so the row's Long id is unboxed at the call site.
         */
        public SetFeedEnabledTask(long moduleId, boolean isTab) {
            this.moduleId = moduleId;
            this.isTab = isTab;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {

            try {
                if(!applicationContext.metadata.MetadataSetting.IsAllowExploreFeed){
                    // The same value goes into both flags, matching the in-memory change made by
                    // the switch handler.
                    applicationContext.dbManager.setModuleIsTabAndAdded(moduleId, isTab, isTab);
                }
                else {
                    applicationContext.dbManager.setModuleIsTab(moduleId, isTab);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Nothing is refreshed here because the row was already updated in memory when the
            // switch was tapped.
            super.onPostExecute(result);

        }
    }

    /**
     * Turns the selector's result into added flags. Selected modules that are not yet added are
     * added, and every module that is not selected is marked not added. The list is reloaded
     * afterwards if the fragment is still added.
     */
    public class ApplyModuleSelectionTask extends BackgroundTask<Void, Void, Void> {

        public List<ModuleSelectorFragment.ModuleSelectionItem> selectedItems;

        public ApplyModuleSelectionTask(List<ModuleSelectorFragment.ModuleSelectionItem> selectedItems) {
            this.selectedItems = selectedItems;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {

            try {

                // Compared against every module from getAllModules, not just the filtered set the
                // list shows.
                List<Module> allModules = applicationContext.dbManager.getAllModules();
                List<Long> selectedModuleIds = new ArrayList<>();
                for (ModuleSelectorFragment.ModuleSelectionItem item : selectedItems) {
                    // Only items marked selected count; unmarked entries in the result are treated
                    // as deselected.
                    if (item.isSelected) {
                        selectedModuleIds.add(item.moduleId);
                    }
                }

                // Selected modules that are not yet added get added; modules no longer selected get removed.
                List<Long> deleteList = new ArrayList<>();
                List<Long> addList = new ArrayList<>();
                // Example: modules 1 (added), 2 (not added) and 3 (not added) with {1, 2} selected
                // give addList [2] and deleteList [3]. A module that is not selected goes on the
                // delete list whether or not it was added.
                for (Long id : selectedModuleIds) {
                    boolean found = false;
                    for (Module module : allModules) {
                        if (module.getModuleId().equals(id) && module.getIsAdded()) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        addList.add(id);
                    }
                }

                for (Module module : allModules) {
                    boolean found = false;
                    for (Long id : selectedModuleIds) {
                        if (module.getModuleId().equals(id)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        deleteList.add(module.getModuleId());
                    }
                }

                // An id can only be in one list, since addList holds only selected ids and
                // deleteList only unselected ones, so the order of these two calls does not change
                // the result.
                applicationContext.dbManager.setModulesAdded(deleteList, false);
                applicationContext.dbManager.setModulesAdded(addList, true);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!isAdded()) {
                return;
            }

            // The reload shows the new added flags.
            new ExploreChannelTabFragment.LoadChannelTabsTask().execute();
        }
    }


    /**
     * Saves the adapter's current row order after a drag ends.
     */
    public class SaveGroupOrderTask extends BackgroundTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... params) {

            try {

                // Module ids are collected in display order, one for each row in the adapter.
                List<Long> moduleIds = new ArrayList<>();

                // This reads the adapter's current order, which the drag has already rearranged.
                for (ChannelTabItem item : adapter.getItems()) {
                    moduleIds.add(item.moduleId);
                }

                // The whole order is written in one call; LoadChannelTabsTask reads it back
                // through getModules.
                applicationContext.dbManager.saveModuleOrder(moduleIds);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);


        }
    }
}
