package base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvevan.context.ApplicationContext;

/**
 * Base of the app's screens: the application context, and the theme colour of the action bar and
 * status bar. Subclasses override onCreate and the other callbacks as public, so none is final.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public ApplicationContext applicationContext;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applicationContext = (ApplicationContext) getApplicationContext();
        context = this;
        super.onCreate(savedInstanceState);
    }

    /** Colours the action bar, and the status bar a shade darker. */
    public void applyThemeColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.HSVToColor(Color.alpha(color), hsv));
    }

    /** The theme's action bar height in px. */
    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }
}
