/*
 * Hosts the local media screen for one module inside a child frame. It starts with a
 * LocalMediaFolderFragment. When that list reports a tapped folder, it replaces the list with an
 * AlbumMediaFragment for audio folders or a LocalMediaFragment for any other type. Each opened
 * folder is pushed onto the child back stack, and onBackPressed pops it to return to the folder
 * list. The module ID from this fragment's own arguments is passed to every child it creates.
 */
package com.ralvevan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.jimtechss.R;

import callback.BackPressHandler;

public class LocalMediaRootFragment extends Fragment 
	implements LocalMediaFolderFragment.MediaItemListener, BackPressHandler
{
	public long moduleId;
	public boolean hideTabStrip;

	public ApplicationContext appContext;
	public MainActivity mainActivity;	
	
	/**
	 * Both branches build the same arguments and transaction and differ only in the fragment
	 * class; the folder's MediaStoreItem and the module ID travel in the arguments.
	 */
	@Override
	public void onMediaItemSelected(MediaStoreItem item) 
	{
        if(mainActivity.isSearchOpen())
        	mainActivity.closeSearch(null, false);               

        // Start Local Media Fragment
        if(item.moduleType.equals("Local.Audio"))
        {
			Fragment fragment = new AlbumMediaFragment();
			FragmentTransaction ft;		
			
			Bundle arguments = new Bundle();
			arguments.putParcelable("MediaStoreItem", item);
			arguments.putLong("ModuleId", moduleId);
			arguments.putBoolean("HideTabStrip", false);
			
			fragment.setArguments(arguments);	
			
			ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.local_media_root_frame, fragment, "LocalMediaRootFragment");
			// Adding to the back stack is what lets onBackPressed return to the folder list.
			ft.addToBackStack("LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// commitAllowingStateLoss lets the swap go through even after the activity's state has
			// been saved.
			ft.commitAllowingStateLoss();     	
        }
        else
        {
			Fragment fragment = new LocalMediaFragment();
			FragmentTransaction ft;		
			
			Bundle arguments = new Bundle();
			arguments.putParcelable("MediaStoreItem", item);
			arguments.putLong("ModuleId", moduleId);
			arguments.putBoolean("HideTabStrip", false);
			
			fragment.setArguments(arguments);	
			
			ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.local_media_root_frame, fragment, "LocalMediaRootFragment");
			ft.addToBackStack("LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);		            
			ft.commitAllowingStateLoss();            	
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		Bundle arguments = getArguments();
		moduleId = arguments.getLong("ModuleId");
		
		// When the argument is absent, the tab strip is hidden by default.
		if(arguments.containsKey("HideTabStrip"))
		{
			hideTabStrip = arguments.getBoolean("HideTabStrip");
		}
		else
		{
			hideTabStrip = true;
		}
		
		if(hideTabStrip)
		{
			mainActivity.setTabStripVisibility(View.GONE);
		}
		
		// The child manager restores its fragments after recreation, so the folder list is added
		// only when no fragment with this tag exists. The opened folder views use the same tag, so
		// one of them on screen also prevents a new folder list.
		if(getChildFragmentManager().findFragmentByTag("LocalMediaRootFragment") == null)
		{
			Fragment fragment = new LocalMediaFolderFragment();
			FragmentTransaction ft;
			// The folder list is retained across configuration changes, so its fields, including
			// the loaded folders, stay with the same instance.
			fragment.setRetainInstance(true);		
			
			Bundle folderArguments = new Bundle();
			folderArguments.putLong("ModuleId", moduleId);
			folderArguments.putBoolean("HideTabStrip", true);
			fragment.setArguments(folderArguments);
						
			ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.local_media_root_frame, fragment, "LocalMediaRootFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commitAllowingStateLoss();       
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();		
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
    	inflater.inflate(R.menu.media_local_root_option_menu, menu); 	
        super.onCreateOptionsMenu(menu, inflater);
    } 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
        return inflater.inflate(R.layout.local_media_root, container, false);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Set FragmentVisible
		mainActivity.setCurrentFragment(this);	
		this.setMenuVisibility(true);
		
        // Expand AppBar
        AppBarLayout abl = getActivity().findViewById(R.id.appBarLayout);
        // Each resume shows the app bar fully expanded and the bottom bar hidden.
        abl.setExpanded(true);
        
        mainActivity.setBottomBarVisibility(View.GONE);
        
        if(mainActivity.isSearchOpen())
        	mainActivity.closeSearch(null, false);               
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	}	
	
	@Override
	public boolean onBackPressed() 
	{
	    // Returns true after popping one opened folder, so the caller stops there. It returns
	    // false when only the folder list is left, which leaves the back press to the caller.
	    int count = this.getChildFragmentManager().getBackStackEntryCount();	   
	    
	    if (count > 0) 
	    {            
            this.getChildFragmentManager().popBackStack();
	        return true;	        
	    }
	   
	    return false;
	}
}
