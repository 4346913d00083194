/*
 * Builds the explore tab strip and swaps the selected tab's fragment into explore_tab_frame. The
 * explore tab is always present. A channel tab is added when the metadata allows it and the host
 * is MainActivity. Each explorable Forum module adds a tab tagged with its module id. The strip is
 * hidden when it holds a single tab. showTab chooses the fragment from the tag's type, and explore
 * is shown first only when the frame is still empty.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.ralvevan.fragment.ExploreChannelTabFragment;
import com.ralvevan.fragment.ExploreFragment;

import common.ModuleNameFormatter;
import forum.ForumListeners;

/**
 * The explore tabs: discovering feeds (ExploreFragment); in MainActivity, when the configuration
 * allows tabs, the channel tabs (ExploreChannelTabFragment); and the topics of each explorable
 * forum, whose taps reach the host's ThreadOpenListener. The "ModuleId" argument goes to the first two,
 * "Query" (a search the explore tab runs at once) to the first.
 */
public class ExploreTabFragment extends Fragment {
    /**
     * These String tags are told apart from forum tabs, whose tags are module ids, by the
     * instanceof check in showTab.
     */
    private static final String EXPLORE = "ExploreFragment";
    private static final String CHANNELS = "ExploreChannelTabFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
        TabLayout tabs = view.findViewById(R.id.explore_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.explore).setTag(EXPLORE));
        if (appContext.metadata.MetadataSetting.IsAllowExploreTab && getActivity() instanceof MainActivity) {
            tabs.addTab(tabs.newTab().setText(R.string.channel).setTag(CHANNELS));
        }
        // The type must equal "Forum" exactly, and the module must also be explorable.
        for (Module module : appContext.dbManager.getModules()) {
            if (module.getType().equals("Forum") && module.getIsExplorable()) {
                tabs.addTab(tabs.newTab().setText(ModuleNameFormatter.format(appContext, module.getName())).setTag(module.getModuleId()));
            }
        }
        // With only the explore tab the count is 1, so the strip is hidden and the explore content
        // fills the screen.
        tabs.setVisibility(tabs.getTabCount() > 1 ? View.VISIBLE : View.GONE);
        // The listener is added after the tabs, so the automatic selection of the first tab fires
        // nothing; showTab is therefore called explicitly below.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // After recreation the restored child fragment is kept instead of being replaced by a new
        // explore tab.
        if (getChildFragmentManager().findFragmentById(R.id.explore_tab_frame) == null) {
            showTab(EXPLORE);
        }
    }

    /** Shows the explore or channel tab by its tag, or a forum's topics by its module id. */
    public void showTab(Object tag) {
        Fragment fragment;
        Bundle args = new Bundle();
        // A Long tag is a forum module id set in onViewCreated, and it opens that forum's topic
        // list.
        if (tag instanceof Long) {
            fragment = new ForumListeners();
            args.putLong("ARG_MODULE_ID", (Long) tag);
        } else {
            // Any tag other than EXPLORE that is not a Long opens the channel tabs.
            fragment = EXPLORE.equals(tag) ? new ExploreFragment() : new ExploreChannelTabFragment();
            // Without fragment arguments, the module id falls back to 0 and the query to null.
            args.putLong("ModuleId", getArguments() == null ? 0 : getArguments().getLong("ModuleId"));
            args.putString("Query", getArguments() == null ? null : getArguments().getString("Query"));
        }
        fragment.setArguments(args);
        // The fragment tag is the tab's tag as text, for example "ExploreFragment" or the module
        // id as digits.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.explore_tab_frame, fragment, String.valueOf(tag))
                .commitAllowingStateLoss();
    }
}
