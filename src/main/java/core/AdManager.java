package core;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevan.context.ApplicationContext;

/**
 * Ads of the player screen. The ad network is not part of the app: a shown ad is a plain
 * placeholder of the ad's size. Ads show only while the configuration's app sync allows them
 * (MetadataAppSync.IsShowAd).
 */
public class AdManager {
    public enum AdType { BANNER, RECTANGLE }

    public interface AdManagerListener {
        void onAdLoaded();
    }

    private final String placement;
    private final ApplicationContext appContext;
    private final int index;
    private AdManagerListener listener;
    private View adView;

    public AdManager(String placement, ApplicationContext appContext, int index) {
        this.placement = placement;
        this.appContext = appContext;
        this.index = index;
    }

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public boolean isEnabled() {
        return appContext.appSync != null && Boolean.TRUE.equals(appContext.appSync.IsShowAd);
    }

    /** Puts the ad into the container, or hides the container while ads are off. */
    public void show(ViewGroup container, AdType type) {
        if (!isEnabled()) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            adView = null;
            return;
        }
        if (adView != null && adView.getParent() == container) return;
        TextView ad = new TextView(container.getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setContentDescription(placement + " " + index);
        int width = type == AdType.RECTANGLE ? 300 : 320, height = type == AdType.RECTANGLE ? 250 : 50;
        ad.setLayoutParams(new ViewGroup.LayoutParams(dp(container, width), dp(container, height)));
        container.removeAllViews();
        container.addView(ad);
        container.setVisibility(View.VISIBLE);
        adView = ad;
        if (listener != null) listener.onAdLoaded();
    }

    public void pause() {
        // A placeholder has no refresh to stop.
    }

    public void resume() {
        // A placeholder has no refresh to restart.
    }

    private static int dp(View view, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
    }
}
