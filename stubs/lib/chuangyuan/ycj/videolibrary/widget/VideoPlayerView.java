// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import chuangyuan.ycj.videolibrary.listener.OnFullscreenListener;

import com.google.android.exoplayer2.ui.PlayerView;
import com.jimtechss.R;

/**
 * The player view: an ExoPlayer PlayerView with a top bar (back, title, cast, options,
 * fullscreen), a loading layout, an error text and a cover image. Fullscreen moves the view over
 * the activity's content.
 */
public class VideoPlayerView extends FrameLayout {
    private final PlayerView playerView;
    private final PlaybackControlView controlView;
    private final View topBar, loadLayout, fullscreenTemp;
    private final TextView titleView, errorView;
    private final CheckBox fullscreenButton;
    private OnFullscreenListener fullscreenListener;
    private View.OnClickListener backListener;
    private boolean verticalFullScreen, manualFullscreen, inPictureInPicture, uiEnabled = true;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ycj_video_player_view, this, true);
        playerView = findViewById(R.id.ycj_player);
        LayoutInflater.from(context).inflate(R.layout.ycj_player_cover, playerView.getOverlayFrameLayout(), true);
        controlView = new PlaybackControlView(playerView);
        topBar = findViewById(R.id.ycj_top_bar);
        loadLayout = findViewById(R.id.ycj_load_layout);
        titleView = findViewById(R.id.ycj_title);
        errorView = findViewById(R.id.ycj_error);
        fullscreenButton = findViewById(R.id.ycj_fullscreen);
        fullscreenTemp = new View(context);
        fullscreenButton.setOnCheckedChangeListener((b, checked) -> applyFullscreen(checked));
        // A click on the button is a fullscreen the user asked for.
        fullscreenButton.setOnClickListener(v -> manualFullscreen = fullscreenButton.isChecked());
        findViewById(R.id.ycj_back).setOnClickListener(v -> {
            if (fullscreenButton.isChecked()) {
                exitFullView();
            } else if (backListener != null) {
                backListener.onClick(v);
            }
        });
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public PlaybackControlView getPlaybackControlView() {
        return controlView;
    }

    public View getLoadLayout() {
        return loadLayout;
    }

    public CheckBox getExoFullscreen() {
        return fullscreenButton;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void setOnBackPressedListener(View.OnClickListener listener) {
        backListener = listener;
    }

    /** Shows or hides the loading layout. */
    public void showLoading(boolean show) {
        loadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the message over the video; playback clears it. */
    public void showErrorState(@StringRes int message) {
        showLoading(false);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorState() {
        errorView.setVisibility(View.GONE);
    }

    /** Touch controls on or off. */
    public void enableUI(boolean enabled) {
        uiEnabled = enabled;
        updateControls();
    }

    public void setIsInPictureInPictureMode(boolean pip) {
        inPictureInPicture = pip;
        updateControls();
    }

    private void updateControls() {
        boolean show = uiEnabled && !inPictureInPicture;
        playerView.setUseController(show);
        topBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Portrait content: fullscreen then keeps the portrait orientation. */
    public void setVerticalFullScreen(boolean vertical) {
        verticalFullScreen = vertical;
    }

    public boolean isManualFullscreen() {
        return manualFullscreen;
    }

    public void setIsManualFullscreen(boolean manual) {
        manualFullscreen = manual;
    }

    /** Visibility of the placeholder left in the layout while the view is fullscreen. */
    public void showFullscreenTempView(int visibility) {
        fullscreenTemp.setVisibility(visibility);
    }

    /** The device turned: fullscreen follows the given answer, as an automatic change. */
    public void doOnConfigurationChanged(boolean fullscreen) {
        if (fullscreenButton.isChecked() != fullscreen) {
            manualFullscreen = false;
            fullscreenButton.setChecked(fullscreen);
        }
    }

    public void exitFullView() {
        fullscreenButton.setChecked(false);
    }

    private void applyFullscreen(boolean fullscreen) {
        Activity activity = findActivity(getContext());
        if (activity == null) return;
        if (fullscreen && normalParent == null && getParent() != null) {
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            normalParent.addView(fullscreenTemp, normalIndex, new ViewGroup.LayoutParams(normalParams));
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            activity.setRequestedOrientation(verticalFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (!fullscreen && normalParent != null) {
            ((ViewGroup) getParent()).removeView(this);
            normalParent.removeView(fullscreenTemp);
            normalParent.addView(this, normalIndex, normalParams);
            normalParent = null;
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            return;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
