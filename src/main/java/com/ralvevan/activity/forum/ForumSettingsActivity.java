/*
 * Shows the settings screen for one forum module. onCreate reads the module id through
 * readModuleIdArg, loads that module from dbManager, and titles the screen with the formatted
 * module name. It then puts a ForumSettingsFragment carrying the same id into settings_frame. Any
 * exception inside the try is logged, and the steps after it are skipped.
 */
package com.ralvevan.activity.forum;

import android.os.Bundle;
import android.text.SpannableString;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import forum.ForumSettingsFragment;

import util.ErrorLogger;

import common.ModuleNameFormatter;

public class ForumSettingsActivity extends BaseActivity {
    public ApplicationContext applicationContext;

    /**
     * A primitive, so it stays 0 until readModuleIdArg finds ARG_MODULE_ID.
     */
    public long moduleId;

    public com.ralvevan.data.Module module;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = (ApplicationContext)getApplicationContext();

        setContentView(R.layout.forum_settings);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);

        try {
            readModuleIdArg();

            // Depends on moduleId having just been set by readModuleIdArg.
            module = applicationContext.dbManager.getModule(moduleId);

            setTitle(new SpannableString(
                            ModuleNameFormatter.format(
                                applicationContext,
                                module.getName()
                            )
                    )
            );

            FrameLayout forumSettings = (FrameLayout) findViewById(R.id.settings_frame);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new ForumSettingsFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", moduleId);
            fragment.setArguments(args);
            // Retained so the fragment instance survives configuration changes.
            fragment.setRetainInstance(true);

            // Every back stack entry is popped before the replace, so the settings fragment is the
            // only one shown.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
            fragmentTransaction.replace(R.id.settings_frame, fragment, "ForumSettingsFragment");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Has three outcomes: extras holding the key set moduleId; extras without the key call finish;
     * no extras at all leaves moduleId unchanged. finish only schedules the close and does not
     * stop the caller, so onCreate goes on with moduleId still 0.
     */
    public final void readModuleIdArg() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("ARG_MODULE_ID")) {
                    moduleId = bundle.getLong("ARG_MODULE_ID");
                } else {
                    finish();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
