/*
 * Collects the settings of an about page through chained setters, each returning the builder, and
 * turns them into views in build(). build() stacks the optional icon, one centred line per added
 * item in the order added, and the footer into a vertical layout wrapped in a ScrollView. Each
 * call makes new views from the current settings. When the context is an Activity, build() also
 * applies the cancelable flag to it.
 */
package about;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an about page: the icon on top, one centred line per item, and a footer.
 */
public class AboutBuilder {

    private final Context context;
    private boolean cancelable = true;
    /**
     * A drawable resource id; 0, the default, leaves the page without an icon.
     */
    private int icon;
    private final List<TextElement> items = new ArrayList<>();
    private String footer;

    public AboutBuilder(Context context) {
        this.context = context;
    }

    /**
     * Whether a touch outside the page closes it, when the page is an activity's content.
     */
    public AboutBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AboutBuilder setIcon(int drawableRes) {
        this.icon = drawableRes;
        return this;
    }

    public AboutBuilder addItem(TextElement item) {
        items.add(item);
        return this;
    }

    public AboutBuilder setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public View build() {
        if (context instanceof Activity) {
            ((Activity) context).setFinishOnTouchOutside(cancelable);
        }
        // 16dp in pixels, the unit all spacing derives from: at density 2 it is 32px, so the top
        // padding is 64px and the icon is 192px square.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(pad, pad * 2, pad, pad);

        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            page.addView(iconView, new LinearLayout.LayoutParams(pad * 6, pad * 6));
        }
        for (TextElement item : items) {
            TextView line = new TextView(context);
            line.setText(item.getText());
            line.setGravity(Gravity.CENTER);
            line.setTextSize(18);
            line.setPadding(0, pad / 2, 0, 0);
            page.addView(line);
        }
        // A null or empty footer adds no view.
        if (footer != null && footer.length() > 0) {
            TextView footerView = new TextView(context);
            footerView.setText(footer);
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, pad, 0, 0);
            page.addView(footerView);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }
}
