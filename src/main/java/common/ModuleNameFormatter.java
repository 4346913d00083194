package common;

import android.content.Context;

/**
 * The display name of a module: the configured name, "" for none.
 */
public class ModuleNameFormatter {
    public static String format(Context context, String name) {
        return name == null ? "" : name;
    }
}
