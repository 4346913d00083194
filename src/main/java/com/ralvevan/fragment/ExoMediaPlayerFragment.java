/*
 * Runs a media player inside a bottom sheet that shrinks from a full player with a details panel
 * down to a mini bar as the sheet slides. onActivityCreated must run first, because it binds the
 * views and builds the player wrapper, notification manager, media session, cast and download
 * hooks. playItem records the old position, then calls setItem, which stops playback and loads the
 * new URI, and then play, while UpdateItemTask saves the old position and reloads the new item
 * from the database. Player and load callbacks keep playing, trackState, the keep-screen-on flag,
 * saved positions and the app-wide playing fields in step. onResume starts a one-second progress
 * loop, and onPause and onDestroy remove it.
 */
package com.ralvevan.fragment;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Rational;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.mediarouter.app.MediaRouteButton;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import chuangyuan.ycj.videolibrary.listener.OnFullscreenListener;
import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.listener.VideoWindowListener;
import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.ExoDefaultTimeBarEx;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.activity.WebBrowserActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;
import com.ralvevan.data.Module;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.ralvevan.exoplayer.DownloadTracker;
import com.ralvevan.exoplayer.ExoDownLoadManger;
import com.ralvevan.exoplayer.ExoDownloadService;
import com.ralvevan.metadata.MetadataModuleFeed;
import com.ralvevan.receiver.CommonReceiver;
import com.ralvevan.service.MediaService;
import com.ralvevan.view.BottomSheetBehaviorEx;
import com.ralvevan.view.observablescrollview.ObservableScrollView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;
import com.sackcentury.shinebuttonlib.ShineButton;

import common.DateFormatter;
import util.ErrorLogger;

import core.AdManager;
import helper.LocaleHelper;

import datasource.CacheDataSourceFactory;

import dialogs.SpeedDialogFragment;
import dialogs.TimerDialogFragment;

import com.facebook.drawee.interfaces.DraweeController;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import listdialog.ListDialog;

import net.cachapa.expandablelayout.ExpandableLayout;

import receivers.AdLoadListener;
import receivers.MediaControlReceiver;

import com.facebook.imagepipeline.common.ResizeOptions;

import text.HtmlTextUtil;

import task.BackgroundTask;
import util.DateUtil;
import util.DimensionUtils;
import util.ImageCacheUtil;
import helper.MimeTypeHelper;

import sheetdialog.ThemedBottomSheetDialog;

/**
 * The fragment acts as its own ad, scroll, local-media-pick and media-source listener. The player
 * builder receives it as MediaSourceEventListener, so the onLoad callbacks below see the loads of
 * the current source. Almost every view and player field is public and set only inside
 * onActivityCreated, so each of them is null until that method has finished.
 */
public class ExoMediaPlayerFragment extends BottomSheetFragment implements AdLoadListener, ObservableScrollViewCallbacks, LocalMediaFolderFragment.MediaItemListener, MediaSourceEventListener, AdManager.AdManagerListener {
    public ApplicationContext appContext;
    public RelativeLayout mainLayout;
    public VideoPlayerView videoPlayerView;
    public BottomSheetBehaviorEx<View> bottomSheet;

    public RelativeLayout contentLayout;
    public View loadingView;
    public RelativeLayout headerLayout;
    public ImageView headerToggle;
    public TextView headerTitle;
    public ExpandableLayout expandableLayout;
    public LinearLayout expandableFrame;
    public TextView expandableContent;
    public TextView channelName;
    public SimpleDraweeView channelIcon;
    public LinearLayout channelLayout;
    public TextView pubDate;
    public RelativeLayout miniLayout;
    public RelativeLayout playFrame;
    public ImageButton closeButton;
    public ImageButton playPauseButton;
    public TextView miniTitle;
    public TextView miniSubtitle;
    public ImageButton linkButton;
    public ImageButton pipButton;
    public RelativeLayout downloadWrap;
    public ImageButton downloadButton;
    public LinearLayout likeWrap;
    public ShineButton likeButton;
    public ProgressBar downloadSpinner;
    public CircularProgressIndicator downloadProgress;
    public ImageButton shareButton;
    public ImageButton timerButton;
    public ImageButton audioButton;
    public MediaRouteButton castButton;

    public ExoUserPlayer player;
    public ExoDefaultTimeBarEx timeBar;
    public ObservableScrollView scrollView;
    public Button speedButton;
    public View channelLayoutBorder;
    public View mainShade;

    /**
     * These pixel sizes are computed once in onActivityCreated. miniHeight is 62 dp, miniWidth is
     * its 16:9 width, fullHeight is a 16:9 height over the display's short side, peekHeight is 100
     * dp and collapseRange is peekHeight minus miniHeight. screenHeight holds the short side, and
     * applySlideOffset uses it as the full player width.
     */
    public int screenHeight, miniHeight, miniWidth, fullHeight, peekHeight, collapseRange;

    // cast
    public CastContext castContext;
    /**
     * sessionManager stays null when the shared cast context cannot be obtained. castSession is
     * updated by the session listener and by onResume, and onPause sets it back to null.
     */
    public SessionManager sessionManager;
    public CastSession castSession;
    public SessionManagerListener sessionListener;

    // download progress
    public int downloadManagerState = 0;
    public float downloadPercent;

    // notification vars
    public MediaSessionCompat mediaSession;
    public MediaSessionConnector mediaSessionConnector;

    public Intent serviceIntent;
    public PlayerNotificationManager notificationManager;

    public MediaControlReceiver mediaReceiver;
    public DownloadManager.Listener downloadListener;
    /**
     * The notification manager drives a foreground MediaService. Posting a notification stores it
     * on appContext and starts the service, and cancelling the notification stops that service.
     */
    public PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener() {
        @Override
        public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
            appContext.stopService(serviceIntent);
        }

        @Override
        public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
            // The intent is stored in the field so that onNotificationCancelled stops the same
            // service class.
            serviceIntent = new Intent(appContext, MediaService.class);
            appContext.notification = notification;
            ContextCompat.startForegroundService(appContext, serviceIntent);
        }
    };
    /**
     * The item being shown and played, or null when nothing is loaded. setItem replaces it, and
     * onCloseClick and onDestroy clear it. Most handlers read this shared field directly instead
     * of holding their own copy.
     */
    public FeedItem currentItem;

    /**
     * Holds (language, MIME type) pairs collected when playback becomes ready.
     * showAudioTrackDialog lists them in this order and picks a track by list index.
     */
    public List<Pair<String, String>> audioTracks;

    /**
     * Holds the last Download state drawn by updateDownloadState. The value -20 marks the plain
     * no-download look, and the download menu sets -30 after an action. These negative markers
     * never equal a library download state, so the next comparison always redraws.
     */
    public int downloadState;
    /**
     * timerEndTime is the wall-clock end of a timed sleep timer and stays null in end-of-track
     * mode. timerActive is cleared when the runnable fires or the timer is cancelled.
     */
    public Date timerEndTime;
    public boolean timerEndOfTrack, timerActive;

    // color gradient
    public int startColor, endColor;

    public int mediaState = 0;
    /**
     * Set to C.TRACK_TYPE_VIDEO once a video renderer has a selected track, and to
     * C.TRACK_TYPE_UNKNOWN otherwise. It decides the keep-screen-on flag and whether the cover
     * image is visible.
     */
    public int trackState;

    /**
     * playing is true only while playWhenReady is set and the player is ready or buffering.
     * playbackReady turns true on the first ready state and lets getTimerText read the duration.
     */
    public boolean playing, playbackReady = false, resumePending;
    /**
     * Stored as the tag of the details frame during setup.
     */
    public int expandTag = 1;
    /**
     * Holds the last orientation seen, so onConfigurationChanged can skip changes that keep the
     * same orientation.
     */
    public int lastOrientation = -1;

    /**
     * This static handler is shared by all instances and runs only the sleep-timer runnable. The
     * instance handler further down runs the progress loop.
     */
    public static Handler mainHandler = new Handler();
    /**
     * The details text uses this link span when the feed does not open links in an external
     * browser. A tap opens the span's URL in the in-app browser activity instead of the default
     * viewer.
     */
    public static class MyUrlSpan extends URLSpan {
        public MyUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), WebBrowserActivity.class);
            // The browser activity reads the address from the "URL" extra.
            intent.putExtra("URL", this.getURL());
            widget.getContext().startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All of the setup runs inside this one try block. If any step throws, the rest of the
        // setup is skipped and the error is only logged, so later fields such as player can stay
        // null.
        try {
            appContext = (ApplicationContext) getActivity().getApplicationContext();
            // startColor is the theme's action bar color and endColor is black. applySlideOffset
            // blends between the two to color the status bar as the sheet opens.
            startColor = Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor);
            endColor = Color.parseColor("#000000");

            DisplayMetrics size = new DisplayMetrics();
            Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
            display.getMetrics(size);
            // Uses the shorter display side, so the sizes below do not depend on the current
            // orientation.
            int shortSide = size.heightPixels > size.widthPixels ? size.widthPixels : size.heightPixels;
            miniHeight = DimensionUtils.dpToPx(appContext, 62);
            // For example, if dpToPx gives 186 px for 62 dp, miniWidth is 186 / 9 * 16 = 330. On a
            // 1080 px short side, fullHeight is 1080 / 16 * 9 = 607.
            miniWidth = (int) (miniHeight / 9.0f * 16.0f);
            fullHeight = (int) (shortSide / 16.0f * 9.0f);
            peekHeight = DimensionUtils.dpToPx(appContext, 100);
            // collapseRange is the span of player heights over which applySlideOffset narrows the
            // player from full width down to miniWidth.
            collapseRange = peekHeight - miniHeight;

            // Set the bottom sheet
            View bottomSheetView = getActivity().findViewById(R.id.bottom_sheet_frame);
            // The cast needs the layout to attach BottomSheetBehaviorEx to the sheet frame.
            // skipCollapsed starts as true, so dragging down with no item loaded hides the sheet
            // instead of leaving a mini bar.
            bottomSheet = (BottomSheetBehaviorEx) BottomSheetBehavior.from(bottomSheetView);
            bottomSheet.setSkipCollapsed(true);

            contentLayout = getView().findViewById(R.id.exo_play_content_layout);
            videoPlayerView = getView().findViewById(R.id.exo_play_context_id);
            miniLayout = getView().findViewById(R.id.exo_play_mini_layout);
            closeButton = getView().findViewById(R.id.exo_play_close);
            playPauseButton = getView().findViewById(R.id.exo_play_play_pause);
            miniTitle = getView().findViewById(R.id.exo_play_title);
            miniSubtitle = getView().findViewById(R.id.exo_play_subtitle);
            timeBar = getView().findViewById(R.id.exo_progress_main);

            // This is the spinner inside the player's loading layout. applySlideOffset resizes it
            // with the sheet.
            loadingView = videoPlayerView.getLoadLayout().findViewById(R.id.exo_circular_progress_bar);
            headerLayout = getView().findViewById(R.id.exo_header_layout);
            expandableLayout = getView().findViewById(R.id.exo_expandable_layout);
            headerTitle = getView().findViewById(R.id.exo_header_title);
            expandableContent = getView().findViewById(R.id.exo_expandable_content);
            headerToggle = getView().findViewById(R.id.exo_header_toggle);
            expandableFrame = getView().findViewById(R.id.exo_expandable_frame);
            channelIcon = getView().findViewById(R.id.exo_expandable_channel_icon);
            channelLayout = getView().findViewById(R.id.exo_expandable_channel_layout);
            channelLayoutBorder = getView().findViewById(R.id.exo_expandable_channel_layout_border);
            channelName = getView().findViewById(R.id.exo_expandable_channel);
            pubDate = getView().findViewById(R.id.exo_expandable_pubdate);
            playFrame = getView().findViewById(R.id.exo_play_frame);
            scrollView = getView().findViewById(R.id.exo_expandable_scroll);
            // Scroll gestures in the details panel come back through onUpOrCancelMotionEvent,
            // which hides or shows the details.
            scrollView.setScrollViewCallbacks(this);

            likeWrap = getView().findViewById(R.id.exo_media_player_like_wrap);
            likeButton = getView().findViewById(R.id.exo_media_player_like);
            downloadButton = getView().findViewById(R.id.exo_media_player_download);
            downloadWrap = getView().findViewById(R.id.exo_media_player_download_wrap);
            downloadProgress = getView().findViewById(R.id.exo_media_player_download_progress);
            downloadSpinner = getView().findViewById(R.id.exo_media_player_download_indeterminate);

            timerButton = getView().findViewById(R.id.exo_media_player_timer);
            audioButton = getView().findViewById(R.id.exo_media_player_audio);
            shareButton = getView().findViewById(R.id.exo_media_player_share);
            pipButton = getView().findViewById(R.id.exo_media_player_pip);
            linkButton = getView().findViewById(R.id.exo_media_player_link);
            speedButton = getView().findViewById(R.id.exo_media_player_speed);
            mainShade = getActivity().findViewById(R.id.main_shade);
            bannerContainer = getView().findViewById(R.id.admob_banner);

            // The maximum is 100, so the download percentage can be passed in unchanged.
            downloadProgress.setMaxProgress(100.0);
            timeBar.setPlayedColor(appContext.themeManager.getPrimaryColor());
            timeBar.setScrubberColor(appContext.themeManager.getPrimaryColor());

            try {
                // Cast setup failures are logged and leave castContext or sessionManager null.
                // onResume and onPause check sessionManager before they use it.
                createSessionListener();
                castContext = CastContext.getSharedInstance(appContext);
                if (castContext != null) {
                    sessionManager = castContext.getSessionManager();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            castButton = videoPlayerView.findViewById(R.id.exo_controls_cast);
            videoPlayerView.setOnFullscreenListener(new OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullscreen) {
                    // Entering fullscreen pauses the ad and hides the app navigation.
                    if(fullscreen) {
                        if(adManager!=null) {
                            adManager.pause();
                        }

                        ((MainActivity)getActivity()).hideNavigation();
                        ((MainActivity)getActivity()).restoreSystemUi();
                    } else {
                        // Leaving fullscreen resumes the ad only while the details panel is
                        // expanded, which is the same condition onResume uses.
                        if(adManager!=null && expandableLayout.isExpanded()) {
                            adManager.resume();
                        }

                        ((MainActivity)getActivity()).applyPlayerSystemUi();
                    }
                }
            });

            // The route button is bound to the cast framework. With always-visible turned off, the
            // media router hides the button when no routes are found.
            CastButtonFactory.setUpMediaRouteButton(appContext, castButton);
            castButton.setAlwaysVisible(false);

            // A tap anywhere in the like area is forwarded to the shine button, so both paths run
            // the same listener.
            likeWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeButton.performClick();
                }
            });
            likeButton.setBtnFillColor(appContext.themeManager.getAccentColor());
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the star flag in memory first, so updateStarButton stays correct,
                    // and then writes it to the database on a background task.
                    currentItem.setIsStar(likeButton.isChecked());
                    new SetStarTask(currentItem.getFeedItemId(), likeButton.isChecked()).execute();
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Leaves quietly when the shared download manager does not exist.
                        // Downloads are looked up by the item's media URL.
                        if (ExoDownLoadManger.getSingle() == null) return;
                        DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                        Download download = downloadTracker.getDownload(currentItem.getMediaUrl());
                        // With no download yet, this starts one for the current item, resumes the
                        // tracker and resets the ring to 0 without animation. It then forces the
                        // icon into its new state.
                        if (download == null) {
                            downloadTracker.download(getFragmentManager(), currentItem.getFeedItemId().toString(), currentItem.getTitle(), currentItem.getMediaUrl(), "mp4", new DefaultRenderersFactory(getContext()));
                            downloadTracker.resume();
                            downloadProgress.setAnimationEnabled(false);
                            downloadProgress.setCurrentProgress(0.0);
                            updateDownloadState(true);
                        } else {
                            // An existing download instead gets a themed bottom-sheet menu with
                            // delete, resume and pause.
                            int theme = appContext.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
                            final ThemedBottomSheetDialog dialog = new ThemedBottomSheetDialog(getActivity(), theme);
                            MenuSheetView menuView = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // After each menu action, downloadState is set to -30 so the
                                    // forced redraw cannot be skipped by the cached-state check in
                                    // updateDownloadState.
                                    if (menuItem.getItemId() == R.id.menu_delete) {
                                        appContext.bookmarkStore.removeDownload(currentItem);
                                        downloadState = -30;
                                        updateDownloadState(true);
                                    } else if (menuItem.getItemId() == R.id.menu_resume) {
                                        appContext.bookmarkStore.resumeDownload(currentItem);
                                        downloadState = -30;
                                        updateDownloadState(true);
                                    } else if (menuItem.getItemId() == R.id.menu_pause) {
                                        appContext.bookmarkStore.pauseDownload(currentItem);
                                        downloadState = -30;
                                        updateDownloadState(true);
                                    }

                                    return true;
                                }
                            }, appContext.themeManager.isDarkTheme());

                            // Disables actions that do not fit the current state. A running
                            // download cannot be resumed, and a failed, stopped or queued one
                            // cannot be paused. A completed download allows only delete. Other
                            // states leave all three actions enabled.
                            List<Integer> disabledItems = new ArrayList<Integer>();

                            if (download.state == Download.STATE_DOWNLOADING) {
                                disabledItems.add(R.id.menu_resume);
                            }

                            if (download.state == Download.STATE_FAILED || download.state == Download.STATE_STOPPED || download.state == Download.STATE_QUEUED) {
                                disabledItems.add(R.id.menu_pause);
                            }

                            if (download.state == Download.STATE_COMPLETED) {
                                disabledItems.add(R.id.menu_resume);
                                disabledItems.add(R.id.menu_pause);
                            }

                            menuView.inflateMenu(
                                    R.menu.podcast_download_context_menu,
                                    disabledItems);

                            if (appContext.themeManager.isDarkTheme()) {
                                menuView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
                            } else {
                                menuView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
                            }

                            // Once shown, the dialog opens fully expanded and skips the collapsed
                            // step, so the whole menu is visible at once.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    BottomSheetBehavior behavior = BottomSheetBehavior.from(((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
                                    behavior.setSkipCollapsed(true);
                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            });

                            dialog.setContentView(menuView);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            final boolean pipSystemFeature = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
            // The button is hidden below API 26 and on devices that lack the picture-in-picture
            // feature. startPictureInPicture still checks the API level itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !pipSystemFeature) {
                pipButton.setVisibility(View.GONE);
            } else {
                pipButton.setVisibility(View.VISIBLE);
            }
            // Opens the item's page link through appContext. updateHeader shows this button only
            // for links that start with "http".
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appContext.openUrl(currentItem.getLink());
                }
            });
            pipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPictureInPicture();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buildShareIntent returns null when the item has no title, link or enclosure
                    // link, and then the chooser is not opened.
                    Intent sendIntent = buildShareIntent();
                    if (sendIntent != null)
                        getActivity().startActivity(Intent.createChooser(sendIntent, currentItem.getTitle()));
                }
            });
            // Tints the timer and speed buttons from the current timer state and preferences
            // before their click handlers are attached.
            updateTimerTint();
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimerDialog();
                }
            });
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAudioTrackDialog();
                }
            });
            updateSpeedButton();
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });

            channelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the item's module through its feed, asks the activity to open it,
                    // and then collapses the details panel.
                    Module module = appContext.dbManager.getModule(currentItem.getFeed().getModuleId());
                    ((MainActivity)getActivity()).openModule(module.getType(), module.getModuleId(), module.getGuid(), true, true);
                    resetSheet();
                }
            });

            expandableFrame.setTag(expandTag);
            if (appContext.themeManager.isDarkTheme()) {
                headerTitle.setTextColor(getResources().getColor(R.color.theme_dark_title));
                channelName.setTextColor(getResources().getColor(R.color.theme_dark_title));
                pubDate.setTextColor(getResources().getColor(R.color.theme_dark_footer));
                expandableContent.setTextColor(getResources().getColor(R.color.theme_dark_title));
            } else {
                headerTitle.setTextColor(getResources().getColor(R.color.theme_light_title));
                channelName.setTextColor(getResources().getColor(R.color.theme_light_title));
                pubDate.setTextColor(getResources().getColor(R.color.theme_light_footer));
                expandableContent.setTextColor(getResources().getColor(R.color.theme_light_title));
            }

            // On every frame of the expand or collapse animation, this records the state and
            // forces a redraw of the download icon.
            expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    expansionState = state;
                    updateDownloadState(true);
                }
            });

            // Starts with the details panel collapsed and a one-line, 56 dp header.
            resetSheet();

            bottomSheet.clearDragViews();
            // Only the play frame starts a sheet drag, so scrolling the details panel does not
            // move the sheet.
            bottomSheet.addDragView(playFrame);
            // In landscape the content column is capped at the menu sheet's maximum width, but
            // never wider than the short side. In portrait it fills the short side.
            int maxWidth;
            final int originalOrientation = getResources().getConfiguration().orientation;
            if (originalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.menu_bottom_sheet_max_width);
                if (maxWidth > shortSide) {
                    maxWidth = shortSide;
                }
            } else {
                maxWidth = shortSide;
            }

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);

            if (appContext.themeManager.isDarkTheme()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
                playPauseButton.setColorFilter(getResources().getColor(R.color.mini_video_dark_button));
                closeButton.setColorFilter(getResources().getColor(R.color.mini_video_dark_button));
                miniTitle.setTextColor(getResources().getColor(R.color.mini_video_dark_title));
                miniSubtitle.setTextColor(getResources().getColor(R.color.mini_video_dark_subtitle));
            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
                playPauseButton.setColorFilter(getResources().getColor(R.color.mini_video_light_button));
                closeButton.setColorFilter(getResources().getColor(R.color.mini_video_light_button));
                miniTitle.setTextColor(getResources().getColor(R.color.mini_video_light_title));
                miniSubtitle.setTextColor(getResources().getColor(R.color.mini_video_light_subtitle));
            }

            // The player's own back control, the content area and the mini bar each go to small
            // handlers further down, which collapse or expand the sheet.
            videoPlayerView.setOnBackPressedListener((v) -> onPlayerBackPressed(v));

            contentLayout.setOnClickListener((v) -> onContentLayoutClick(v));

            miniLayout.setOnClickListener((v) -> onMiniLayoutClick(v));

            mainLayout = getActivity().findViewById(R.id.main_layout);
            // screenHeight is given the short side here and is used as the full player width.
            screenHeight = shortSide;
            bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View view, float slideOffset) {
                    try {
                        // The sheet reports offsets from 0 to 1 between collapsed and expanded,
                        // and from -1 to 0 between hidden and collapsed. Only values strictly
                        // between the end points are handled here, and onStateChanged handles the
                        // end points.
                        if (slideOffset > 0 && slideOffset < 1) {
                            applySlideOffset(slideOffset);
                        } else if (slideOffset >= -1 && slideOffset < 0) {
                            if (!bottomSheet.getSkipCollapsed()) {
                                // While a mini bar exists, the bottom padding tracks the drag. For
                                // example, with miniHeight 186 and offset -0.5, the padding
                                // becomes 186 - 93 = 93.
                                final int barPadding = miniHeight - (int) (-slideOffset * miniHeight);
                                if (mainLayout.getPaddingBottom() != barPadding) {
                                    mainLayout.setPadding(0, 0, 0, barPadding);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }

                @Override
                public void onStateChanged(View view, int newState) {
                    try {
                        // When the sheet is hidden, the player controls are turned off, the
                        // reserved padding is removed and the app navigation comes back.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            player.enableUI(false);
                            timeBar.setEnabled(false);

                            if (mainLayout.getPaddingBottom() != 0) {
                                mainLayout.setPadding(0, 0, 0, 0);
                            }

                            ((MainActivity)getActivity()).showNavigation();
                            ((MainActivity)getActivity()).restoreSystemUi();
                        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            // When collapsed, the sheet shows the mini bar by applying offset 0.
                            // The main layout gets a bottom padding equal to the mini bar height.
                            // If the padding was 0, as when coming from hidden, it is animated in;
                            // otherwise it is set directly.
                            player.enableUI(false);
                            timeBar.setEnabled(false);

                            applySlideOffset(0.0f);

                            if (mainLayout.getPaddingBottom() == 0) {
                                final ValueAnimator slideAnimator = ValueAnimator.ofInt(mainLayout.getPaddingBottom(), miniHeight);
                                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        mainLayout.setPadding(0, 0, 0, (Integer) animation.getAnimatedValue());
                                    }
                                });
                                slideAnimator.setInterpolator(new DecelerateInterpolator(1f));
                                slideAnimator.start();
                            } else {
                                if (mainLayout.getPaddingBottom() != miniHeight) {
                                    mainLayout.setPadding(0, 0, 0, miniHeight);
                                }
                            }

                            ((MainActivity)getActivity()).showNavigation();
                            ((MainActivity)getActivity()).restoreSystemUi();
                        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            // When fully expanded, the sheet turns the player controls on, applies
                            // offset 1 and gives the window the player's system UI.
                            player.enableUI(true);
                            timeBar.setEnabled(false);

                            applySlideOffset(1.0f);

                            ((MainActivity)getActivity()).hideNavigation();
                            ((MainActivity)getActivity()).applyPlayerSystemUi();
                        } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            player.enableUI(false);
                            timeBar.setEnabled(false);
                        } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                            player.enableUI(false);
                            timeBar.setEnabled(false);
                        } else {
                            player.enableUI(true);
                            timeBar.setEnabled(false);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            // videoPlayer define
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();

            // Media is read through a caching data source whose size comes from the metadata
            // settings. The fragment receives the media-source load events.
            VideoPlayerManager.Builder builder = new VideoPlayerManager.Builder(1, videoPlayerView).
                    setDataSource(new CacheDataSourceFactory(getActivity(), appContext.metadata.MetadataSetting.ExoPlayerCacheSize)).
                    setMediaSourceEventListener(this).
                    setShowVideoSwitch(false);

            player = builder.create();
            coverImage = videoPlayerView.getPlayerView().findViewById(R.id.exo_cover);
            // The fragment's own time bar is attached to the player's control view. The progress
            // loop also writes position, buffered position and duration to it.
            player.getVideoPlayerView().getPlaybackControlView().setTimeBarMain(timeBar);
            timeBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {

                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    // A cancelled scrub saves nothing.
                    if (!canceled) {
                        savePosition();
                    }
                }
            });

            try {
                // The shared download manager is set up with the app's user agent. Failures are
                // logged, and the rest of the setup goes on.
                ExoDownLoadManger.getSingle().initDownloadManager(getContext(), ExoDownloadService.class, appContext.userAgent);
                if (appContext.appPrefs.isWifiOnlyDownload()) {
                    // With the Wi-Fi-only preference, the unmetered-network requirement is set
                    // both on the manager and on the download service. Downloads then wait until
                    // such a network is present.
                    final Requirements downloadRequirement = new Requirements(Requirements.NETWORK_UNMETERED);
                    ExoDownLoadManger.getSingle().getDownloadManager().setRequirements(downloadRequirement);
                    DownloadService.sendSetRequirements(getContext(), ExoDownloadService.class, downloadRequirement, false);
                }

                // Download events only set appContext.downloadEventState; those values are read
                // elsewhere.
                ExoDownLoadManger.getSingle().getDownloadManager().addListener(downloadListener = new DownloadManager.Listener() {
                    @Override
                    public void onInitialized(DownloadManager downloadManager) {
                        appContext.downloadEventState = 1;
                    }

                    @Override
                    public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
                        appContext.downloadEventState = 2;
                    }

                    @Override
                    public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPausedChanged) {
                        DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, downloadsPausedChanged);
                    }

                    @Override
                    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                        appContext.downloadEventState = 2;
                    }

                    @Override
                    public void onIdle(DownloadManager downloadManager) {
                        appContext.downloadEventState = 3;
                    }

                    @Override
                    public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
                    }

                    @Override
                    public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
                        DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements);
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // notification register
            notificationManager = PlayerNotificationManager.createWithNotificationChannel(getActivity(), "EXO_PLAYER_CHANNEL", R.string.app_name, appContext.minVersionCode,
                    new PlayerNotificationManager.MediaDescriptionAdapter() {
                        // Caches the notification's large icon, keyed by the enclosure link it was
                        // made for. The cached bitmap is recycled when another link asks for an
                        // icon.
                        public Bitmap cachedIcon = null;
                        public String cachedIconUrl = null;

                        @Override
                        public String getCurrentContentTitle(Player player) {
                            if (currentItem != null) {
                                return currentItem.getTitle();
                            }
                            return null;
                        }

                        @Override
                        public PendingIntent createCurrentContentIntent(Player player) {
                            // A tap on the notification opens MainActivity with the MEDIA extra
                            // set to true.
                            final Intent openAppIntent = new Intent(getContext(), MainActivity.class);
                            openAppIntent.putExtra("MEDIA", true);
                            // The running main screen comes back rather than a second one with a second player.
                            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            final PendingIntent contentPendingIntent;
                            // Android 12 and later require a mutability flag on a PendingIntent,
                            // so FLAG_IMMUTABLE is added there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                contentPendingIntent = PendingIntent.getActivity(getContext(), 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                contentPendingIntent = PendingIntent.getActivity(getContext(), 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            return contentPendingIntent;
                        }

                        @Nullable
                        @Override
                        public String getCurrentContentText(Player player) {
                            if (currentItem != null && currentItem.getFeed() != null) {
                                return currentItem.getFeed().getTitle();
                            }
                            return null;
                        }

                        @Nullable
                        @Override
                        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                            try {
                                // A repeat request for the same enclosure link returns the cached
                                // bitmap at once.
                                if (cachedIconUrl != null && cachedIconUrl.equals(currentItem.getEnclosureLink()))
                                    return cachedIcon;
                                if (cachedIcon != null) {
                                    cachedIcon.recycle();
                                    cachedIcon = null;
                                }
                                cachedIconUrl = currentItem.getEnclosureLink();
                                // The first source is a bitmap saved under the enclosure link by
                                // an earlier call, through the save step at the end of this
                                // method.
                                cachedIcon = ImageCacheUtil.loadBitmap(currentItem.getEnclosureLink());
                                if (cachedIcon != null) return cachedIcon;

                                if (currentItem.getEnclosureLink().startsWith("file://")) {
                                    File imageFile = new File(Uri.parse(currentItem.getEnclosureLink()).getPath());
                                    cachedIcon = ThumbnailUtils.createVideoThumbnail(imageFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                } else if (currentItem.getEnclosureLink().startsWith("content://")) {
                                    String[] proj = {MediaStore.Video.Media.DATA};
                                    Cursor cursor = getContext().getContentResolver().query(Uri.parse(currentItem.getEnclosureLink()), proj, null, null, null);
                                    String path;
                                    try {
                                        cursor.moveToFirst();
                                        path = cursor.getString(cursor.getColumnIndex(proj[0]));
                                    } finally {
                                        cursor.close();
                                    }

                                    cachedIcon = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                } else {
                                    // Remote items try, in order: the decoded thumbnail held under
                                    // its MD5 key, then the cached thumbnail file, then the feed
                                    // image, which is used only for http links on items with an
                                    // enclosure, and last the feed favicon.
                                    if (currentItem.getThumbnail() != null) {
                                        cachedIcon = appContext.imageCache.getCachedBitmap(currentItem.getThumbnailMD5());

                                        if (cachedIcon == null) {
                                            File coverFile = ImageCacheUtil.getCachedFile(Uri.parse(currentItem.getThumbnail()));
                                            if (coverFile != null) {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                cachedIcon = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
                                            }
                                        }
                                    }
                                    if (cachedIcon == null && currentItem.getFeed() != null && currentItem.getFeed().getImageLink() != null && currentItem.getFeed().getImageLink().startsWith("http") && currentItem.getEnclosureLink() != null) {
                                        File coverFile = ImageCacheUtil.getCachedFile(Uri.parse(currentItem.getFeed().getImageLink()));
                                        if (coverFile != null) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            cachedIcon = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
                                        }
                                    }
                                    if (cachedIcon == null) {
                                        File coverFile = ImageCacheUtil.getCachedFile(Uri.parse(currentItem.getFeed().getFavIconUrl()));
                                        if (coverFile != null) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            cachedIcon = BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
                                        }
                                    }
                                }

                                // Whatever was found is saved under the enclosure link, so the
                                // first lookup succeeds next time. The bitmap is returned right
                                // away, and the async callback is never used.
                                if (cachedIcon != null && !ImageCacheUtil.isCached(Uri.parse(currentItem.getEnclosureLink()))) {
                                    ImageCacheUtil.saveBitmap(cachedIcon, currentItem.getEnclosureLink());
                                }

                                return cachedIcon;
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            return null;
                        }
                    }
            , notificationListener);

            // The media session is tied to the player through the connector. Its token is handed
            // to the notification so the system media controls reach the same player.
            mediaSession = new MediaSessionCompat(getContext(), appContext.getPackageName());
            mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setPlayer(player.getPlayer());


            notificationManager.setPlayer(player.getPlayer());
            notificationManager.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationManager.setColorized(true);
            notificationManager.setMediaSessionToken(mediaSession.getSessionToken());

            // The second argument makes the player handle audio focus itself.
            player.getPlayer().setAudioAttributes(audioAttributes, true);
            // Zoom resizing together with crop scaling fills the player frame and crops the edges
            // of the video.
            player.getVideoPlayerView().getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            player.getPlayer().setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.addOnWindowListener(new VideoWindowListener() {
                @Override
                public void onCurrentIndex(int index, int windowCount) {
                }
            });
            player.getPlayer().addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // A video taller than it is wide switches the player view to vertical
                    // fullscreen.
                    if (height > width) {
                        videoPlayerView.setVerticalFullScreen(true);
                    } else {
                        videoPlayerView.setVerticalFullScreen(false);
                    }
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    VideoListener.super.onSurfaceSizeChanged(width, height);
                }

                @Override
                public void onRenderedFirstFrame() {
                    VideoListener.super.onRenderedFirstFrame();
                }
            });

            videoPlayerView.showFullscreenTempView(View.GONE);
            player.addOnWindowListener(new VideoWindowListener() {
                @Override
                public void onCurrentIndex(int index, int windowCount) {
                }
            });

            // The player event listener further down keeps playing, trackState and the audio track
            // list current.
            player.getPlayer().addListener(playerListener);
            player.getPlayer().retry();
            // Applies the orientation rules for the current auto-rotate setting. It records the
            // orientation so that onConfigurationChanged reacts only to real rotations.
            updateOrientation();
            lastOrientation = getActivity().getResources().getConfiguration().orientation;

            player.addVideoInfoListener(new VideoInfoListener() {

                @Override
                public void onPlayEnd() {
                    // At the end of playback the play button becomes a replay icon.
                    // onPlayPauseClick then calls play(), which restarts from the saved position.
                    playPauseButton.setImageResource(R.drawable.replay);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    appContext.playbackState = 3;
                }

                @Override
                public void onLoadingChanged() {
                }

                @Override
                public void onPlayStart(long position) {
                    // Once playback starts, a stored duration that is missing or differs from the
                    // player's duration is replaced in memory and then in the database.
                    if (currentItem.getEnclosureDuration() == null || currentItem.getEnclosureDuration() != player.getDuration()) {
                        currentItem.setEnclosureDuration((int) player.getDuration());
                        new UpdateDurationTask(currentItem).execute();
                    }
                }

                @Override
                public void isPlaying(boolean playing) {
                    if (playing && player.getPlayer().getPlaybackError() == null) {
                        playPauseButton.setImageResource(R.drawable.pause);
                        // appContext.playbackState is 1 while playing;
                        // other handlers set 2 on pause, 3 at the end, 0 for a new item and -1 on
                        // stop.
                        appContext.playbackState = 1;

                        // The screen is kept on only for video tracks. Audio items let the display
                        // sleep and keep the cover visible.
                        if (trackState == C.TRACK_TYPE_VIDEO) {
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            coverImage.setVisibility(View.GONE);
                        }
                    } else {
                        playPauseButton.setImageResource(R.drawable.play);
                        appContext.playbackState = 2;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // A pause keeps the position for the next play.
                        savePosition();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    // Errors from falling behind the live window are ignored
                    if (!isBehindLiveWindowError(e)) {
                        playPauseButton.setImageResource(R.drawable.play);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        if (videoPlayerView != null) {

                            Toast toast = Toast.makeText(appContext, getString(R.string.exo_play_error_hint), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(appContext, 20));
                            toast.show();

                            videoPlayerView.showErrorState(R.string.exo_play_error_hint);
                        }
                        // After a shown error, stop(true) saves the position and tears down the
                        // playback state.
                        stop(true);
                    }
                }
            });

            closeButton.setOnClickListener((v) -> onCloseClick(v));
            playPauseButton.setOnClickListener((v) -> onPlayPauseClick(v));
            // The three-dot control in the player opens the options sheet. PiP is greyed out there
            // under the same test that hides the PiP button.
            videoPlayerView.findViewById(R.id.exo_controls_dots).setOnClickListener((v) -> onOptionsClick(pipSystemFeature, v));
            // A header tap toggles the details panel. Expanding goes through updateHeader, which
            // also shows the ad.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandableLayout.isExpanded()) {
                        resetSheet();
                    } else {
                        updateHeader();
                    }
                }
            });

            // When the launch intent is not a media request, playItem(null) puts the sheet in its
            // empty state. It hides the frames and does not start playback.
            if (!appContext.bookmarkStore.handleIntent(getActivity().getIntent())) {
                playItem(null);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onPlayerBackPressed(View v) {
        // A back press in the player only does something while the sheet is expanded. It then
        // drops to the mini bar and disables the player view.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            videoPlayerView.setEnabled(false);
        }
    }

    private void onContentLayoutClick(View v) {
        expandSheet();
    }

    private void onMiniLayoutClick(View v) {
        expandSheet();
    }

    /**
     * Hides the sheet, stops playback with the position saved and forgets the item. The next
     * playItem then starts with no previous item.
     */
    private void onCloseClick(View v) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (player != null) {
            stop(true);
        }
        currentItem = null;
    }

    private void onPlayPauseClick(View v) {
        // An ended player is restarted through play(), which seeks to the saved position.
        // Otherwise the button toggles play and pause.
        if (player.isEnd()) {
            play();
        } else {
            player.setStartOrPause(!player.isPlaying());
        }
    }

    private void onOptionsClick(boolean pipSystemFeature, View v) {
        int theme = appContext.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
        final ThemedBottomSheetDialog dialog = new ThemedBottomSheetDialog(getActivity(), theme);
        MenuSheetView menuView = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (menuItem.getItemId() == R.id.menu_exo_media_player_timer) {
                    showTimerDialog();
                } else if (menuItem.getItemId() == R.id.menu_exo_media_player_speed) {
                    showSpeedDialog();
                } else if (menuItem.getItemId() == R.id.menu_exo_media_player_pip) {
                    startPictureInPicture();
                }

                return true;
            }
        }, appContext.themeManager.isDarkTheme());

        List<Integer> disabledItems = new ArrayList<Integer>();

        // PiP needs Android 8.0 and the device feature. Without them the menu entry is disabled
        // instead of removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !pipSystemFeature) {
            disabledItems.add(R.id.menu_exo_media_player_pip);
        }

        menuView.inflateMenu(
                R.menu.exo_media_player_option_menu,
                disabledItems);

        if (appContext.themeManager.isDarkTheme()) {
            menuView.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            menuView.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        dialog.setContentView(menuView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void resumeAd() {
        adManager.resume();
    }

    /**
     * Needs Android 8.0 or later. startPictureInPicture checks this before calling. A null ratio
     * enters PiP with the system's default shape. The player view is told so that it can adapt its
     * controls.
     */
    public final void enterPipMode(Rational aspectRatio) {
        if (aspectRatio != null) {
            final PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build();
            getActivity().enterPictureInPictureMode(params);
        } else {
            final PictureInPictureParams params = new PictureInPictureParams.Builder().build();
            getActivity().enterPictureInPictureMode(params);
        }
        videoPlayerView.setIsInPictureInPictureMode(true);
    }

    /**
     * Each run calls updateProgress, which posts this runnable again one second later.
     */
    public final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public Handler handler = new Handler();

    /**
     * Runs once per second. While the sheet is expanded or collapsed and something is playing, it
     * copies position, buffered position and duration to the time bar. While the details panel is
     * expanded, it also polls download progress without forcing a redraw.
     */
    public final void updateProgress() {
        try {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED || bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                if (timeBar != null && player != null && playing) {
                    timeBar.setPosition(player.getCurrentPosition());
                    // The buffered mark is moved only when it is ahead of the playhead.
                    if (player.getBufferedPosition() > player.getCurrentPosition()) {
                        timeBar.setBufferedPosition(player.getBufferedPosition());
                    }
                    timeBar.setDuration(player.getDuration());
                }
                if (expandableLayout != null) {
                    if (expandableLayout.isExpanded()) {
                        updateDownloadState(false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // The next tick is posted even after an error. The loop keeps going until onPause or
        // onDestroy removes the handler's callbacks.
        handler.postDelayed(updateProgressTask, 1000);
    }

    public final void startPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Hides the player controls before shrinking into the PiP window.
            videoPlayerView.getPlaybackControlView().setOutAnim();
            // With no player or no video format yet, as for audio, the default aspect ratio is
            // used.
            if(player==null || player.getPlayer() == null || player.getPlayer().getVideoFormat() == null) {
                enterPipMode(null);
                return;
            }
            Format format = player.getPlayer().getVideoFormat();
            if (format != null) {
                int videoWidth = format.width;
                int videoHeight = format.height;
                int unappliedRotationDegrees = format.rotationDegrees;

                int width = videoWidth;
                int height = videoHeight;
                // The stored size is swapped for quarter-turn rotations. For example, a 1920 x
                // 1080 frame with rotationDegrees 90 gives a 1080:1920 PiP window.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // The UI rotation is either 90 or 270.
                    width = videoHeight;
                    height = videoWidth;
                }
                enterPipMode(new Rational(width, height));
            } else {
                enterPipMode(null);
            }
        }
    }

    public final void updateSpeedButton() {
        // The label is the speed followed by "s" when silence skipping is on, or "x" when it is
        // off. For example, 1.5 with skipping gives "1.5s". Only the plain "1.0x" keeps the
        // neutral color; anything else uses the accent color.
        speedButton.setText(appContext.appPrefs.getPlaybackSpeed() + (appContext.appPrefs.isSkipSilence() ? "s" : "x"));
        if (appContext.appPrefs.getPlaybackSpeed() == 1.0f && !appContext.appPrefs.isSkipSilence()) {
            speedButton.setTextColor(getResources().getColor(R.color.media_mini_button_text));
        } else {
            speedButton.setTextColor(appContext.themeManager.getAccentColor());
        }
    }

    public final void updateHeader() {
        // The link button is shown only for links that start with "http".
        if (currentItem != null && currentItem.getLink() != null && currentItem.getLink().startsWith("http")) {
            linkButton.setVisibility(View.VISIBLE);
        } else {
            linkButton.setVisibility(View.GONE);
        }
        expandableLayout.expand();
        headerToggle.animate().rotation(180.0f).setDuration(200).start();
        headerTitle.setSingleLine(false);
        headerTitle.setMaxLines(5);
        headerLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        headerLayout.setMinimumHeight(DimensionUtils.dpToPx(appContext, 56));
        if (currentItem != null) {
            // The ad manager is created once and reused. The rectangle ad is shown in the details
            // banner only when an item is loaded.
            if (adManager == null) {
                adManager = new AdManager("ExoMediaPlayerFragment", appContext, 0);
                adManager.setListener(this);
            }
            adManager.resume();
            adManager.show(bannerContainer, AdManager.AdType.RECTANGLE);
        }
    }

    public final void updateTimerTint() {
        // The timer button uses the accent tint while a sleep timer is pending.
        if (isTimerActive()) {
            timerButton.setColorFilter(appContext.themeManager.getAccentColor());
        } else {
            timerButton.setColorFilter(getResources().getColor(R.color.media_mini_button_text));
        }
    }

    public final List<String> getChannelIconUrls(FeedItem item) {
        return appContext.getIconCandidates(item.getModule(), item.getFeed(), NavigationTypes.LaunchMode.Small);
    }

    /**
     * Builds cover candidates in order of preference: the cached copy of an http thumbnail, the
     * thumbnail itself, the feed image (only for items with an enclosure), the feed favicon, and
     * last a random cover chosen by title. The list is never empty, because the random cover is
     * always added.
     */
    public final List<String> getCoverUrls(FeedItem item) {
        List<String> coverUrls = new ArrayList<String>();
        if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
            Uri imageUri = appContext.imageCache.getCachedUri(item.getThumbnailMD5());
            if (imageUri != null)
                coverUrls.add(imageUri.toString());

            coverUrls.add(item.getThumbnail());
        }
        if (item.getFeed() != null && item.getFeed().getImageLink() != null && item.getFeed().getImageLink().startsWith("http") && item.getEnclosureLink() != null) {
            coverUrls.add(item.getFeed().getImageLink());
        }

        if (item.getFeed() != null && item.getFeed().getFavIcon() != null && item.getFeed().getFavIcon().startsWith("http")) {
            Uri imageUri = Uri.parse(item.getFeed().getFavIcon());
            if (imageUri != null)
                coverUrls.add(imageUri.toString());
        }

        coverUrls.add(appContext.getRandomCoverUrl(item.getTitle()));

        return coverUrls;
    }

    public boolean isTimerEndOfTrack() {
        return timerEndOfTrack;
    }

    public boolean isTimerActive() {
        return timerActive;
    }

    /**
     * Returns null when no timer is set. End-of-track mode shows the time left in the track, for
     * example 600000 - 150000 = 450000 ms. That mode also returns null until the player has been
     * ready once.
     */
    public String getTimerText() {
        if (isTimerActive()) {
            if (timerEndOfTrack) {
                if (player == null || !playbackReady) {
                    return null;
                }

                final long duration = player.getDuration();
                final long position = player.getCurrentPosition();
                final long remaining = duration - position;
                return DateFormatter.formatDuration(remaining);
            } else {
                final Date now = new Date();
                // A timed timer shows the gap between now and timerEndTime.
                return DateUtil.formatRemaining(now, timerEndTime);
            }
        } else return null;
    }

    /**
     * Collapses the details panel if it is open, then slides the frame up by its own height while
     * fading it out.
     */
    public final void hideDetails() {
        if (expandableLayout.isExpanded()) {
            resetSheet();
        }

        expandableFrame.clearAnimation();
        // The slide-out starts only from the resting position, so repeated upward scrolls do not
        // restart the animation.
        if (expandableFrame.getTranslationY() == 0) {
            expandableFrame.animate().translationY(-expandableFrame.getHeight()).alpha(0);
        }
    }

    public boolean hasItem() {
        return currentItem != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Reverses updateHeader: it collapses the panel, rotates the toggle back, and limits the title
     * to one line in a 56 dp header.
     */
    public final void resetSheet() {
        expandableLayout.collapse();
        headerToggle.animate().rotation(0.0f).setDuration(200).start();
        headerTitle.setSingleLine(true);
        headerTitle.setMaxLines(1);
        headerLayout.getLayoutParams().height = DimensionUtils.dpToPx(appContext, 56);
        headerLayout.requestLayout();
    }

    /**
     * Runs during each playItem. It saves the old item's position, reloads the new item, its feed
     * and its module from the database, and marks the item read. The item references are taken
     * before setItem runs, so the old item's position is not lost.
     */
    public class UpdateItemTask extends BackgroundTask<Void, Void, Void> {
        public boolean feedsLoaded = false, itemUpdated = false;
        public FeedItem currentItem;
        public FeedItem newItem;
        public Long position;

        public UpdateItemTask(FeedItem currentItem, FeedItem newItem, Long position) {
            this.currentItem = currentItem;
            this.newItem = newItem;
            this.position = position;
        }

        //Before the background task do stuff here
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        //Background task, do the load data here
        @Override
        public Void doInBackground(Void... params) {
            try {
                // Items with a negative or missing id, such as local files, have no database row,
                // so their position is not saved.
                if (currentItem != null && currentItem.getFeedItemId() != null && (currentItem.getFeedItemId() >= 0)) {
                    if (position != null) {
                        currentItem.setEnclosureCurrentPosition(position.intValue());
                        appContext.dbManager.updateEnclosurePosition(currentItem.getFeedItemId(), position.intValue());
                    }
                }

                if (newItem != null && newItem.getFeedItemId() != null && (newItem.getFeedItemId() >= 0)) {
                    FeedItem storedItem = appContext.dbManager.getFeedItem(newItem.getFeedItemId());
                    // The stored row replaces the in-memory copy's fields, and the description is
                    // copied over explicitly for updateDetails.
                    newItem.setDescription(storedItem.getDescription());
                    newItem.applyChange(storedItem);
                    itemUpdated = true;
                }

                if (newItem != null && newItem.getFeed() != null && (newItem.getFeed().getFeedId() >= 0)) {
                    // When the feed cache knows the feed, a fresh copy of it is read. Otherwise
                    // every feed is loaded and the cache is rebuilt.
                    if (appContext.downloadManager.feedMap != null && appContext.downloadManager.feedMap.get(newItem.getFeed().getFeedId()) != null) {
                        Feed storedFeed = appContext.dbManager.getFeed(newItem.getFeed().getFeedId());
                        newItem.setFeed(storedFeed);
                    } else {
                        feedsLoaded = true;
                        List<Feed> feeds = appContext.dbManager.getFeeds();
                        appContext.downloadManager.feedList = feeds;
                        Hashtable<Long, Feed> result = new Hashtable<Long, Feed>();

                        // The rebuild refills feedList, feedMap and moduleFeedMap together. A feed
                        // is linked to the first metadata module feed whose Guid matches its own.
                        if (appContext.downloadManager.moduleFeedMap == null) {
                            appContext.downloadManager.moduleFeedMap = new Hashtable<Long, MetadataModuleFeed>();
                        } else {
                            appContext.downloadManager.moduleFeedMap.clear();
                        }
                        if (feeds != null) {
                            for (Feed feed : feeds) {
                                result.put(feed.getFeedId(), feed);

                                for (MetadataModuleFeed mf : appContext.metadata.MetadataModuleFeeds) {
                                    if (mf.Guid.equals(feed.getGuid())) {
                                        appContext.downloadManager.moduleFeedMap.put(feed.getFeedId(), mf);
                                        break;
                                    }
                                }
                            }
                        } else {
                            result.clear();
                        }

                        appContext.downloadManager.feedMap = result;

                        Feed loadedFeed = appContext.downloadManager.feedMap.get(newItem.getFeed().getFeedId());
                        newItem.setFeed(loadedFeed);
                    }
                }

                // The module is loaded only for a non-negative module id on the feed.
                if (newItem != null && newItem.getFeed() != null && (newItem.getFeed().getModuleId() >= 0)) {
                    Module module = appContext.dbManager.getModule(newItem.getFeed().getModuleId());
                    newItem.setModule(module);
                }

                // Marks the item read in memory and in the database if it was unread, and records
                // a history entry.
                if (newItem != null && newItem.getFeedItemId() != null && (newItem.getFeedItemId() >= 0)) {
                    if (!newItem.getIsRead()) {
                        newItem.setIsRead(true);
                        appContext.dbManager.setIsRead(newItem, newItem.getIsRead());
                    }
                    appContext.dbManager.addToHistory(ExoMediaPlayerFragment.this.currentItem.getFeedItemId());
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The views may be gone by the time this runs, so a detached fragment skips the UI
            // refresh.
            if (!isAdded()) return;

            // Refreshes the cover, channel and description with the reloaded data, then expands
            // the details panel.
            updateDetails(true, true);
            updateHeader();

            appContext.syncManager.trackScreen("MediaPlayerView");
        }
    }

    public class UpdateDurationTask extends BackgroundTask<Void, Void, Void> {
        public FeedItem item;

        public UpdateDurationTask(FeedItem currentItem) {
            this.item = currentItem;
        }

        //Before the background task do stuff here
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        //Background task, do the load data here
        @Override
        public Void doInBackground(Void... params) {
            try {
                // Writes the duration that onPlayStart has just stored on the item.
                if (item != null)
                    appContext.dbManager.updateEnclosureDuration(item.getFeedItemId(), item.getEnclosureDuration());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }

    /**
     * Shows the play frame, details and time bar only when an item is loaded, and always hides the
     * header toggle.
     */
    public void updateVisibility() {
        try {
            headerToggle.setVisibility(View.GONE);
            if (currentItem == null) {
                playFrame.setVisibility(View.GONE);
                expandableFrame.setVisibility(View.GONE);
                timeBar.setVisibility(View.GONE);
            } else {
                playFrame.setVisibility(View.VISIBLE);
                expandableFrame.setVisibility(View.VISIBLE);
                timeBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public class SetStarTask extends BackgroundTask<Void, Void, Void> {

        public long feedItemId;
        public boolean isStar;

        public SetStarTask(long feedItemId, boolean isStar) {
            this.feedItemId = feedItemId;
            this.isStar = isStar;
        }

        //Before the background task do stuff here
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        //Background task, do the load data here
        @Override
        public Void doInBackground(Void... params) {
            try {
                appContext.dbManager.setIsStar(this.feedItemId, this.isStar);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }

    /**
     * Does nothing without a session or a remote client. Otherwise the cast device loads the
     * current item from the given position, and starts it when autoPlay is true.
     */
    public void loadRemoteMedia(CastSession session, int position, boolean autoPlay) {
        if (session == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(autoPlay)
                .setCurrentTime(position)
                .build());
    }

    /**
     * Only a collapsed sheet is expanded. The player view is enabled in every case.
     */
    public final void expandSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        videoPlayerView.setEnabled(true);
    }

    /**
     * Takes five minutes off the timer, but only while more than five whole minutes remain. For
     * example, 330 seconds left gives 330 / 60 = 5, so the end time stays the same and the
     * runnable is only posted again.
     */
    public void decreaseTimer() {
        final Date now = new Date();
        long minutes = DateUtil.secondsBetween(now, timerEndTime) / 60;

        if (minutes > 5) {
            timerEndTime = DateUtil.addMinutes(timerEndTime, -5);
        }

        // Posts the runnable again so it fires at the new end time.
        final long timerMs = (DateUtil.millisBetween(new Date(), timerEndTime));
        mainHandler.removeCallbacks(timerRunnable);
        mainHandler.postDelayed(timerRunnable, timerMs);

        timerActive = true;
    }

    /**
     * Builds a local item for a picked URI and plays it through playItem.
     */
    public void playUri(Uri uri) {
        if (uri != null) {
            try {
                String displayName = null;
                // The display name comes from the provider's OpenableColumns. When no name is
                // available, the last segment of the URI path is used.
                Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

                if (cursor != null) {
                    try {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        cursor.moveToFirst();

                        displayName = cursor.getString(nameIndex);
                        cursor.getLong(sizeIndex);
                    } finally {
                        cursor.close();
                    }
                }

                if (displayName == null) {
                    displayName = uri.getLastPathSegment();
                }

                FeedItem item = new FeedItem();
                item.setEnclosureLink(uri.toString());
                item.setTitle(displayName);
                // The type "audio" makes updateDetails load a cover for the item.
                item.setEnclosureType("audio");

                final Feed feed = new Feed();
                // The feed id -1 marks the item as local, so the feed cache swap, channel row and
                // database writes are skipped for it.
                feed.setFeedId(-1L);
                item.setFeed(feed);
                playItem(item);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * The ad manager is created on first use in updateHeader and is paused and resumed with
     * fullscreen changes and the fragment lifecycle.
     */
    public AdManager adManager;
    public ViewGroup bannerContainer;
    /**
     * Fires when the sleep timer runs out. It clears the active flag, pauses playback and resets
     * the timer tint.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mainHandler.removeCallbacks(timerRunnable);
                timerActive = false;
                pause();
                updateTimerTint();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    // videoPlayer
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        // Keeps fragment state in step with the player. It handles the keep-screen-on flag,
        // vertical fullscreen, the playing flag, the audio track list, the ready flag, and saving
        // the position at the end.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The screen is released as soon as playback is not meant to run. onTracksChanged and
            // isPlaying set the flag again for video.
            if (!playWhenReady && getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Pass the play w/h info into videoPlayerView
            if (playbackState == Player.STATE_READY && player.getPlayer() != null) {
                Format format = player.getPlayer().getVideoFormat();
                if (format != null) {
                    int videoWidth = format.width;
                    int videoHeight = format.height;
                    int unappliedRotationDegrees = format.rotationDegrees;

                    int width = videoWidth;
                    int height = videoHeight;
                    if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                        // The UI rotation is either 90 or 270.
                        width = videoHeight;
                        height = videoWidth;
                    }

                    // A portrait-shaped frame, such as 1080 x 1920, or a landscape frame rotated
                    // by 90 degrees, turns on vertical fullscreen.
                    if (height > width) {
                        videoPlayerView.setVerticalFullScreen(true);
                    } else {
                        videoPlayerView.setVerticalFullScreen(false);
                    }
                } else {
                    videoPlayerView.setVerticalFullScreen(false);
                }
            }

            // Buffering while play is requested still counts as playing, so the progress loop and
            // getTimerText keep running through stalls.
            playing = playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING);
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // The audio list is rebuilt each time playback becomes ready. Each track group
                // contributes its first format if that format is audio and has both an id and a
                // language.
                if (audioTracks == null) {
                    audioTracks = new ArrayList<>();
                } else {
                    audioTracks.clear();
                }

                for (int i = 0; i < player.getPlayer().getCurrentTrackGroups().length; i++) {
                    final String mimeType = player.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
                    final String language = player.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).language;
                    final String id = player.getPlayer().getCurrentTrackGroups().get(i).getFormat(0).id;
                    System.out.println(player.getPlayer().getCurrentTrackGroups().get(i).getFormat(0));
                    if (mimeType.contains("audio") && id != null && language != null) {
                        audioTracks.add(new Pair<>(language, mimeType));
                    }
                }

                // The audio button appears only when there is more than one track to choose from.
                // stop() hides it again.
                if (audioTracks != null && audioTracks.size() > 1) {
                    audioButton.setVisibility(View.VISIBLE);
                }
            }

            if (playbackState == Player.STATE_READY) {
                playbackReady = true;

                if (resumePending) {
                    resumePending = false;
                }
            }

            // Reaching the end saves the final position. startPlayer later treats a position that
            // close to the end as a restart.
            if (playWhenReady && playbackState == Player.STATE_ENDED) {
                savePosition();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException e) {
            try {
                // Errors from falling behind a live window are ignored. Any other error is logged,
                // marks the track type unknown, shows a toast and the error state, and saves the
                // position.
                if (!isBehindLiveWindowError(e)) {
                    ErrorLogger.log(e);

                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    trackState = C.TRACK_TYPE_UNKNOWN;
                    if (videoPlayerView != null) {

                        Toast toast = Toast.makeText(appContext, getString(R.string.exo_play_error_hint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(appContext, 20));
                        toast.show();

                        videoPlayerView.showErrorState(R.string.exo_play_error_hint);
                    }

                    savePosition();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        // Checks each renderer's slot for a video renderer with a selected track. The first such
        // slot is enough to mark the content as video.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
            trackState = C.TRACK_TYPE_UNKNOWN;
            for (int i = 0; i < trackSelectionArray.length; ++i) {
                if (player != null && player.getPlayer() != null && player.getPlayer().getRendererType(i) == C.TRACK_TYPE_VIDEO && trackSelectionArray.get(i) != null) {
                    trackState = C.TRACK_TYPE_VIDEO;
                    break;
                }
            }

            // Video keeps the screen on and hides the cover image. Other content shows the cover
            // and lets the screen sleep.
            if (trackState == C.TRACK_TYPE_VIDEO) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                coverImage.setVisibility(View.GONE);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                coverImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns true only for source errors that have a BehindLiveWindowException somewhere in their
     * cause chain. It walks through the causes until the chain ends.
     */
    public static boolean isBehindLiveWindowError(@NonNull ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Writes one position to the database off the main thread. savePosition lets only one such
     * task run at a time through the savePositionTask field, which is cleared here when the task
     * completes or is cancelled.
     */
    public class SavePositionTask extends BackgroundTask<Void, Void, Void> {
        public int position;
        public long feedItemId;

        public SavePositionTask(long feedItemId, int position) {
            this.position = position;
            this.feedItemId = feedItemId;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            savePositionTask = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The task keeps its own item id: closing clears currentItem while the write is pending.
                if (feedItemId >= 0) {
                    appContext.dbManager.updateEnclosurePosition(this.feedItemId, position);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);

            savePositionTask = null;
        }
    }

    public void playItem(FeedItem item) {
        try {
            // If the same item is asked for again, with the same id and media URL, the current
            // object is reused, so its in-memory position and state carry over.
            if (item != null && currentItem != null &&
                    currentItem.getFeedItemId() != null && item.getFeedItemId() != null &&
                    item.getFeedItemId().equals(currentItem.getFeedItemId()) &&
                    item.getMediaUrl() != null && currentItem.getMediaUrl() != null &&
                    item.getMediaUrl().equals(currentItem.getMediaUrl())
            ) {
                item = currentItem;
            }

            // The position is read before setItem stops the player. The old item gets the position
            // in memory here, and on disk through UpdateItemTask.
            Long position = null;
            if (player != null && player.getPlayer() != null) {
                position = player.getPlayer().getCurrentPosition();
                if (currentItem != null && position != null) {
                    currentItem.setEnclosureCurrentPosition(position.intValue());
                }
            }

            // The task captures the old item and its position before setItem replaces currentItem,
            // so the save below targets the old row.
            final BackgroundTask<Void, Void, Void> updateTask = new UpdateItemTask(currentItem, item, position);
            setItem(item);

            // A null item only clears the sheet and does not start playback.
            if (item != null) {
                play();
            }

            updateTask.execute();

            ((MainActivity) getActivity()).onMediaItemChanged();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Both entry points turn a media-store entry into a file path and hand it to playFile with its
     * title.
     */
    public void playMediaStoreItem(MediaStoreItem item) {
        if (item != null) {
            try {
                final File file = new File(item.filePath);
                playFile(file, item.title);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onMediaItemSelected(MediaStoreItem item) {
        if (item != null) {
            try {
                final File file = new File(item.filePath);
                playFile(file, item.title);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    public void playFile(File itemFile, String title) {
        try {
            if (itemFile.exists()) {
                final String mediaPath = "file://" + itemFile.getPath();

                FeedItem item = new FeedItem();
                item.setEnclosureLink(mediaPath);
                if (title == null)
                    item.setTitle(itemFile.getName());
                else
                    item.setTitle(title);
                // The MIME type is guessed from the path, and the file's modification time serves
                // as the publish date.
                item.setEnclosureType(MimeTypeHelper.getMimeType(mediaPath));
                item.setPubDate(new Date(itemFile.lastModified()));

                final Feed feed = new Feed();
                // The feed id -1 marks the item as local, the same as in playUri.
                feed.setFeedId(-1L);
                item.setFeed(feed);
                playItem(item);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void showAudioTrackDialog() {
        try {
            List<String> tracks = new ArrayList<>();
            for (Pair<String, String> audioTrack : audioTracks) {
                // Each label is the locale's display name for the track language, or the raw
                // language code when no locale is found, followed by the MIME type in parentheses.
                final Locale locale = LocaleHelper.getLocale(appContext, audioTrack.first);
                String label;
                if (locale != null) {
                    label = locale.getDisplayName();
                } else {
                    label = audioTrack.first;
                }

                if (!TextUtils.isEmpty(audioTrack.second)) {
                    label += " (" + audioTrack.second + ")";
                }
                tracks.add(label);
            }

            final String[] tracksArr = new String[tracks.size()];
            tracks.toArray(tracksArr);

            final ListDialog.ListDialogBuilder builder = new ListDialog.ListDialogBuilder(getActivity());
            builder.setItems(tracksArr);
            builder.setTitle(appContext.getResources().getString(R.string.audio));
            builder.setItemListener(new ListDialog.ListDialogItemListener() {
                @Override
                public void onItemSelected(ListDialog dialog, View itemView, int position, CharSequence title) {
                    try {
                        // The selected row's index picks the matching language from audioTracks
                        // and sets it as the preferred audio language on the track selector.
                        player.getTrackSelector().setParameters(player.getTrackSelector().getParameters().buildUpon().setPreferredAudioLanguage(audioTracks.get(position).first).build());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Puts an item into the sheet, or clears the sheet for null. It sets visibility, stops current
     * playback, loads the new URI and app-wide playing fields, then fills in titles, dates and
     * details. It does not start playback; playItem calls play() after this.
     */
    public void setItem(FeedItem item) {
        try {
            if (item != null) {
                // Swaps in the shared Feed from feedMap when it holds it. Local items carry feed id
                // -1 and keep their placeholder feed.
                if (appContext.downloadManager.feedMap != null && item.getFeed() != null && item.getFeed().getFeedId() >= 0 && appContext.downloadManager.feedMap.get(item.getFeed().getFeedId()) != null) {
                    item.setFeed(appContext.downloadManager.feedMap.get(item.getFeed().getFeedId()));
                }
                headerToggle.setVisibility(View.GONE);
            }

            if (item == null) {
                playFrame.setVisibility(View.GONE);
                expandableFrame.setVisibility(View.GONE);
                timeBar.setVisibility(View.GONE);
            } else {
                playFrame.setVisibility(View.VISIBLE);
                expandableFrame.setVisibility(View.VISIBLE);
                timeBar.setVisibility(View.VISIBLE);
            }

            // The screen is released first. The player listeners set the flag again once video
            // tracks are playing.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Liking and downloading need a database id, so local items hide both.
            if (item == null || item.getFeedItemId() == null) {
                likeWrap.setVisibility(View.GONE);
                downloadWrap.setVisibility(View.GONE);
            } else {
                likeWrap.setVisibility(View.VISIBLE);
                downloadWrap.setVisibility(View.VISIBLE);
            }

            // Sharing is offered only for stored items with an http page link, and only when the
            // metadata settings allow sharing.
            if (
                    item == null || item.getFeedItemId() == null ||
                            !appContext.metadata.MetadataSetting.IsAllowShare ||
                            TextUtils.isEmpty(item.getLink()) || !item.getLink().startsWith("http")
            ) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }

            if (!appContext.metadata.MetadataSetting.IsAllowPodcastDownload) {
                downloadWrap.setVisibility(View.GONE);
            }

            // stop(false) does not save a position and sets skipCollapsed back to true. Clearing
            // skipCollapsed afterwards lets a loaded item collapse to the mini bar.
            stop(false);

            if (item != null) {
                bottomSheet.setSkipCollapsed(false);

                player.setPlayUri(item.getMediaUrl());

                // These app-wide fields carry the feed id and feed item id of the loaded item.
                // stop() resets playingItemId.
                appContext.playingFeedId = item.getFeed().getFeedId();
                appContext.playingItemId = item.getFeedItemId();
                appContext.playbackState = 0;
            }

            if (currentItem != null && currentItem.getFeed() != null && item.getFeed() != null && currentItem.getFeed().getFeedId() != item.getFeed().getFeedId()) {
                appContext.playingFeedId = item.getFeed().getFeedId();
            }
            currentItem = item;

            if (item != null) {
                // Resets the item's download fields, then redraws the star, speed, timer and
                // download controls for the new item.
                item.DownloadState = -2;
                item.PercentDownloaded = 0;
                updateStarButton();
                updateSpeedButton();
                updateTimerTint();
                updateDownloadState(true);

                miniTitle.setText(item.getTitle());
                videoPlayerView.setTitle(item.getTitle());
                headerTitle.setText(item.getTitle());

                // The description is cleared here and filled in by updateDetails when
                // UpdateItemTask finishes.
                expandableContent.setText(null);

                if (item.getPubDate() != null) {
                    // Shows the publish date as relative time in whole minutes, for example "5
                    // minutes ago".
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                    pubDate.setText(timeAgo);
                    pubDate.setVisibility(View.VISIBLE);
                } else {
                    pubDate.setVisibility(View.GONE);
                }

                showDetails();

                // Local items, with no feed or feed id -1, hide the channel row, since it opens a
                // module.
                if (item.getFeed() == null || item.getFeed().getFeedId() == -1) {
                    channelLayout.setVisibility(View.GONE);
                    channelLayoutBorder.setVisibility(View.GONE);
                } else {
                    channelLayout.setVisibility(View.VISIBLE);
                    channelLayoutBorder.setVisibility(View.VISIBLE);
                }

                scrollView.fullScroll(ScrollView.FOCUS_UP);

                // The posted check runs after the current layout pass. If the sheet is expanded by
                // then, the status bar is set to black.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    coverImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
                                setStatusBarColor(getResources().getColor(R.color.black));
                        }
                    }, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void showSpeedDialog() {
        SpeedDialogFragment dialog = SpeedDialogFragment.newInstance();
        dialog.show(getActivity().getSupportFragmentManager(), "exoVideoPlayerSpeedFragment");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateSpeedButton();
                updateTimerTint();

                // When the player is in fullscreen, the system bars are hidden again after the
                // dialog closes.
                if (player.getVideoPlayerView().getExoFullscreen().isChecked()) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // hide status bar
                }
            }
        });
    }

    public final void showTimerDialog() {
        TimerDialogFragment dialog = TimerDialogFragment.newInstance();
        dialog.show(getActivity().getSupportFragmentManager(), "exoMediaPlayerTimerFragment");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateTimerTint();
            }
        });
    }

    public void pause() {
        if (player != null && player.getPlayer() != null) {
            player.getPlayer().setPlayWhenReady(false);
        }
    }

    public void play() {
        startPlayer(false);
    }

    /**
     * Starts playback of currentItem and seeks to its saved position. seekToResume is not read.
     * Nothing happens when no item is loaded.
     */
    public void startPlayer(boolean seekToResume) {
        if (currentItem == null) return;
        // start head set receiver here
        if (headsetReceiver == null) {
            headsetReceiver = new CommonReceiver();
        }
        // Listens for wired headset plugs and Bluetooth connection and adapter state changes while
        // playing. stop() unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        appContext.registerReceiver(headsetReceiver, intentFilter);

        player.startPlayer();
        // The player is attached to the notification again, because stop() detaches it.
        notificationManager.setPlayer(player.getPlayer());
        if (currentItem.getEnclosureCurrentPosition() != null) {
            // Positions and durations are stored in milliseconds taken from the player. A saved
            // position within 20 ms of the end restarts from 0, so a finished item replays instead
            // of ending at once. For example, duration 60000 and saved 59990 give 60010 > 60000,
            // so playback seeks to 0. A position saved before the length was known is kept.
            if (currentItem.getEnclosureDuration() != null && (currentItem.getEnclosureCurrentPosition() + 20) > currentItem.getEnclosureDuration()) {
                player.seekTo(0);
            } else {
                player.seekTo(currentItem.getEnclosureCurrentPosition());
            }
        } else {
            player.seekTo(0);
        }

        // Speed and silence skipping from the preferences are applied on each start.
        applyPlaybackParams();
    }

    /**
     * Moves the end time five minutes later and posts the runnable again. For example, 3 minutes
     * left becomes 8. The timer is marked active.
     */
    public void extendTimer() {
        timerEndTime = DateUtil.addMinutes(timerEndTime, 5);

        final long timerMs = (DateUtil.millisBetween(new Date(), timerEndTime));
        mainHandler.removeCallbacks(timerRunnable);
        mainHandler.postDelayed(timerRunnable, timerMs);

        timerActive = true;
    }

    /**
     * Receives the service-to-UI broadcast for as long as the fragment is resumed. On Android 13
     * and later it is registered as not exported, so only this app can send it.
     */
    public final void registerMediaReceiver() {
        mediaReceiver = new MediaControlReceiver(this);
        IntentFilter filter = new IntentFilter(appContext.service2UiAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mediaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mediaReceiver, filter);
        }
    }

    /**
     * Saves the current position for stored items when it differs from the one in memory. The
     * in-memory value is updated every time, but a database write starts only when no earlier
     * write is pending. While one is pending, only the in-memory value changes.
     */
    public final void savePosition() {
        try {
            if (player != null && player.getPlayer() != null) {
                if (currentItem != null && currentItem.getFeedItemId() != null && currentItem.getFeedItemId() >= 0 && (currentItem.getEnclosureCurrentPosition() == null || currentItem.getEnclosureCurrentPosition() != player.getCurrentPosition())) {
                    // Positions are milliseconds cast to int. An int holds about 24.8 days of
                    // milliseconds.
                    currentItem.setEnclosureCurrentPosition((int) player.getCurrentPosition());

                    if (savePositionTask == null) {
                        savePositionTask = new SavePositionTask(currentItem.getFeedItemId(), (int) player.getCurrentPosition());
                        savePositionTask.execute();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public SavePositionTask savePositionTask;

    @Override
    public void onMediaIntent(Intent intent) {

    }

    /**
     * Fades the details panel together with the sheet, from 0 when collapsed to 1 when expanded.
     */
    public void setDetailsAlpha(float slideOffset) {
        expandableFrame.setAlpha(slideOffset);
    }

    public void setStatusBarColor(int color) {
        try {
            getActivity().getWindow().setStatusBarColor(color);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Builds the cast listener, which is added in onResume and removed in onPause. A started or
     * resumed session casts the current item from 0 with autoplay. Failures and endings do
     * nothing.
     */
    public final void createSessionListener() {
        sessionListener = new SessionManagerListener<CastSession>() {
            public final void handleSessionStarted(CastSession session) {
                try {
                    castSession = session;
                    if(currentItem != null) {
                        loadRemoteMedia(castSession, 0, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            public final void handleSessionFailed() {
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                handleSessionStarted(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                handleSessionFailed();
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                handleSessionFailed();
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                handleSessionStarted(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                handleSessionFailed();
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }
        };
    }

    /**
     * Cancels any running slide and brings the details frame back to rest at full opacity.
     */
    public void showDetails() {
        expandableFrame.clearAnimation();
        expandableFrame.animate().translationY(0).alpha(1);
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes that keep the same orientation go straight to super, so the player layout is
        // reworked only on a real rotation.
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
        } else {
            super.onConfigurationChanged(newConfig);
            return;
        }

        // Only an expanded sheet with something playing adapts the player to the new orientation.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && playing) {
            if (player != null && player.getPlayer() != null && player.getPlayer().getVideoFormat() != null) {
                Format format = player.getPlayer().getVideoFormat();
                if (format != null) {
                    int videoWidth = format.width;
                    int videoHeight = format.height;
                    int unappliedRotationDegrees = format.rotationDegrees;

                    int width = videoWidth;
                    int height = videoHeight;
                    if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                        // The UI rotation is either 90 or 270.
                        width = videoHeight;
                        height = videoWidth;
                    }

                    // A landscape-shaped video goes fullscreen when the device turns to landscape.
                    // A portrait-shaped video goes fullscreen when it turns to portrait.
                    if (width >= height) {
                        videoPlayerView.doOnConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
                    } else {
                        videoPlayerView.doOnConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                    }
                }
            }
            updateOrientation();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.exo_media_activity_video_player, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The position is saved only if something is playing. Either way playback stops, which
        // unregisters the headset receiver and detaches the notification, and the players are
        // released; the progress loop that stop() posts again is removed.
        if (player != null) {
            stop(isPlaying());
            handler.removeCallbacksAndMessages(null);
            player.releasePlayers();
        }
        // Releasing the session ends the media controls tied to its token. The download listener
        // is removed from the shared manager, which outlives this fragment.
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (downloadListener != null) {
            ExoDownLoadManger.getSingle().getDownloadManager().removeListener(downloadListener);
        }
        currentItem = null;
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    /**
     * Every load error is logged. The library sets wasCanceled when the load is abandoned because
     * of this error, and only then does the player show an error, a toast and save the position.
     */
    @Override
    public void onLoadError(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
        try {
            ErrorLogger.log(e);
            if (wasCanceled) {
                player.setLoadError(true);
                if (videoPlayerView != null) {
                    // Unrecognized or unparsable media gets the media-error message. Any other
                    // failure gets the general playback hint.
                    if (e instanceof UnrecognizedInputFormatException || e instanceof ParserException) {
                        Toast toast = Toast.makeText(appContext, getString(R.string.media_error), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(appContext, 20));
                        toast.show();

                        videoPlayerView.showErrorState(R.string.media_error);
                    } else {
                        Toast toast = Toast.makeText(appContext, getString(R.string.exo_play_error_hint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(appContext, 20));
                        toast.show();

                        videoPlayerView.showErrorState(R.string.exo_play_error_hint);
                    }
                }

                savePosition();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * A new load clears the load-error mark set by onLoadError.
     */
    @Override
    public void onLoadStarted(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        player.setLoadError(false);
    }

    public void onMediaPeriodCreated(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId) {

    }

    public void onMediaPeriodReleased(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId) {

    }

    /**
     * Undoes onResume. It stops the progress loop, unregisters the media receiver and cast
     * listener, releases the screen and pauses the ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacksAndMessages(null);
        unregisterMediaReceiver();
        if (sessionManager != null) {
            if (sessionListener != null) {
                sessionManager.removeSessionManagerListener(sessionListener);
            }
            castSession = null;
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (adManager != null) {
            adManager.pause();
        }
    }

    /**
     * Entering PiP switches the player to fullscreen if it is not already, by clicking its
     * fullscreen toggle.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        videoPlayerView.setIsInPictureInPictureMode(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            if (!videoPlayerView.getExoFullscreen().isChecked()) {
                videoPlayerView.getExoFullscreen().performClick();
            }
        }
    }

    public void onReadingStarted(int windowIndex, @androidx.annotation.Nullable MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onResume() {
        super.onResume();

        registerMediaReceiver();

        try {
            if (sessionManager != null) {
                // Picks up a cast session that may have started while the fragment was paused,
                // then listens for later session changes.
                this.castSession = sessionManager.getCurrentCastSession();
                if (sessionListener != null)
                    sessionManager.addSessionManagerListener(sessionListener);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // Keeps the screen on again for video that was still playing.
        if (trackState == C.TRACK_TYPE_VIDEO && playing) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        videoPlayerView.getPlaybackControlView().setOutAnim();

        if (adManager != null && expandableLayout.isExpanded()) {
            getActivity().runOnUiThread(() -> resumeAd());
        }
        // Starts the one-second progress loop, which onPause removes.
        handler.postDelayed(updateProgressTask, 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    /**
     * Scrolling the details upward hides them, and scrolling downward shows them again.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            hideDetails();
        } else if (scrollState == ScrollState.DOWN) {
            showDetails();
        }
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hands Fresco the candidates in order. It shows the first one that can be loaded, reusing the
     * old controller. A null or fully unparsable list shows a black pixel from assets instead.
     */
    public final void loadCover(List<String> coverUrls) {
        if (coverUrls != null) {
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            for (String url : coverUrls) {
                try {
                    final ImageRequest req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .build();
                    requests.add(req);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            if (requests.size() > 0) {
                DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests.toArray(new ImageRequest[requests.size()]), false)
                        .setAutoPlayAnimations(false)
                        .setOldController(coverImage.getController())
                        .build();
                coverImage.setController(controller);
            } else {
                final ImageRequest requestPixel = ImageRequestBuilder.newBuilderWithSource(Uri.parse("asset:///html/pixel_black.webp"))
                        .setProgressiveRenderingEnabled(false)
                        .setLocalThumbnailPreviewsEnabled(false)
                        .build();

                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(requestPixel)
                        .setAutoPlayAnimations(false)
                        .setOldController(coverImage.getController())
                        .build();
                coverImage.setController(controller);
            }
        } else {
            final ImageRequest requestPixel = ImageRequestBuilder.newBuilderWithSource(Uri.parse("asset:///html/pixel_black.webp"))
                    .setProgressiveRenderingEnabled(false)
                    .setLocalThumbnailPreviewsEnabled(false)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(requestPixel)
                    .setAutoPlayAnimations(false)
                    .setOldController(coverImage.getController())
                    .build();
            coverImage.setController(controller);
        }
    }

    /**
     * Channel icons are decoded at no more than 120 x 120 px.
     */
    public ResizeOptions resizeOptions = new ResizeOptions(120, 120);

    /**
     * Loads the first available channel icon. An empty request list makes the icon invisible while
     * keeping its space. A null list leaves the icon as it is.
     */
    public final void loadChannelIcon(List<String> coverUrls) {
        if (coverUrls != null) {

            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            for (String url : coverUrls) {
                try {
                    final ImageRequest req = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setResizeOptions(resizeOptions)
                            .build();
                    requests.add(req);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            if (requests.size() > 0) {
                DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests.toArray(new ImageRequest[requests.size()]), false)
                        .setAutoPlayAnimations(false)
                        .setOldController(channelIcon.getController())
                        .build();
                channelIcon.setController(controller);
                channelIcon.setVisibility(View.VISIBLE);
            } else {
                channelIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts the runnable after the given number of minutes, for example 30 minutes gives 1,800,000
     * ms. End-of-track mode also posts it but leaves timerEndTime null, so getTimerText counts
     * down the track instead.
     */
    public void startTimer(int minutes, boolean endOfTrack) {
        mainHandler.removeCallbacks(timerRunnable);
        mainHandler.postDelayed(timerRunnable, minutes * 60 * 1000);

        timerActive = true;
        timerEndOfTrack = endOfTrack;

        if (endOfTrack) {
            timerEndTime = null;
        } else {
            timerEndTime = DateUtil.addMinutes(new Date(), minutes);
        }
    }

    /**
     * Stops playback and resets the shared state whether or not an item stays loaded. saveState
     * decides whether the current position is written first.
     */
    public void stop(boolean saveState) {
        try {
            // Resets the app-wide playing item and state, so other screens stop showing this item
            // as playing.
            appContext.playingItemId = NavigationTypes.defaultOffset;
            appContext.playbackState = -1;

            // Detaching the player ends the media notification. startPlayer attaches the player
            // again.
            if (notificationManager != null) {
                notificationManager.setPlayer(null);
            }

            if (headsetReceiver != null) {
                appContext.unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            }

            if (player != null && player.getPlayer() != null) {
                // The position is written with its own task instead of the shared slot, so a
                // pending savePosition write cannot block it.
                if (saveState) {
                    if (currentItem != null && currentItem.getFeedItemId() != null && currentItem.getFeedItemId() >= 0 && (currentItem.getEnclosureCurrentPosition() == null || currentItem.getEnclosureCurrentPosition() != player.getCurrentPosition())) {
                        currentItem.setEnclosureCurrentPosition((int) player.getCurrentPosition());
                        new SavePositionTask(currentItem.getFeedItemId(), (int) player.getCurrentPosition()).execute();
                    }
                }

                player.getPlayer().stop(false);
            }

            playing = false;
            trackState = C.TRACK_TYPE_UNKNOWN;

            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // Dragging down now hides the sheet again. setItem clears the flag afterwards when it
            // loads a new item.
            bottomSheet.setSkipCollapsed(true);
            resetSheet();
            // Draws the time bar one more time, and this also posts another progress tick.
            updateProgress();

            // Resets the cover to the black pixel and hides it, and hides the audio track button
            // until the next ready state.
            loadCover(null);
            coverImage.setVisibility(View.GONE);

            audioButton.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Removes the pending runnable and resets all three timer fields, so getTimerText returns null
     * and the tint can go back to neutral.
     */
    public void cancelTimer() {
        mainHandler.removeCallbacks(timerRunnable);

        timerEndOfTrack = false;
        timerEndTime = null;
        timerActive = false;
    }

    /**
     * Maps the sheet offset, from 0 for collapsed to 1 for expanded, onto the player size, mini
     * bar alpha, details alpha, shade, spinner size and status bar color.
     */
    public final void applySlideOffset(float slideOffset) {
        ViewGroup.LayoutParams videoParams = videoPlayerView.getLayoutParams();
        // The height grows linearly from miniHeight to fullHeight. For example, with fullHeight
        // 607 and miniHeight 186, offset 0.2 gives 607 - 421 * 0.8 = 270.
        int playerHeight = (int) (fullHeight - (fullHeight - miniHeight) * (1.0f - slideOffset));

        int deltaHeight = peekHeight - playerHeight;
        // The width shrinks only while the height is below peekHeight. With peekHeight 300 and
        // collapseRange 114, a height of 270 gives 30 / 114 = 0.26. Heights above 300 give 0,
        // which means full width.
        float videoHeightRange = deltaHeight < 0 ? 0.0f : (float) deltaHeight / collapseRange;
        // Continuing the example, a 1080 px short side and miniWidth 330 give 1080 - 750 * 0.26,
        // about 882 px. At offset 0 the height is 186, the range is 1 and the width is 330.
        int playerWidth = (int) (screenHeight - (screenHeight - miniWidth) * videoHeightRange);

        // Height hook
        videoParams.height = playerHeight;
        videoParams.width = playerWidth;
        videoPlayerView.setLayoutParams(videoParams);
        videoPlayerView.requestLayout();

        // The mini bar is fully visible only at the smallest player size and fades out as the
        // player widens.
        miniLayout.setAlpha(videoHeightRange);

        setDetailsAlpha(slideOffset);
        // The shade stays at zero or below until offset 0.3 and reaches 0.7 when the sheet is
        // fully expanded.
        mainShade.setAlpha(slideOffset - 0.3f);

        ViewGroup.LayoutParams loadingParams = loadingView.getLayoutParams();
        int edgeSize = DimensionUtils.dpToPx(getContext(), 42);
        // The spinner scales as 66 dp times the offset but never drops below 42 dp. At offset 0.5,
        // 33 dp is raised to 42 dp.
        int calcSize = (int) (DimensionUtils.dpToPx(getContext(), 66) * slideOffset);
        loadingParams.height = calcSize < edgeSize ? edgeSize : calcSize;
        loadingParams.width = calcSize < edgeSize ? edgeSize : calcSize;
        loadingView.setLayoutParams(loadingParams);

        // Blends each channel from the theme color to black. For example, a red value of 200 at
        // offset 0.25 gives 200 * 0.75 = 150.
        setStatusBarColor(Color.rgb(
                (int) Math.abs((Color.red(endColor) * slideOffset) + (Color.red(startColor) * (1.0f - slideOffset))),
                (int) Math.abs((Color.green(endColor) * slideOffset) + (Color.green(startColor) * (1.0f - slideOffset))),
                (int) Math.abs((Color.blue(endColor) * slideOffset) + (Color.blue(startColor) * (1.0f - slideOffset)))
        ));
    }

    /**
     * Describes the current item for the cast device, using its title and the cover candidates
     * that updateDetails last collected.
     */
    public final MediaInfo buildMediaInfo() {
        final MediaMetadata trackMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        trackMetadata.putString(MediaMetadata.KEY_TITLE, currentItem.getTitle());
        if (imageUrls != null) {
            for (String image : imageUrls) {
                try {
                    trackMetadata.addImage(new WebImage(Uri.parse(image)));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }

        // The enclosure link is the content id, and the item's enclosure type is sent as the
        // content type.
        return new MediaInfo.Builder(currentItem.getEnclosureLink())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(currentItem.getEnclosureType())
                .setMetadata(trackMetadata)
                .build();
    }

    /**
     * Cover candidates from the last updateDetails call with img set. buildMediaInfo also reads
     * them for cast artwork.
     */
    public List<String> imageUrls;

    public final void unregisterMediaReceiver() {
        getActivity().unregisterReceiver(mediaReceiver);
    }

    /**
     * desc refreshes the description text, and img refreshes the subtitle, channel name and icon,
     * and cover. UpdateItemTask's post-execute step calls it with both set.
     */
    public final void updateDetails(boolean img, boolean desc) {
        if (desc) {
            if (currentItem != null && currentItem.getDescription() != null) {
                // Image tags are removed before the HTML is converted, so the details show text
                // and links only.
                CharSequence text = HtmlTextUtil.fromHtml(currentItem.getDescription().replaceAll("<img[^>]*>", ""), HtmlCompat.FROM_HTML_MODE_COMPACT);
                expandableContent.setText(text);
                expandableContent.setMovementMethod(LinkMovementMethod.getInstance());

                // For feeds that do not open links in an external browser, each link span is
                // swapped for MyUrlSpan over the same range, so taps open the in-app browser.
                if (
                        currentItem.getFeed() != null && !currentItem.getFeed().getIsOpenLinkExtBrowser()
                ) {
                    SpannableString spannable = (SpannableString) expandableContent.getText();
                    URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
                    for (URLSpan span : spans) {
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        spannable.removeSpan(span);
                        span = new MyUrlSpan(span.getURL());
                        spannable.setSpan(span, start, end, 0);
                    }
                }
            } else {
                expandableContent.setText(null);
            }
        }

        if (img) {
            if (currentItem != null && currentItem.getFeed() != null) {
                miniSubtitle.setText(currentItem.getFeed().getTitle());
            } else {
                miniSubtitle.setText("");
            }

            if (currentItem != null && currentItem.getFeed() != null) {
                channelName.setText(currentItem.getFeed().getTitle());
                if (channelIcon != null) {
                    loadChannelIcon(getChannelIconUrls(currentItem));
                }
                imageUrls = getCoverUrls(currentItem);

                // The cover is loaded only for audio enclosures. Video fills the player itself.
                if (currentItem.getEnclosureType().toLowerCase().contains("audio")) {
                    loadCover(imageUrls);
                }
            } else {
                channelName.setText(null);
            }
        }
    }

    /**
     * Chooses the requested orientation from the system auto-rotate setting and the fullscreen
     * state. Fullscreen asks for sensor landscape, and otherwise the user's orientation rule
     * applies.
     */
    public void updateOrientation() {
        int systemAutomaticRotate = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // With auto-rotate on, a fullscreen started manually stays in landscape. Any other case
        // clears the manual flag and follows the user setting.
        if (systemAutomaticRotate == 1) {
            if (player.getVideoPlayerView().getExoFullscreen().isChecked() && player.getVideoPlayerView().isManualFullscreen()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                player.getVideoPlayerView().setIsManualFullscreen(false);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        } else {
            // With auto-rotate off, the manual flag is cleared, and only the fullscreen toggle
            // decides between landscape and the user setting.
            player.getVideoPlayerView().setIsManualFullscreen(false);
            if (player.getVideoPlayerView().getExoFullscreen().isChecked()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    public int expansionState;

    /**
     * Draws the download control from the tracker's record for the current media URL. With force
     * false it skips the redraw when the state and percent match the last drawn values. An item
     * with no record falls through to the plain neutral icon.
     */
    public final void updateDownloadState(boolean force) {
        if (currentItem != null) {
            DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
            if (downloadTracker.getDownloads() != null && downloadTracker.getDownloads().size() > 0) {
                if (currentItem.getMediaUrl() == null) {
                    return;
                }

                Download download = downloadTracker.getDownload(currentItem.getMediaUrl());
                if (download != null) {
                    // Without this check, the one-second progress loop would redraw the icon on
                    // every tick while the details panel is open.
                    if (!force && downloadState == download.state && downloadPercent == download.getPercentDownloaded()) {
                        return;
                    }

                    downloadState = download.state;
                    downloadPercent = download.getPercentDownloaded();

                    // A completed download shows the outline icon in the secondary color, with no
                    // ring or spinner.
                    if (download.state == Download.STATE_COMPLETED) {
                        downloadButton.setImageResource(R.drawable.arrow_down_circle_outline);
                        downloadButton.setColorFilter(appContext.themeManager.getSecondaryColor());

                        downloadSpinner.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                        return;
                    } else if (download.state == Download.STATE_DOWNLOADING) {
                        // While downloading, a progress of 0 shows the spinner, because the ring
                        // would be empty. Any higher value shows the animated ring, for example 42
                        // for 42.7 percent.
                        int percent = (int) download.getPercentDownloaded();
                        if (downloadProgress.getProgress() != percent) {
                            downloadProgress.setAnimationEnabled(true);
                            downloadProgress.setCurrentProgress(percent);
                        }

                        if (percent <= 0) {
                            if (downloadProgress.getVisibility() != View.GONE)
                                downloadProgress.setVisibility(View.GONE);
                            if (downloadSpinner.getVisibility() != View.VISIBLE)
                                downloadSpinner.setVisibility(View.VISIBLE);
                        } else {
                            if (downloadProgress.getVisibility() != View.VISIBLE) {
                                downloadProgress.setProgressColor(appContext.themeManager.getAccentColor());
                                downloadProgress.setVisibility(View.VISIBLE);
                            }

                            if (downloadSpinner.getVisibility() != View.GONE)
                                downloadSpinner.setVisibility(View.GONE);
                        }

                        downloadButton.setImageResource(R.drawable.arrow_down_circle_outline_down);
                        downloadButton.setColorFilter(appContext.themeManager.getAccentColor());
                        return;
                    } else if (download.state == Download.STATE_QUEUED) {
                        downloadButton.setImageResource(R.drawable.clock_check_outline);
                        downloadButton.setColorFilter(appContext.themeManager.getAccentColor());

                        downloadSpinner.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                        return;
                    }

                    // Any other recorded state, such as stopped or failed, shows the outline icon
                    // in the accent color.
                    downloadButton.setImageResource(R.drawable.arrow_down_circle_outline);
                    downloadButton.setColorFilter(appContext.themeManager.getAccentColor());

                    downloadSpinner.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // The neutral look is drawn only once. After that, -20 matches and repeated calls do
        // nothing.
        if (downloadState != -20) {
            downloadState = -20;
            downloadButton.setImageResource(R.drawable.arrow_down_circle_outline);
            downloadButton.setColorFilter(getResources().getColor(R.color.media_mini_button_text));
            downloadSpinner.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * headsetReceiver is registered in startPlayer and unregistered and cleared in stop().
     * coverImage is the player's cover view, which shows artwork for audio.
     */
    public CommonReceiver headsetReceiver;
    public SimpleDraweeView coverImage;

    /**
     * Builds a plain-text share with the title as the subject. The body is the title, then a
     * newline and the page link, or the enclosure link when there is no page link.
     */
    public final Intent buildShareIntent() {
        try {
            if (currentItem.getTitle() == null && currentItem.getLink() == null && currentItem.getEnclosureLink() == null)
                return null;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            if (currentItem.getTitle() != null)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentItem.getTitle());

            String extraText = "";
            if (currentItem.getTitle() != null)
                extraText += currentItem.getTitle();
            if (currentItem.getLink() != null) {
                extraText += "\n" + currentItem.getLink();
            } else if (currentItem.getEnclosureLink() != null) {
                extraText += "\n" + currentItem.getEnclosureLink();
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);

            return sendIntent;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return null;
    }

    /**
     * Sets the star state without the shine animation, so switching items does not play the
     * effect.
     */
    public final void updateStarButton() {
        likeButton.setChecked((currentItem != null && currentItem.getIsStar()), false);
    }

    /**
     * Returns true when the back press was consumed. Fullscreen is exited first. An expanded sheet
     * then drops to the mini bar, or hides entirely when skipCollapsed is set, as it is with no
     * item loaded. Any other sheet state lets the activity handle the press.
     */
    public boolean handleBackPressed() {
        if (player != null && player.getVideoPlayerView().getExoFullscreen().isChecked()) {
            videoPlayerView.exitFullView();
            return true;
        } else if (bottomSheet == null || bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            return false;
        } else {
            player.enableUI(false);
            if (bottomSheet.getSkipCollapsed()) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            return true;
        }
    }

    public void applyPlaybackParams() {
        if (player != null && player.getPlayer() != null) {
            // The speed comes from the preferences, and the pitch stays at 1.0.
            PlaybackParameters playParam = new PlaybackParameters(appContext.appPrefs.getPlaybackSpeed(), 1.0f);
            player.getPlayer().setSkipSilenceEnabled(appContext.appPrefs.isSkipSilence());

            player.getPlayer().setPlaybackParameters(playParam);
        }
    }
}
