package views;

import android.view.View;

/**
 * Reads and writes a view's vertical translation.
 */
public class ViewPropertyHelper {

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
