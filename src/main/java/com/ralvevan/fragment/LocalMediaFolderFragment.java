/*
 * Shows the device's media folders for one module as a grid or list of folder cards, and passes a
 * tapped folder to its listener. On each resume, checkPermRefresh runs LoadFoldersTask once
 * storage read access is held. That task queries MediaStore for the module's media type and groups
 * the rows by bucket into loaded. onPostExecute then moves that list into mediaItems, rebuilds the
 * adapter through updateLayout, and shows either the list or the empty view. setupGridLayout sets
 * the span count from the screen width and the layout mode in appPrefs, and it runs again with the
 * layout manager removed when the orientation changes. The scroll position is kept in listState,
 * which is saved on pause, on rotation and on instance save, and applied when a new layout manager
 * is built.
 */
package com.ralvevan.fragment;

import android.Manifest;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.ralvevan.view.GridEqualSpacingDecoration;
import com.ralvevan.view.ListSpacingDecoration;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import adapter.FolderCardAdapter;
import task.BackgroundTask;
import common.ModuleNameFormatter;
import permission.PermissionHelper;
import pub.devrel.easypermissions.AfterPermissionGranted;
import util.DimensionUtils;
import util.ErrorLogger;

public class LocalMediaFolderFragment extends Fragment   implements
        ObservableScrollViewCallbacks 
{
	/**
	 * Set from the ModuleId argument in onActivityCreated and used by LoadFoldersTask to fetch the
	 * module from the database.
	 */
	public long moduleId;
	/**
	 * Read once in onActivityCreated; orientation changes are compared against lastOrientation,
	 * not this field.
	 */
	public int orientation;
	
    public ObservableRecyclerView recyclerView;
	public TextView emptyView;   
    public FolderCardAdapter adapter;      
	/**
	 * Kept so onPause can save the scroll position; setupGridLayout replaces it whenever it builds
	 * a new manager.
	 */
	public GridLayoutManager gridLayoutManager;	

	public Module module;
	/**
	 * The list the adapter is built over and that the span lookup reads by position; each finished
	 * LoadFoldersTask replaces it as a whole.
	 */
	public List<MediaStoreItem> mediaItems;

	/**
	 * Saved scroll state of the layout manager; it is applied only when setupGridLayout builds a
	 * new layout manager.
	 */
	public Parcelable listState;
			
	// View States
	public int columnPadding = 0;
	/**
	 * Starts at -1 so no real orientation matches it before onCreate seeds it with the current
	 * one.
	 */
	public int lastOrientation = -1;
	
	/**
	 * Set only when the parent fragment is a LocalMediaRootFragment; otherwise selectItem ignores
	 * taps.
	 */
	public MediaItemListener listener;
	
	public ApplicationContext appContext;
	public MainActivity mainActivity;	
	
    /**
     * Builds the layout manager, span rules and spacing decorations when recyclerView has none,
     * then wires click handling. The width in dp becomes 1 to 3 columns, and each column is split
     * into 2 cells in card mode (layout mode 1) or 3 cells otherwise.
     */
    public final void setupGridLayout() 
    {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp; a 1080 px wide display at density 2.625 is about 411
        // dp.
        final float screenWidth = outMetrics.widthPixels / density;

        FragmentActivity activity = getActivity();
        final int spanCount;

        if (activity != null) 
        {
            int columnCount = 1;

            // With columnPadding 0, two columns need at least 660 dp and three need at least 980
            // dp, so the 411 dp example stays at 1 column.
            if (screenWidth >= (320 * 2) + (columnPadding * 2) + 20) 
            {
                columnCount = 2;
            }

            if (screenWidth >= (320 * 3) + (columnPadding * 2) + 20) 
            {
                columnCount = 3;
            }

            spanCount = columnCount;
        } 
        else 
        {
            spanCount = 1;
        }

        if(recyclerView.getLayoutManager() == null)
        {
            // For 1 column this is 2 cells in card mode and 3 otherwise; for 3 columns it is 6 or
            // 9. The full-row span in getSpanSize uses the same formula so that type 0 items cover
            // the whole row.
            gridLayoutManager = new GridLayoutManager(appContext, (appContext.appPrefs.getLayoutMode() == 1 ? spanCount * 2 : spanCount * 3));
            recyclerView.setLayoutManager(gridLayoutManager);

            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Items of type 0 take the whole row
                            return fillsRow(position) ? (appContext.appPrefs.getLayoutMode() == 1 ? spanCount * 2 : spanCount * 3) : 1;
                        }

                        // Items built by LoadFoldersTask all have type 1, so each of them takes a
                        // single cell.
                        protected boolean fillsRow(int position) 
                        {
                            if(mediaItems != null)                           
                                return  mediaItems.get(position).type == 0;
                            else
                                return false;
                        }
                    });
            
            // A visible banner adds 50 dp to both the top and bottom insets: 56 dp becomes 106 dp
            // and 48 dp becomes 98 dp before the conversion to pixels.
            int toolbarOffset = 0;
            if (mainActivity.isBannerVisible()) 
            {
            	toolbarOffset += 50;
            }

            int toolbarAndTabHeight = DimensionUtils
                    .dpToPx(appContext, 56 + toolbarOffset);

            int bottomBarHeight = DimensionUtils
                    .dpToPx(appContext, 48 + toolbarOffset);

            // setupGridLayout runs again after a rotation, so old decorations are removed first;
            // otherwise each rebuild would stack another set of spacings.
            while (recyclerView.getItemDecorationCount() > 0) 
            {
                recyclerView.removeItemDecorationAt(0);
            }            
            
            // Card mode spaces items 10 dp apart; list mode adds no gap between items, only the
            // top and bottom insets.
            if (appContext.appPrefs.getLayoutMode() == 1) 
            {
            	recyclerView.addItemDecoration(new GridEqualSpacingDecoration(DimensionUtils.dpToPx(appContext, 10f), toolbarAndTabHeight, bottomBarHeight));
            } 
            else 
            {
                recyclerView.addItemDecoration(new ListSpacingDecoration(0, toolbarAndTabHeight, bottomBarHeight));
            }

            
        	// Restoring right after the new manager is attached puts the list back at the position
        	// saved before the rotation or pause.
        	if (listState != null 
 			   && recyclerView != null 
 			    && recyclerView.getLayoutManager() != null) 
 			{
 		     	recyclerView.getLayoutManager().onRestoreInstanceState(listState);
 			}       
        }

        // A tap goes to selectItem with the adapter position, and a long press goes to
        // onItemLongPressed.
        RecyclerClickSupport.addTo(recyclerView).setOnItemClickListener(this::onItemClick);
        RecyclerClickSupport.addTo(recyclerView).setOnItemLongClickListener(this::onItemLongClick);           
    }     
        
    private void onItemClick(RecyclerView parent, int position, View view) 
    {
        selectItem(position);
    }
    
    /**
     * Flips the layout mode between 1 and 0, so any value other than 1 becomes 1. It then drops
     * the adapter and reloads, so onPostExecute builds a new adapter with the row layout for the
     * new mode.
     */
    public final void toggleLayout()
    {
    	if(appContext.appPrefs.getLayoutMode() == 1)
    		appContext.appPrefs.setLayoutMode(0);
    	else
    		appContext.appPrefs.setLayoutMode(1);
    	
        this.adapter = null;
        recyclerView.setAdapter(null);
    	new LoadFoldersTask().execute();
    }    
    
    private boolean onItemLongClick(RecyclerView parent, int position, View view) 
    {
    	onItemLongPressed(position);
        // Returning true marks the long press as handled.
        return true;
    }
    
    /**
     * Does nothing until both a listener and an adapter exist; the item is looked up through the
     * adapter, which was built over mediaItems.
     */
    public final void selectItem(int position) 
    {
        if (listener != null && this.adapter != null) 
        {
        	listener.onMediaItemSelected(this.adapter.getItem(position));
        }
    }

    public final void onItemLongPressed(int position) 
    {
    }
    
    /**
     * Sets the toolbar title from the loaded module's formatted name; nothing changes while module
     * is still null before the first load finishes.
     */
    public void updateActionBarTitle() 
    {    	
    	try
    	{
    		if(this.module != null)
    		{
    			String title = ModuleNameFormatter.format(this.appContext, this.module.getName());
    			mainActivity.setToolbarTitle(title);
    		}
    	}
    	catch(Exception e)
    	{
    		// Only exceptions that carry a message are logged; the others are dropped.
    		if(e.getMessage() != null) 
    		{ 
    			ErrorLogger.log(e);
    		}
    	}
    }     

    /**
     * EasyPermissions calls this method again once request code 1029 is granted, so the folder
     * load starts right after access is allowed.
     */
    @AfterPermissionGranted(1029)
    private void checkPermRefresh()
    {
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE };

        if (PermissionHelper.hasPermissions(this.getActivity(), perms))
        {            	
            new LoadFoldersTask().execute();
        }
        else
        {          	
            PermissionHelper.requestPermissions(this.getActivity(), null, 1029, perms);
        }
    }    

    /**
     * Rebuilds the layout manager when there is none or when force is set. It creates an adapter
     * when none exists or none is attached; onPostExecute attaches that adapter to recyclerView,
     * this method does not.
     */
    public final void updateLayout(boolean force) 
    {
        if (getActivity() == null) 
        {
            return;
        }
              
        if(force)
        {
			// Captures the current position so a rebuild can restore it. After
			// onConfigurationChanged has removed the manager this save is skipped, and the state
			// saved there is used instead.
			if(this.recyclerView.getLayoutManager() != null)
				this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();    
        }
        
        if(this.recyclerView.getLayoutManager() == null || force)
        	setupGridLayout();

        if (adapter == null || recyclerView.getAdapter() == null) 
        { 
        	// Card mode uses the card row layout; any other mode uses the plain folder row.
        	if(this.appContext.appPrefs.getLayoutMode() == 1)
        	{
    			adapter = new FolderCardAdapter(this.appContext, mediaItems, R.layout.media_local_folder_card); 
        	}
    		else
    		{
    			adapter = new FolderCardAdapter(this.appContext, mediaItems, R.layout.media_local_folder);    			
    		}
        }
    }   
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

        try 
        {
        	// ModuleId must be in the arguments; LocalMediaRootFragment puts it there when it
        	// creates this fragment.
        	moduleId = getArguments().getLong("ModuleId");
			
			View view = getView();

			// Set Theme
			if(this.appContext.themeManager.isDarkTheme()) 
				{ view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark)); }
		    else
		    	{ view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light)); }
			
			// RecyclerView
	        recyclerView = view.findViewById(R.id.recycler);
	        recyclerView.setHasFixedSize(true);
	        // Scroll and touch events from the list come back to this fragment's
	        // ObservableScrollViewCallbacks methods, which show or hide the toolbar.
	        recyclerView.setScrollViewCallbacks(this);
	        recyclerView.setVerticalFadingEdgeEnabled(false);
			
			// Empty View
			emptyView = view.findViewById(R.id.empty);
			
			if(this.appContext.themeManager.isDarkTheme()) 
				{ emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer)); }
		    else
		    	{ emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer)); }
			
			// Stays hidden until a finished load finds no folders.
			emptyView.setVisibility(View.GONE);   			
		
			// Get Orientation
			orientation = this.getActivity().getResources().getConfiguration().orientation;
			
			// A folder tap reaches the parent only through this listener.
			if (getParentFragment() != null && getParentFragment() instanceof LocalMediaRootFragment) 
			{ 
				listener = (LocalMediaRootFragment)getParentFragment(); 
			}			
			
        } 
        catch (Exception e) 
        {	
        	ErrorLogger.log(e);
        }						
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		// Only a real orientation change rebuilds the layout; other configuration changes leave it
		// as it is.
		if (newConfig.orientation != lastOrientation) 
		{
		    lastOrientation = newConfig.orientation;
			
			if (this.recyclerView != null 
					&& this.recyclerView.getLayoutManager() != null)
			{
				this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
			}	
		    
		    // Remove LayoutManager and rebuild the layout
		    this.recyclerView.setLayoutManager(null);
			// With the manager now null, setupGridLayout builds a new one with a span count for
			// the new width and then restores the saved position.
			updateLayout(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Both references are cast from the hosting activity and its application, so this fragment
        // must run inside MainActivity.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
		// Seeding with the current orientation keeps the first onConfigurationChanged from
		// rebuilding when the orientation has not changed.
		lastOrientation = getActivity().getResources().getConfiguration().orientation;
        // Required so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
    	super.onCreateOptionsMenu(menu, inflater);
    }    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.recycler_list, null);
	}

	@Override
	public void onDownMotionEvent() 
	{
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
    	switch(item.getItemId()) 
    	{    			
    		// Switches between card and list mode; the event still goes on to the superclass
    		// afterwards.
    		case R.id.menu_layout:
    			toggleLayout();
    			break; 

    	} 
 
    	return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause()
	{
		super.onPause();

		// Refreshing listState on pause keeps the position for the next layout rebuild.
		if(this.gridLayoutManager != null)
			this.listState = this.gridLayoutManager.onSaveInstanceState();
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) 
    {
    	MenuItem item = menu.findItem(R.id.menu_layout);
    	
    	// The layout toggle is hidden when the app metadata does not allow switching layouts.
    	if(!this.appContext.metadata.MetadataSetting.IsAllowSwitchLayout)
    		item.setVisible(false);
    	
    	super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void onResume() 
	{
		super.onResume();

        // Any open search is closed whenever this list comes back into view.
        if(mainActivity.isSearchOpen())
        	mainActivity.closeSearch(null, false);    

        // Every resume either reloads the folder list, when storage access is held, or asks for
        // that access.
        checkPermRefresh();
        
        if(!this.appContext.isReady)
        	mainActivity.initializeApp();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		 
		if (this.recyclerView != null 
		   && this.recyclerView.getLayoutManager() != null) 
		{
		     // Save recycler view position
	     	this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
	     	// Read back into listState by onViewStateRestored.
	     	outState.putParcelable(LIST_STATE_KEY, listState);
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) 
	{

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) 
	{
	    // Scrolling up hides the toolbar together with bookmarkStore, and scrolling down shows
	    // both. Each branch acts only when the toolbar's state differs, so repeated gestures do
	    // not toggle it again.
	    if (scrollState == ScrollState.UP) 
	    {
	    	if (mainActivity.isToolbarShown()) 
	    	{
	    		mainActivity.hideToolbar(null);	          
	          
	    		appContext.bookmarkStore.hide();
	    	}
	    } 
	    else if (scrollState == ScrollState.DOWN) 
	    {
	    	if (!mainActivity.isToolbarShown()) 
	    	{
	    		mainActivity.showToolbar(null);	          
	          
	    		appContext.bookmarkStore.show();   
	    	}
	    }
	}  
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	public static final String LIST_STATE_KEY =
	          "LIST_STATE_KEY";  	
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) 
		{
			// Recovers the position saved by onSaveInstanceState so the next setupGridLayout can
			// apply it.
			listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
		}		
	}
	
	/**
	 * Loads the folder list for the module. onPreExecute hides the empty view, doInBackground
	 * queries MediaStore and groups the rows into loaded, and onPostExecute puts the result on the
	 * fragment's views.
	 */
	public class LoadFoldersTask extends BackgroundTask<Void, Void, Void>
	{
		/**
		 * Kept as a field so the finally block can close it, whichever branch opened it.
		 */
		public Cursor cursor;
		public List<MediaStoreItem> loaded = new ArrayList<>();
		
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			emptyView.setVisibility(View.GONE);
		}

		@Override
		public Void doInBackground(Void... none) 
		{
			try 
			{
				// Get Module
				module = appContext.dbManager.getModule(moduleId);
				
				// Get files infos
				if(module.getType().equals("Local.Video"))
				{
			        // Video, audio and image modules each read their own MediaStore table with the
			        // same three columns in the same order, so the grouping loop uses the fixed
			        // indexes 0 to 2.
			        Uri allMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					String projection[] = {
							MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
							MediaStore.Video.VideoColumns.BUCKET_ID,									
							MediaStore.Video.Media.DATA };
					
		            // Only rows with a bucket ID are read, newest first. The first row of each
		            // bucket creates its item, so item.filePath holds that folder's newest file.
		            cursor = appContext.getContentResolver().query(allMediaUri, 
		            		projection, 
		            		MediaStore.Video.VideoColumns.BUCKET_ID + " IS NOT NULL", 
		            				null,
		            				MediaStore.Video.Media.DATE_ADDED + " DESC");
				}
				else if(module.getType().equals("Local.Audio"))
				{
			        Uri allMediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					String projection[] = {
							MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME,
							MediaStore.Audio.AudioColumns.BUCKET_ID,									
							MediaStore.Audio.Media.DATA };
					
		            cursor = appContext.getContentResolver().query(allMediaUri, 
		            		projection, 
		            		MediaStore.Audio.AudioColumns.BUCKET_ID + " IS NOT NULL", 
		            				null,
		            				MediaStore.Audio.Media.DATE_ADDED + " DESC");
				}
				else if(module.getType().equals("Local.Image"))
				{
			        Uri allMediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					String projection[] = {
							MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
							MediaStore.Images.ImageColumns.BUCKET_ID,									
							MediaStore.Images.Media.DATA };
					
		            cursor = appContext.getContentResolver().query(allMediaUri, 
		            		projection, 
		            		MediaStore.Images.ImageColumns.BUCKET_ID + " IS NOT NULL", 
		            				null,
		            				MediaStore.Images.Media.DATE_ADDED + " DESC");
				}
			
                // Each load fills its own list, which onPostExecute puts in place on the main thread.
	            // Keyed by bucket ID. Rows in buckets A, B, A give two items in first-seen order:
	            // A with fileCount 2 and B with 1.
	            Hashtable<String, MediaStoreItem> groupFolders = new Hashtable<>();

                while (cursor.moveToNext())
                {                	
                	// For a bucket already seen, this new item is only used for its bucket ID and
                	// is then discarded.
                	MediaStoreItem item = new MediaStoreItem();
                	item.bucketId = cursor.getString(1);  // Folder ID                	
                	item.title = cursor.getString(0);    // Bucket name
                	item.filePath = cursor.getString(2);   // File path
                	// Type 1 makes the span lookup give each folder one cell instead of a full
                	// row.
                	item.type = 1;
                	item.moduleType = module.getType();       // File Type (Local.Image, Local.Video, Local.Audio)
                	
                	if(!groupFolders.containsKey(item.bucketId))
                	{
                    	// Folder is new
	                	item.fileCount = 1;   // Number of files in folder
	                	loaded.add(item);
	                	groupFolders.put(item.bucketId, item);
                	}
                	else
                	{
                    	// Increment file counter
                		groupFolders.get(item.bucketId).fileCount++;
                	}
                	
                }
            }
            catch(Exception e)
            {
            	// On failure the exception is logged, and loaded keeps the folders grouped so far,
            	// which onPostExecute still shows.
            	ErrorLogger.log(e);
            }
            finally
            {
            	// Closing in finally releases the cursor even when the loop throws.
            	if(cursor != null)
            		cursor.close();
            }
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
		  
			try 
			{
				// Make sure the fragment is currently added to its parent activity
				if (!isAdded()) 
				{
					// The views may be gone if the fragment was removed during the load, so
					// nothing is touched then.
					return;
				} 			
				
			    mediaItems = loaded;
			    // Clearing the adapter makes updateLayout build a new one over loaded instead of
			    // keeping the one built over the old list.
			    adapter = null;

			    // Builds the adapter over the new list, so the getItemCount call below has one to
			    // use.
			    if (adapter == null
	            	|| recyclerView.getAdapter() == null) 
	            {
	                updateLayout(false);
	            }
				
	        	// Because isAdded held above, getActivity is non-null, so updateLayout did not
	        	// return early and adapter is set here.
	        	if(adapter.getItemCount() == 0)
	        	{
	        		// With no folders the list is hidden and the empty text takes its place.
	        		recyclerView.setVisibility(View.GONE);
	        		emptyView.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{        		
	        		// Set adapter
	        		if(recyclerView.getAdapter() != adapter)
	            	{
	            		recyclerView.setAdapter(adapter);
	            	}
	        		
	        		recyclerView.setVisibility(View.VISIBLE);
	        		emptyView.setVisibility(View.GONE);
	            }			    
			    			
				// Update Title
		    	updateActionBarTitle();
			} 
			catch(Exception e)
			{
				ErrorLogger.log(e);
			}			
		}
	}

	/**
	 * Callback from this list to its host; LocalMediaRootFragment implements it to open the chosen
	 * folder.
	 */
	public interface MediaItemListener 
	{
		void onMediaItemSelected(MediaStoreItem item);
	}
}
