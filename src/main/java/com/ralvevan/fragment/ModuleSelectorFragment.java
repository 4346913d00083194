/*
 * Builds a module picker dialog from every module in the database. Each module becomes a
 * ModuleSelectionItem. Those whose type is in types are also put in shown, with a formatted name
 * at the same index, and the dialog's ticks write straight into those shared objects. OK passes
 * the full list to the listener; Cancel only closes the dialog and reports nothing.
 */
package com.ralvevan.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;

import java.util.ArrayList;
import java.util.List;

import common.ModuleNameFormatter;

/**
 * A multi-select list of the modules of the given types, ticked when added. OK hands back one item
 * per module: the listed ones with their ticks, every other module with its added flag unchanged.
 */
public class ModuleSelectorFragment extends DialogFragment {
    public interface ModuleSelectionListener {
        void onModulesSelected(List<ModuleSelectionItem> items);
    }

    public static class ModuleSelectionItem {
        public Long moduleId;
        public boolean isSelected;

        public ModuleSelectionItem(Long moduleId, boolean isSelected) {
            this.moduleId = moduleId;
            this.isSelected = isSelected;
        }
    }

    /**
     * The empty default shows no rows, and OK then returns every module with its added flag
     * unchanged.
     */
    private List<String> types = new ArrayList<String>();
    private ModuleSelectionListener listener;

    /**
     * Must be set before the dialog is created, since onCreateDialog reads it once.
     */
    public void setTypes(List<String> types) {
        this.types = types;
    }

    public void setOnModulesSelectedListener(ModuleSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
        // items and shown hold the same objects, so a tick stored through shown is seen in items
        // without copying.
        final List<ModuleSelectionItem> items = new ArrayList<ModuleSelectionItem>();
        final List<ModuleSelectionItem> shown = new ArrayList<ModuleSelectionItem>();
        List<CharSequence> names = new ArrayList<CharSequence>();
        for (Module module : appContext.dbManager.getAllModules()) {
            ModuleSelectionItem item = new ModuleSelectionItem(module.getModuleId(), module.getIsAdded());
            items.add(item);
            if (types.contains(module.getType())) {
                shown.add(item);
                names.add(ModuleNameFormatter.format(appContext, module.getName()));
            }
        }
        // Index i in checked, names and shown all refer to the same module, which is why the click
        // handler can use which directly on shown.
        boolean[] checked = new boolean[shown.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = shown.get(i).isSelected;
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.channel)
                .setMultiChoiceItems(names.toArray(new CharSequence[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        shown.get(which).isSelected = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be set before OK is pressed.
                        listener.onModulesSelected(items);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
