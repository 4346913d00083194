package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private TabLayout start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get().findViewById(R.id.main_tabs);
    }

    @Test
    public void showsTheConfiguredTabModulesInTheirOrder() {
        // tabs: the modules configured as tabs that are always added (state 1) or explorable and not removed (state 2)
        List<MetadataModule> tabModules = new ArrayList<>();
        for (MetadataModule module : app.metadata.MetadataModules) {
            if (Boolean.TRUE.equals(module.IsTab) && (module.State == 1 || module.IsExplorable && module.State != 2)) tabModules.add(module);
        }
        tabModules.sort((a, b) -> Integer.compare(a.SortOrder, b.SortOrder));
        List<String> configured = new ArrayList<>();
        for (MetadataModule module : tabModules) configured.add(module.Name);

        TabLayout tabs = start();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) shown.add(tabs.getTabAt(i).getText().toString());

        assertTrue(configured.size() > 1);
        assertEquals(configured, shown);
        assertTrue(app.isReady);
    }

    @Test
    public void theHelpTabOpensTheHelpPage() {
        TabLayout tabs = start();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals("Help")) tabs.getTabAt(i).select();
        }

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralvevan.activity.WebBrowserActivity", opened.getComponent().getClassName());
        assertEquals(app.metadata.MetadataSetting.HelpLink, opened.getStringExtra("URL"));
    }
}
