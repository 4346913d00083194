/*
 * Builds the explore grid. SearchTask reads the stored modules and feeds and, when a query is
 * given, asks the Feedly feed search, a parsed feed URL and the iTunes podcast search for results;
 * it then turns everything into RowItem rows that ExploreAdapter shows in a GridLayoutManager.
 * Lifecycle callbacks, pull-to-refresh and search(String) start SearchTask. Its onPostExecute
 * publishes the rows, attaches the adapter and grid through setupAdapterAndLayout, and clears
 * searchTask so that the next search may start. Tapping a feed row opens or previews it, and a
 * long press flips its subscription, which SubscribeTask writes to the database and then syncs.
 * The grid's span lookup reads the shared rows field, so rows and adapter items must change
 * together.
 */
package com.ralvevan.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;
import com.ralvevan.feedly.FeedlySearchResponse;
import com.ralvevan.feedly.FeedlySearchResult;
import com.ralvevan.feedly.FeedlyService;
import com.ralvevan.itunes.ITunesSearchResponse;
import com.ralvevan.itunes.ITunesSearchResult;
import com.ralvevan.itunes.ITunesService;
import com.ralvevan.metadata.MetadataModule;
import com.ralvevan.view.ClearableEditText;
import com.ralvevan.view.GridSpacingDecoration;
import com.ralvevan.view.MultiSwipeRefreshLayout;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import adapter.ExploreAdapter;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import common.ModuleNameFormatter;
import task.BackgroundTask;
import util.ColorUtils;
import util.ErrorLogger;
import util.DimensionUtils;
import helper.LocaleHelper;

/**
 * Hosted by MainActivity or by another activity. In the second case mainActivity stays null, and
 * the background colour, toolbar title, click target frame and adapter flags all switch on that
 * null.
 */
public class ExploreFragment extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener {
    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public MetadataModule metadata;
    /**
     * Stays -1 until onActivityCreated reads the configuration. onResume and
     * onConfigurationChanged compare it with the current orientation to decide whether the grid
     * must be rebuilt with a new span count.
     */
    public int orientation = -1;
    public MultiSwipeRefreshLayout swipeContainer;
    /**
     * Created on the thread that constructs the fragment and used only to clear the refresh
     * spinner one second after a pull.
     */
    public final Handler handler = new Handler();
    /**
     * The tracked search. When it is null or FINISHED, onResume and onRefresh may start another.
     */
    public SearchTask searchTask;
    public ExploreAdapter adapter;
    public ObservableRecyclerView recyclerView;
    public boolean enabled = false;
    public boolean visible = true;
    public Long moduleId;
    /**
     * Ordered module list rebuilt by each SearchTask. It stays null until the first search reaches
     * the bucketing step.
     */
    public List<Module> modules = null;
    /**
     * Rows published by the last finished SearchTask. The span-size lookup reads this field by
     * position, not the adapter, to widen header, group and search rows.
     */
    public List<RowItem> rows;
    /**
     * Layout manager state saved before a rebuild or when instance state is saved, then handed to
     * the next GridLayoutManager created in setupGridLayout.
     */
    public Parcelable listState;
    public MenuItem searchItem = null;
    public boolean isTablet;
    /**
     * Maps module id to its stored feed. It is cleared and refilled at the start of every search,
     * and a later feed with the same module id replaces an earlier one.
     */
    public Hashtable<Long, Feed> feedsByModuleId;

    /**
     * Incremented for each started search and reset to zero in stopRefreshing, whatever count it
     * had reached.
     */
    public int pendingRefreshes;

    /**
     * One grid cell. Besides feeds and modules, synthetic rows of type "_HEADER", "_SEARCH" or
     * "_GROUP" carry a null moduleId. That null makes toggleSubscription ignore them, and their
     * type makes the span lookup stretch them across the whole line.
     */
    public class RowItem {
        public String title;
        public String subtitle;
        public String statusLabel;
        public String type;
        public Long moduleId;
        public String guid;
        public boolean isAdded;
        public String icon;
        public boolean isSticky;
        /**
         * Set after construction by the grouping pass in SearchTask; it is the only field the
         * constructor does not take.
         */
        public boolean isGroupStart = false;
        /**
         * Icon candidate URLs in order of preference; search rows end with the bundled feed.webp
         * asset. When SubscribeTask stores a new feed, the first entry becomes its favicon.
         */
        public ArrayList<String> images;
        public boolean isRtl;
        public String webLink;
        /**
         * Feed URL used as the preview link and as the stored feed's link; module rows leave it
         * null.
         */
        public String link;
        /**
         * True for podcast search rows, which makes SubscribeTask give a newly created module the
         * CARD_MAGAZINE_X2 layout.
         */
        public boolean isCreatedByUser;
        public RowItem(String title,
                       String subtitle,
                       String statusLabel,
                       String type,
                       Long moduleId,
                       String icon,
                       String guid,
                       boolean isSticky,
                       ArrayList<String> images,
                       boolean isAdded,
                       boolean isRtl,
                       String webLink,
                       String link,
                       boolean isCreatedByUser) {
            this.title = title;
            this.subtitle = subtitle;
            this.statusLabel = statusLabel;
            this.icon = icon;
            this.images = images;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.isSticky = isSticky;
            this.isAdded = isAdded;
            this.isRtl = isRtl;
            this.webLink = webLink;
            this.link = link;
            this.isCreatedByUser = isCreatedByUser;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to the app's ApplicationContext, which holds the
        // repositories, database manager, theme manager and preferences used throughout.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }

        metadata = appContext.moduleRepository.getModule("Home");

        // Lets the fragment take part in the options menu, so the search item reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the root of explore_channel_list are not
        // applied by the inflater.
        return inflater.inflate(R.layout.explore_channel_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View fragmentLayout = getView();

            // The fragment needs arguments. If getArguments() is null this throws, and the catch
            // at the end logs it and leaves the view unconfigured.
            moduleId = getArguments().getLong("ModuleId");

            // Orientation is read here, before getItemHeight, which depends on it.
            orientation = getActivity().getResources().getConfiguration().orientation;

            recyclerView = fragmentLayout.findViewById(R.id.home_recycler);
            recyclerView.setHasFixedSize(true);

            // Click handlers are attached before any data arrives; they look rows up through the
            // adapter when the click happens.
            setupListeners();

            recyclerView.setScrollViewCallbacks(this);

            recyclerView.setVerticalFadingEdgeEnabled(false);

            // Picks one of three backgrounds: the light colour for a light theme inside
            // MainActivity, the intro colour outside MainActivity whatever the theme, and the dark
            // colour for a dark theme inside MainActivity.
            if (!appContext.themeManager.isDarkTheme() && mainActivity != null) {
                fragmentLayout.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            } else if (mainActivity == null) {
                fragmentLayout.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.intro_explore_background));
            } else {
                fragmentLayout.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            }

            swipeContainer = fragmentLayout.findViewById(R.id.swipe_container);
            swipeContainer.setOnRefreshListener(this);
            swipeContainer.setColorSchemeResources(android.R.color.holo_red_light,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);

            int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

            // The spinner is pushed down by one item height so it shows below the toolbar. In
            // portrait, for example, a start margin s gives an offset of s plus 106dp converted to
            // pixels.
            int toolbarHeight = getItemHeight();
            swipeContainer.setProgressViewOffset(false, start + toolbarHeight, toolbarHeight + end);

            // With ExploreFeedSearchType "D" the recycler is not registered as a swipeable child,
            // in step with the _SEARCH row that doInBackground leaves out for "D".
            if (!appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("D")) {
                swipeContainer.setSwipeableChildren(R.id.home_recycler);
            }

            // With a search still running, the adapter is attached now so its results have a
            // target. Otherwise a new search (of the "Query" argument, if any) starts, and the
            // adapter and grid are built when it finishes.
            if (adapter == null) {
                if (searchTask != null &&
                        searchTask.getStatus() != BackgroundTask.Status.FINISHED) {
                    setupAdapterAndLayout(false);
                } else {
                    searchTask = new SearchTask(getArguments().getString("Query"));
                    searchTask.execute();
                }
            }

            // Outside MainActivity the fragment draws its own title bar: the intro padding plus
            // the explore title, coloured by ColorUtils to contrast with the intro background.
            if (mainActivity == null) {
                View paddingView = fragmentLayout.findViewById(R.id.intro_padding);
                paddingView.setBackgroundColor(getResources().getColor(R.color.intro_explore_background));
                paddingView.setVisibility(View.VISIBLE);

                TextView toolbarTitle = getView().findViewById(R.id.explore_toolbar);
                toolbarTitle.setVisibility(View.VISIBLE);

                int toolbarColor = getResources().getColor(R.color.intro_explore_background);

                SpannableString s = new SpannableString(getResources().getString(R.string.explore));
                s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(toolbarColor)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                toolbarTitle.setBackgroundColor(toolbarColor);
                toolbarTitle.setText(s);
            }
        } catch (Exception ex) {
            // Any failure during setup is logged and swallowed, so the fragment stays partly
            // configured instead of throwing out of the lifecycle call.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The locale is reapplied on every configuration change, even when the orientation is
            // the same.
            LocaleHelper.applyLocale(getActivity());

            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;

                // Passing true saves the scroll position and rebuilds the grid, since the dp width
                // and so the column count may differ in the new orientation.
                setupAdapterAndLayout(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Search is handed to the activity. The result of super is still returned, so this method
        // does not itself report the item as consumed.
        if (itemId == R.id.menu_search) {
            getActivity().onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);

        // A resume with no running tracked search reloads with a null query. All network lookups
        // are then skipped and only stored modules are listed, which replaces any earlier search
        // results.
        if (searchTask == null ||
                searchTask.getStatus() == BackgroundTask.Status.FINISHED) {
            searchTask = new SearchTask(null);
            searchTask.execute();
        }

        // Passing true replaces the layout manager, so the span count is recomputed for the
        // orientation the screen has now.
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            setupAdapterAndLayout(true);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }

        // Stores this fragment's module id as the current one in preferences on every resume.
        appContext.appPrefs.setCurrentModuleId(moduleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An expanded search action view is collapsed when the fragment pauses.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The state is stored under "LIST_STATE_KEY", the same key onViewStateRestored reads back.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
        }
    }

    /**
     * Only rows of type "Feed" act, whether they are search results or stored feed modules. Rows
     * of any other type do nothing, yet the click is still reported as handled.
     */
    private boolean onItemClick(RecyclerView parent, int position, View view) {
        boolean isHandled = true;

        RowItem rowItem = adapter.getItem(position);
        if (rowItem.type.equals("Feed")) {
            // A subscribed feed opens as a module, but only inside MainActivity; anywhere else the
            // tap does nothing.
            if (rowItem.isAdded) {
                if (mainActivity != null) {
                    mainActivity.openModule(rowItem.type, rowItem.moduleId, rowItem.guid, true, true);
                }
            } else {
                // An unsubscribed feed is previewed in a ContentFragment, whose arguments carry
                // the feed link, title and icon candidate URLs.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment previewFragment = new ContentFragment();

                Bundle args = new Bundle();
                args.putString("DisplayType", "Preview");
                args.putString("PreviewLink", rowItem.link);
                args.putString("PreviewTitle", rowItem.title);
                args.putStringArrayList("PreviewImages", rowItem.images);
                previewFragment.setArguments(args);

                // Retaining the instance keeps the preview fragment object across activity
                // recreation.
                previewFragment.setRetainInstance(true);
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
                // The back-stack entry lets Back return from the preview to this grid.
                ft.addToBackStack("ContentFrameFragment");
                // Outside MainActivity (ExploreActivity) the preview takes the explore frame.
                ft.replace(mainActivity != null ? R.id.main_content_frame : R.id.explore_frame, previewFragment, "ContentFrameFragment");
                // commitAllowingStateLoss avoids the exception a plain commit throws after the
                // activity has saved its state. The cost is that this transaction may be lost if
                // the state is restored.
                ft.commitAllowingStateLoss();
            }
        }
        return isHandled;
    }

    private boolean onItemLongClick(RecyclerView parent, int position, View view) {
        // The event is always consumed; toggleSubscription itself skips rows that have no module
        // id.
        toggleSubscription(position);
        return true;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // An upward scroll hides the toolbar and bookmark store, and a downward scroll shows them
        // again. The visibility checks stop each call from repeating, and nothing changes outside
        // MainActivity.
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarVisible()) {
                    mainActivity.hideToolbar(null);
                    appContext.bookmarkStore.hide();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mainActivity.isToolbarVisible()) {
                    mainActivity.showToolbar(null);
                    appContext.bookmarkStore.show();
                }
            }
        }

        // Every finished touch gesture also hides the soft keyboard for the focused view, so
        // scrolling the grid dismisses the search keyboard.
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns a pixel height that onActivityCreated uses as the toolbar offset for the refresh
     * spinner: 98dp in landscape and 106dp otherwise, including while orientation is still -1.
     */
    public int getItemHeight() {
        int itemHeight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemHeight = DimensionUtils.dpToPx(appContext, 98.0F);
        } else {
            itemHeight = DimensionUtils.dpToPx(appContext, 106.0F);
        }

        return itemHeight;
    }

    public final void setupListeners() {
        // Routes long presses and taps on grid items to onItemLongClick and onItemClick through
        // RecyclerClickSupport.
        RecyclerClickSupport.addTo(recyclerView).setOnItemLongClickListener(
                (parent, position, view) -> onItemLongClick(parent, position, view));

        RecyclerClickSupport.addTo(recyclerView).setOnItemClickListener(
                (parent, position, view) -> onItemClick(parent, position, view));
    }

    public final void setupGridLayout() {
        // Width in dp is the pixel width divided by density. For example, 1080 px at density 2.625
        // is about 411dp, which gives 3 columns; the same screen in landscape is about 731dp,
        // which gives 4; 1920 px at density 2.0 is 960dp, which gives 6.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float scaleFactor = getResources().getDisplayMetrics().density;
        float dpWidth = displayMetrics.widthPixels / scaleFactor;

        isTablet = (dpWidth >= 600);

        // From 600dp up the grid counts as a tablet with 4 columns, or 6 from 900dp up; below
        // 600dp it uses 3.
        final int colCount = dpWidth >= 900 ? 6 : 4;

        int spanCount = isTablet ? colCount : 3; // 3 columns
        GridLayoutManager glm = new GridLayoutManager(appContext, spanCount);

        // Header, group and search rows take the full column count so they fill a line. Every
        // other position takes one column, as does any position when rows is null or out of range.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (rows == null || position < 0 || position >= rows.size()) {
                    return 1; // default span size
                }

                RowItem item = rows.get(position);

                if (item.type != null) {
                    if (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH")) {
                        return isTablet ? colCount : 3; // full span for header/group rows
                    }
                }

                return 1;
            }
        });

        // Restore scroll position if available
        if (listState != null) {
            glm.onRestoreInstanceState(listState);
        }

        recyclerView.setLayoutManager(glm);

        // Old decorations are dropped here, and setupAdapterAndLayout then adds a fresh spacing
        // decoration, so gaps do not pile up across rebuilds.
        removeItemDecorations();
    }

    public final void removeItemDecorations() {
        // Index 0 is removed until none remain, because the indices shift after each removal.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Called after each search and on orientation change. With false, an existing layout manager
     * and adapter are kept and only missing pieces are created; with true, the grid is rebuilt and
     * the scroll position carried over through listState.
     */
    public final void setupAdapterAndLayout(boolean restoreListState) {
        // Returns early once the fragment is detached, because the grid setup needs getActivity()
        // for the display metrics.
        if (getActivity() == null) {
            return;
        }

        if (restoreListState && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (recyclerView.getLayoutManager() == null || restoreListState == true) {
            setupGridLayout();

            // Sets 3dp gaps between cells and a zero outer margin.
            int space = DimensionUtils.dpToPx(appContext, 3.0F);
            int margin = DimensionUtils.dpToPx(appContext, 0.0F);

            recyclerView.addItemDecoration(new GridSpacingDecoration(space, margin, margin));
        }

        if (adapter == null || recyclerView.getAdapter() == null) {
            if (adapter == null) {
                // The adapter is created only once, with an empty list that onPostExecute later
                // fills. Icon shape preference 1 picks the circular item layout and any other
                // value the square one. Compact mode comes from MainActivity and is false
                // elsewhere. The last flag is true for a dark theme or whenever the host is not
                // MainActivity.
                adapter = new ExploreAdapter(appContext,
                        this,
                        new ArrayList<RowItem>(),
                        appContext.appPrefs.getIconShape() == 1 ? R.layout.explore_home_list_item_circle :
                                R.layout.explore_home_list_item_square,
                        mainActivity == null ? false : mainActivity.isCompactLayout(),
                        (appContext.themeManager.isDarkTheme()) || (mainActivity == null));
            }

            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore the saved list state
        if (savedInstanceState != null) {
            // Saved scroll state waits in listState until setupGridLayout hands it to the next
            // layout manager.
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    @Override
    public void onRefresh() {
        // Notify swipeContainer that refresh is complete
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        }, 1000L);

        // Reload current fragment

        if (searchTask == null || searchTask.getStatus() == BackgroundTask.Status.FINISHED) {
            // The query comes from the activity's search_edittext; if that view is absent, no
            // search runs. An empty trimmed query skips every network lookup.
            ClearableEditText searchEditText = getActivity().findViewById(R.id.search_edittext);
            if (searchEditText != null) {
                String query = searchEditText.getText().toString();
                query = query.trim();
                // this query can be empty
                searchTask = new SearchTask(query);
                searchTask.execute();
            }
        }
    }

    public final void startRefreshing() {
        pendingRefreshes++;

        swipeContainer.setRefreshing(true);
    }

    public final void stopRefreshing() {
        // Called whenever a search finishes. It clears the counter and the spinner even if another
        // search is still counted.
        pendingRefreshes = 0;

        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * This task is not stored in searchTask, so the running-task checks in onResume and onRefresh() do not
     * see it. Its completion still clears searchTask.
     */
    public void search(String query) {
        new SearchTask(query).execute();
    }

    /**
     * Loads stored data, runs the configured searches for query, and builds a complete row list in
     * its own rows field. Nothing reaches the fragment until onPostExecute.
     */
    public class SearchTask extends BackgroundTask<Void, Void, Void> {
        public String query;
        /**
         * Built by doInBackground and handed to the fragment's rows field in onPostExecute.
         */
        public List<RowItem> rows;
        public boolean hasResults = false;

        public SearchTask(String query) {
            super();

            this.query = query;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The spinner starts before any work. The adapter, and the grid when it is missing,
            // are attached here if an earlier step left them detached.
            startRefreshing();

            if (recyclerView.getAdapter() == null &&
                    adapter != null) {
                recyclerView.setAdapter(adapter);

                if (recyclerView.getLayoutManager() == null) {
                    setupGridLayout();
                }
            }
        }

        @Override
        public Void doInBackground(Void... args) {
            try
            {
                // Podcast and feed results are collected apart, then placed in separate grouped
                // sections.
                List<RowItem> podcastRows = new ArrayList<RowItem>();
                List<RowItem> feedRows = new ArrayList<RowItem>();

                List<Module> modules = appContext.dbManager.getModules();
                List<Feed> feeds = appContext.dbManager.getFeeds();
                if (feedsByModuleId == null) {
                    feedsByModuleId = new Hashtable<Long, Feed>();
                } else {
                    feedsByModuleId.clear();
                }
                if (feeds != null) {
                    for (Feed feed : feeds) {
                        feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }

                // Stored modules are indexed by guid. Each search result hashes its feed URL with
                // HashUtils.hash and looks it up here to mark rows already subscribed and to reuse
                // their module id.
                Hashtable<String, Module> modulesByGuid = new Hashtable<String, Module>();
                for (Module module : modules) {
                    modulesByGuid.put(module.getGuid(), module);
                }

                // If the query matches one entry of the ';'-separated SearchKeywordFilter,
                // ignoring case and surrounding spaces, every network and URL lookup is skipped.
                // For example, filter "news;tech" with query " Tech " gives "tech", which is
                // listed, so only stored modules appear.
                boolean inFilter = false;
                if (!TextUtils.isEmpty(query) &&
                        !TextUtils.isEmpty(appContext.metadata.MetadataSetting.SearchKeywordFilter)) {
                    List<String> filterElements = Arrays.asList(appContext.metadata.MetadataSetting.SearchKeywordFilter.toLowerCase().split(";"));
                    List<String> filterElementsList = new ArrayList<String>(filterElements);
                    if (filterElementsList.contains(query.trim().toLowerCase())) {
                        inFilter = true;
                    }
                }

                if (!inFilter) {
                    try {
                        // The Feedly search runs for types "B" and "F" with a non-empty query. A
                        // Retrofit service is built from ExploreFeedlyUrl on each search.
                        if (!TextUtils.isEmpty(query) &&
                                (appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") ||
                                appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("F"))) {

                            FeedlyService feedlyService = new Retrofit.Builder()
                                    .baseUrl(appContext.metadata.MetadataSetting.ExploreFeedlyUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build()
                                    .create(FeedlyService.class);

                            // Results are sorted by FeedlySearchResult's own ordering before rows
                            // are built.
                            Response<FeedlySearchResponse> response = feedlyService.search(query.trim(), "1000").execute();
                            if (response != null &&
                                    response.body() != null &&
                                    response.body().getResults() != null &&
                                    response.body().getResults().size() > 0) {
                                List<FeedlySearchResult> searchResults = response.body().getResults();

                                Collections.sort(searchResults);

                                for (int i = 0; i < searchResults.size(); i++) {
                                    FeedlySearchResult row = searchResults.get(i);
                                    String feedId = null;
                                    String moduleGuid = null;
                                    // A leading "feed/" is cut from the id, so "feed/X" becomes
                                    // "X". That string is hashed into the guid and stored as the
                                    // row's link.
                                    if (!row.getFeedId().startsWith("feed/")) {
                                        feedId = row.getFeedId();
                                    } else {
                                        feedId = row.getFeedId().substring(5);
                                    }

                                    moduleGuid = util.HashUtils.hash(feedId);
                                    boolean isAdded = false;
                                    Module module = null;
                                    if (modulesByGuid.containsKey(moduleGuid) == true) {
                                        module = modulesByGuid.get(moduleGuid);
                                        if (module != null && module.getIsAdded() == true) {
                                            isAdded = true;
                                        }
                                    }

                                    // A failure while building one result is logged, and only that
                                    // result is dropped.
                                    try
                                    {
                                        String itemTitle = null;
                                        String itemSubtitle = null;
                                        String itemStatusLabel = "+";

                                        ArrayList<String> iconCandidateUrls = new ArrayList<String>();
                                        // At most one remote image is taken, the first non-empty
                                        // of the visual, icon and cover URLs. The bundled
                                        // feed.webp asset is always appended as the last
                                        // candidate.
                                        if (!TextUtils.isEmpty(row.getVisualUrl())) {
                                            iconCandidateUrls.add(row.getVisualUrl());
                                        }
                                        else if (!TextUtils.isEmpty(row.getIconUrl())) {
                                            iconCandidateUrls.add(row.getIconUrl());
                                        }
                                        else if (!TextUtils.isEmpty(row.getCoverUrl())) {
                                            iconCandidateUrls.add(row.getCoverUrl());
                                        }

                                        iconCandidateUrls.add("asset:///launcher/feed.webp");

                                        // Html.fromHtml turns the HTML title into plain text, and
                                        // then carriage returns and line feeds are removed.
                                        itemTitle = Html.fromHtml(row.getTitle()).toString();
                                        itemTitle = itemTitle.replaceAll("(\\r|\\n)", "");

                                        if (row.getSubscribers() != null) {
                                            itemSubtitle = row.getSubscribers().toString();
                                        }
                                        // Right-to-left is detected when the raw title markup
                                        // contains "direction:rtl".
                                        Boolean isRtl = row.getTitle().contains("direction:rtl");

                                        RowItem rowItem;
                                        if (module == null) {
                                            // Results with no stored module get a synthetic id
                                            // from the link's hashCode, so toggleSubscription
                                            // treats the row as actionable. SubscribeTask looks
                                            // the module up by guid, not by this id, and gives the
                                            // row the id of the module it makes.
                                            rowItem = new RowItem(itemTitle, itemSubtitle, itemStatusLabel, "Feed", (long)feedId.hashCode(), "feed.webp", moduleGuid, false, iconCandidateUrls, isAdded, isRtl, row.getWebsite(), feedId, false);
                                        } else {
                                            rowItem = new RowItem(itemTitle, itemSubtitle, itemStatusLabel, "Feed", module.getModuleId(), "feed.webp", moduleGuid, false, iconCandidateUrls, isAdded, isRtl, row.getWebsite(), feedId, false);
                                        }

                                        feedRows.add(rowItem);
                                    }
                                    catch(Exception ex)
                                    {
                                        ErrorLogger.log(ex);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failed Feedly call is logged as a warning, and the search goes on with
                        // the URL fallback and the podcast search.
                        ErrorLogger.logWarning(ex);
                    }

                    try
                    {
                        //if no results were from search API, then see if the keyword string is a valid RSS feed
                        if (feedRows.size() == 0 &&
                                !TextUtils.isEmpty(query) &&
                                (query.startsWith("http://") || query.startsWith("https://"))) {
                            try
                            {
                                Feed feed = new Feed();
                                feed.setLink(query);

                                parser.ParseResult result = parser.FeedParser.parseAny(appContext, feed);

                                if (result != null &&
                                        result.getStatus() == parser.ParseResult.Status.Success) {
                                    ArrayList<String> iconCandidateUrls = appContext.getIconCandidates(null, result.getFeed(), NavigationTypes.LaunchMode.Launcher);

                                    String itemTitle = result.getFeed() != null && result.getFeed().getTitle() != null ?
                                            result.getFeed().getTitle() :
                                            query;

                                    // The guid is the hash of the query string, so a stored module
                                    // matches only if it was created from the same string.
                                    String moduleGuid = util.HashUtils.hash(query);
                                    boolean isAdded = false;
                                    Module module = null;
                                    if (modulesByGuid.containsKey(moduleGuid) == true) {
                                        module = modulesByGuid.get(moduleGuid);
                                        if (module != null && module.getIsAdded() == true) {
                                            isAdded = true;
                                        }
                                    }
                                    Boolean isRtl = query.contains("direction:rtl");

                                    RowItem rowItem = new RowItem(itemTitle, null, "+", "Feed", module == null ? Long.valueOf(query.hashCode()) : module.getModuleId(), "feed.webp", moduleGuid, false, iconCandidateUrls, isAdded, isRtl, result.getFeed().getWebLink(), query, false);

                                    feedRows.add(rowItem);
                                }
                            }
                            catch(Exception ex)
                            {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ErrorLogger.logWarning(ex);
                    }

                    // The podcast search runs for types "B" and "P" with a non-empty query. A
                    // Retrofit iTunes service is built from ExploreITunesUrl and called with
                    // "podcast" and the trimmed query.
                    if (!TextUtils.isEmpty(query)) {
                        try {
                            if (appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") ||
                                    appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("P")) {
                                try {
                                    ITunesService iTunesService = new Retrofit.Builder()
                                            .baseUrl(appContext.metadata.MetadataSetting.ExploreITunesUrl)
                                            .addConverterFactory(GsonConverterFactory.create())
                                            .build()
                                            .create(ITunesService.class);

                                    Response<ITunesSearchResponse> response = iTunesService.search("podcast", query.trim()).execute();
                                    if (response != null &&
                                            response.body().getResults() != null &&
                                            response.body().getResults().size() > 0) {
                                        for (int i = 0; i < response.body().getResults().size(); i++) {
                                            ITunesSearchResult row = response.body().getResults().get(i);

                                            // The podcast's feed URL is hashed into the guid, so a
                                            // module stored from the same URL string is recognised
                                            // as already added.
                                            String feedLink = row.getFeedUrl();
                                            String moduleGuid = util.HashUtils.hash(feedLink);
                                            boolean isAdded = false;
                                            Module module = null;
                                            if (modulesByGuid.containsKey(moduleGuid) == true) {
                                                module = modulesByGuid.get(moduleGuid);
                                                if (module != null && module.getIsAdded() == true) {
                                                    isAdded = true;
                                                }
                                            }

                                            // Artwork falls back from the 600 size to 100, then
                                            // 60, then 30. The bundled asset is always added after
                                            // it.
                                            String artworkUrl = row.getArtworkUrl600();
                                            if (artworkUrl == null) {
                                                artworkUrl = row.getArtworkUrl100();
                                            }
                                            if (artworkUrl == null) {
                                                artworkUrl = row.getArtworkUrl60();
                                            }
                                            if (artworkUrl == null) {
                                                artworkUrl = row.getArtworkUrl30();
                                            }

                                            ArrayList<String> iconCandidateUrls = new ArrayList<String>();
                                            iconCandidateUrls.add(artworkUrl);
                                            iconCandidateUrls.add("asset:///launcher/feed.webp");

                                            // Podcast rows are flagged isCreatedByUser, which
                                            // selects the magazine layout when subscribing. They
                                            // carry no web link and are never marked
                                            // right-to-left.
                                            RowItem rowItem = new RowItem(
                                                    row.getCollectionName(),
                                                    null,
                                                    "+",
                                                    "Feed",
                                                    module == null ? Long.valueOf(feedLink.hashCode()) : module.getModuleId(),
                                                    "feed.webp",
                                                    moduleGuid,
                                                    false,
                                                    iconCandidateUrls,
                                                    isAdded,
                                                    false,
                                                    null,
                                                    feedLink,
                                                    true);

                                            podcastRows.add(rowItem);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ErrorLogger.log(ex);
                                }
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                List<Module> feedModules = new ArrayList<Module>();
                List<Module> forumModules = new ArrayList<Module>();
                List<Module> feedGroupModules = new ArrayList<Module>();
                List<Module> otherModules = new ArrayList<Module>();
                List<Module> subscribedModules = new ArrayList<Module>();
                List<Module> unsubscribedModules = new ArrayList<Module>();

                // Modules are bucketed by type. Placeholder and all other types go to
                // otherModules, whose order drives the final list.
                for (Module module : modules) {
                    if (module.getType().equals("Feed")) {
                        feedModules.add(module);
                    } else if (module.getType().equals("FeedGroup")) {
                        feedGroupModules.add(module);
                    } else if (module.getType().equals("Forum")) {
                        forumModules.add(module);
                    } else {
                        otherModules.add(module);
                    }
                }

                // The ordered list is rebuilt from scratch. Placeholder modules are never added
                // themselves; instead they mark where the feed groups and feeds, or the forums,
                // are spliced in under the placeholder's group name.
                ExploreFragment.this.modules = new ArrayList<Module>();

                for (Module module : otherModules) {
                    if (module.getType().equals("Placeholder")) {
                        // At the feed placeholder, all feed groups and then all feeds take its
                        // group name and are inserted at its position. Clearing the buckets keeps
                        // them from being prepended again below.
                        if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null &&
                                module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (Module feedgroup : feedGroupModules) {
                                feedgroup.setGroupName(module.getGroupName());
                                ExploreFragment.this.modules.add(feedgroup);
                            }
                            feedGroupModules.clear();

                            for (Module feed : feedModules) {
                                feed.setGroupName(module.getGroupName());
                                ExploreFragment.this.modules.add(feed);
                            }

                            feedModules.clear();
                        }

                        if (appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null &&
                                module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {
                            for (Module forum : forumModules) {
                                forum.setGroupName(module.getGroupName());
                                ExploreFragment.this.modules.add(forum);
                            }

                            forumModules.clear();
                        }
                    } else {
                        // User-created modules of other types are left out here. User-created Feed
                        // modules still appear, because they sit in the feed bucket.
                        if (module.getIsCreatedByUser() != true) {
                            ExploreFragment.this.modules.add(module);
                        }
                    }
                }

                // Buckets no placeholder consumed are each prepended at index 0, so the final
                // order is forums, then feeds, then feed groups, then the rest. With no
                // placeholders, for example, the list grows from [feedGroups, rest] to [feeds,
                // feedGroups, rest] to [forums, feeds, feedGroups, rest].
                if (feedGroupModules.size() > 0) {
                    ExploreFragment.this.modules.addAll(0, feedGroupModules);

                    feedGroupModules.clear();
                }

                if (feedModules.size() > 0) {
                    ExploreFragment.this.modules.addAll(0, feedModules);

                    feedModules.clear();
                }

                if (forumModules.size() > 0 ) {
                    ExploreFragment.this.modules.addAll(0, forumModules);

                    forumModules.clear();
                }

                // A stable split: sticky and unsubscribed modules come first and subscribed ones
                // after, each keeping its relative order. For example, [A added, B not added, C
                // sticky and added] becomes [B, C, A].
                for (Module module : ExploreFragment.this.modules) {
                    if (module.getIsStickyOnTop() == true) {
                        unsubscribedModules.add(module);
                    }
                    else if (module.getIsAdded() == false) {
                        unsubscribedModules.add(module);
                    }
                    else {
                        subscribedModules.add(module);
                    }
                }

                ExploreFragment.this.modules.clear();
                ExploreFragment.this.modules.addAll(unsubscribedModules);
                ExploreFragment.this.modules.addAll(subscribedModules);

                // Row order is a leading _HEADER, a _SEARCH row unless the type is "D", the
                // podcast section, the feed section, the channel _GROUP, the module rows, and a
                // closing _HEADER.
                this.rows = new ArrayList<RowItem>();

                this.rows.add(new RowItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));

                if (appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("D") == false) {
                    this.rows.add(new RowItem("", null, null, "_SEARCH", null, null, "_SEARCH", false, null, false, false, null, null, false));
                }

                // A section group row appears when results exist. With a non-empty query and no
                // results, it shows the section name followed by the no-items text. With an empty
                // query the section does not appear at all.
                if (appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") ||
                        appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("P")) {
                    if (podcastRows.size() > 0) {
                        this.rows.add(new RowItem(
                                appContext.getResources().getString(R.string.search_podcast),
                                null,
                                "",
                                "_GROUP",
                                null,
                                null,
                                appContext.getResources().getString(R.string.search_podcast),
                                false,
                                null,
                                false,
                                false,
                                null,
                                null,
                                false));
                        this.rows.addAll(podcastRows);
                    } else if (!TextUtils.isEmpty(query)) {
                        this.rows.add(new RowItem(
                                appContext.getResources().getString(R.string.search_podcast)  + " - " + getString(R.string.no_items),
                                null,
                                "",
                                "_GROUP",
                                null,
                                null,
                                appContext.getResources().getString(R.string.search_podcast),
                                false,
                                null,
                                false,
                                false,
                                null,
                                null,
                                false));
                    }
                }

                if (appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("B") ||
                        appContext.metadata.MetadataSetting.ExploreFeedSearchType.equals("F")) {
                    if (feedRows.size() > 0) {
                        this.rows.add(new RowItem(
                                appContext.getResources().getString(R.string.search_feed),
                                null,
                                "",
                                "_GROUP",
                                null,
                                null,
                                appContext.getResources().getString(R.string.search_feed),
                                false,
                                null,
                                false,
                                false,
                                null,
                                null,
                                false));
                        this.rows.addAll(feedRows);
                    } else if (!TextUtils.isEmpty(query)) {
                        this.rows.add(new RowItem(
                                appContext.getResources().getString(R.string.search_feed) + " - " + getString(R.string.no_items),
                                null,
                                "",
                                "_GROUP",
                                null,
                                null,
                                appContext.getResources().getString(R.string.search_feed),
                                false,
                                null,
                                false,
                                false,
                                null,
                                null,
                                false));
                    }
                }

                this.rows.add(new RowItem(appContext.getResources().getString(R.string.channel), null, "", "_GROUP", null, null, "_GROUP", false, null, false, false, null, null, false));

                RowItem prevRowItem = null;
                String thisGroup = null;
                String prevGroup = null;
                if (ExploreFragment.this.modules != null && ExploreFragment.this.modules.size() > 0) {
                    // group name of the first module, compared against the next listed module
                    prevGroup = ExploreFragment.this.modules.get(0).getGroupName();

                    for (int i = 0; i < ExploreFragment.this.modules.size(); i++) {
                        Module module = ExploreFragment.this.modules.get(i);
                        // Utility module types, and modules not marked explorable, get no row.
                        if (module.getType().equals("GroupDivider")) continue;
                        if (module.getType().equals("Settings")) continue;
                        if (module.getType().equals("Downloads")) continue;
                        if (module.getType().equals("Themes")) continue;
                        if (module.getType().equals("Sync")) continue;
                        if (module.getType().equals("Home")) continue;
                        if (module.getType().equals("Divider")) continue;

                        if (module.getIsExplorable() == false) continue;

                        thisGroup = module.getGroupName();

                        // A row whose non-blank group differs from the group of the listed module
                        // before it sets isGroupStart on the row before it. Skipped modules never
                        // become prevRowItem.
                        if (thisGroup != null &&
                                thisGroup.trim().length() > 0 &&
                                prevGroup != null &&
                                prevGroup.trim().length() > 0 &&
                                !thisGroup.equals(prevGroup) &&
                                prevRowItem != null) {
                            prevRowItem.isGroupStart = true;
                        }
                        prevGroup = thisGroup;

                        // A module without an icon gets one by type, with feed.webp as the
                        // fallback, and a .png name is rewritten, for example "news.png" to
                        // "news.webp". The change is made on the Module object itself.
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
                            } else if (module.getType().equals("Local.Video")) {
                                module.setIcon("video.webp");
                            } else if (module.getType().equals("Local.Audio")) {
                                module.setIcon("audio.webp");
                            } else if (module.getType().equals("Local.Image")) {
                                module.setIcon("image.webp");
                            } else {
                                module.setIcon("feed.webp");
                            }
                        } else if (module.getIcon().endsWith(".png")) {
                            module.setIcon(module.getIcon().replace(".png", ".webp"));
                        }

                        // The stored feed for this module may be null; either way it is passed on
                        // to build the icon candidates.
                        Feed feed = feedsByModuleId.get(module.getModuleId());

                        ArrayList<String> iconCandidateUrls = appContext.getIconCandidates(module, feed, NavigationTypes.LaunchMode.Launcher);

                        // Module rows take their title from ModuleNameFormatter and carry the
                        // module's status label, sticky flag and added flag.
                        RowItem rowItem = new RowItem(ModuleNameFormatter.format(appContext, module.getName()), null, module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), module.getIsStickyOnTop(), iconCandidateUrls, module.getIsAdded(), false, null, null, false);
                        this.rows.add(rowItem);

                        prevRowItem = rowItem;
                    }

                    // The last listed row always closes a group. For example, modules in groups A,
                    // A, B mark the second A row and then the B row.
                    if (prevRowItem != null) {
                        prevRowItem.isGroupStart = true;
                    }
                }

                this.rows.add(new RowItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));
            }
            catch(Exception ex)
            {
                // Any failure is logged. rows keeps whatever was built, or stays null if the
                // failure came before it was created, and that value is still published.
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A search that finishes after the fragment was detached publishes nothing and leaves
            // searchTask set.
            if (!isAdded()) return;

            try {
                stopRefreshing();

                // The fragment's rows must change along with the adapter's items, because the span
                // lookup reads them by position.
                ExploreFragment.this.rows = rows;

                // Attaches the adapter and grid when the first search finishes, or when they were
                // detached.
                setupAdapterAndLayout(false);

                if (adapter != null) {
                    adapter.setItems(rows);
                }

                // Clearing the field lets onResume and onRefresh() start the next search.
                searchTask = null;
            }
            catch(Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * The row is flipped and redrawn before the database work, so the change shows at once.
     * Header, search and group rows have a null moduleId and are skipped.
     */
    public final void toggleSubscription(int position) {
        RowItem rowItem = adapter.getItem(position);

        if (rowItem.moduleId != null) {
            rowItem.isAdded = !rowItem.isAdded;
            adapter.updateItem(rowItem);

            new SubscribeTask(rowItem).execute();
        }
    }

    /**
     * Writes one row's subscription to the database. An existing module with the row's guid has
     * its added flag set; with no such module, and only when subscribing, a new user-created Feed
     * module and a matching Feed are inserted.
     */
    public class SubscribeTask extends BackgroundTask<Void, Void, Void> {
        public RowItem rowItem;
        public Module module;

        public SubscribeTask(RowItem rowItem) {
            this.rowItem = rowItem;
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Void doInBackground(Void... args) {
            // Only the first module with this guid is updated, because the loop breaks after one.
            List<Module> modulesList = appContext.dbManager.getModulesByGuid(rowItem.guid);
            if (modulesList.size() > 0) {
                for (Module module : modulesList) {
                    appContext.dbManager.setModuleIsAdded(module.getModuleId(), rowItem.isAdded);
                    this.module = module;
                    break;
                }
            }
            else
            {
                // Unsubscribing a row that has no stored module does nothing, and module stays
                // null, so no sync follows.
                if (rowItem.isAdded) {
                    module = new Module();

                    module.setType("Feed");
                    module.setName(rowItem.title);
                    // New modules go into the "CreatedByUser" group with sort order 0, and their
                    // feed is set to open links in an external browser.
                    module.setGroupName("CreatedByUser");

                    module.setSortOrder(0);
                    module.setGuid(rowItem.guid);
                    module.setIcon(rowItem.icon);
                    module.setIsCheckable(true);
                    module.setIsExplorable(true);
                    module.setIsAdded(true);
                    module.setIsCreatedByUser(true);
                    if (rowItem.isCreatedByUser) {
                        module.setLayout("CARD_MAGAZINE_X2");
                    }

                    appContext.dbManager.insertModule(module);
                    // The row takes the id read from the module after insertModule, replacing the
                    // synthetic hash id.
                    rowItem.moduleId = module.getModuleId();

                    Feed feed = new Feed();
                    feed.setIsCreatedByUser(true);
                    feed.setGuid(rowItem.guid);
                    feed.setLink(rowItem.link);
                    feed.setModuleId(module.getModuleId());
                    feed.setTitle(rowItem.title);
                    feed.setIsTextRTL(rowItem.isRtl);
                    feed.setIsOpenLinkExtBrowser(true);
                    // The first icon candidate becomes the feed's favicon. For Feedly rows that is
                    // the remote image if one was found, and the bundled asset otherwise.
                    if (rowItem.images != null && rowItem.images.size() > 0) {
                        feed.setFavIcon(rowItem.images.get(0));
                    }

                    appContext.dbManager.insertFeed(feed);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Any Feed module touched here is synced, whether it was just subscribed or
            // unsubscribed.
            if (module != null &&
                    module.getType().equals("Feed")) {
                appContext.syncManager.syncModule(module.getModuleId(), true);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }
}
