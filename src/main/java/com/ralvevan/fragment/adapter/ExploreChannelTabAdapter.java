/*
 * Binds each channel tab row of a draggable list: it sets the title, the icon tints for the
 * current theme, the switch state, the visibility of the extra icon, and a Fresco thumbnail. Each
 * bind is built from the item's images list. The adapter's constructor computes one resize bound,
 * and every image request made in convert shares it. HomeViewHolder looks up the row's views once,
 * and convert rewrites every view it touches on each bind, so recycled rows never keep an older
 * item's state.
 */
package com.ralvevan.fragment.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreChannelTabFragment;
import com.jimtechss.R;
import com.kyleduo.switchbutton.SwitchButton;

import com.facebook.imagepipeline.common.ResizeOptions;

import com.facebook.drawee.interfaces.DraweeController;

import com.chad.library.adapter.base.module.DraggableModule;

import listadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import util.ErrorLogger;

import util.DimensionUtils;

/**
 * Binds channel tab rows for the explore settings list and supports drag reordering through
 * DraggableModule.
 */
public class ExploreChannelTabAdapter extends BaseListAdapter<ExploreChannelTabFragment.ChannelTabItem, ExploreChannelTabAdapter.HomeViewHolder> implements DraggableModule {

    /**
     * Gives access to the theme manager and to resources for the title colours on every bind.
     */
    public ApplicationContext appContext;
    /**
     * A square pixel bound computed once in the constructor and applied to every thumbnail
     * request, so decoded images are scaled down to at most this size.
     */
    public ResizeOptions imageResizeOptions;

    /**
     * The layoutId is the row layout that the base adapter inflates, and it must contain every
     * view id that HomeViewHolder looks up.
     */
    public ExploreChannelTabAdapter(ApplicationContext appContext, List<ExploreChannelTabFragment.ChannelTabItem> items, int layoutId) {
        super(layoutId, items);
        this.appContext = appContext;
        // 150 dp is converted to pixels for this context's display and used for both width and
        // height of the bound.
        int imageSize = DimensionUtils.dpToPx(this.appContext, 150.0F);
        this.imageResizeOptions = new ResizeOptions(imageSize, imageSize);
    }

    @Override
    public void convert(HomeViewHolder holder, ExploreChannelTabFragment.ChannelTabItem item) {
        holder.titleView.setText(item.title);
        // Both branches set the title colour and both tints, so a recycled holder never keeps the
        // colours of the other theme.
        if (appContext.themeManager.isDarkTheme()) {
            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            holder.dragView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
            holder.extraView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
        } else {
            holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            holder.dragView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
            holder.extraView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
        }
        if (item.type.equals("Home")) {
            holder.switchButton.setVisibility(View.VISIBLE);
            // The switch is on only when the item is both a tab and added, and setting it on every
            // bind overwrites the state of the item this holder showed before.
            holder.switchButton.setCheckedImmediately(item.isTab && item.isAdded);
        } else {
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.switchButton.setCheckedImmediately(item.isTab && item.isAdded);
        }

        // Only "FeedGroup" rows show the extra icon, and all other types hide it with GONE;
        // item.type must be non-null or equals throws.
        if (item.type.equals("FeedGroup")) {
            holder.extraView.setVisibility(View.VISIBLE);
        } else {
            holder.extraView.setVisibility(View.GONE);
        }

        List<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
        // A null or empty tag list builds no requests, and the thumbnail is cleared.
        if (item.images != null && item.images.size() > 0) {
            // Each path becomes its own request, and a path whose request fails to build is logged
            // and skipped, so the remaining paths still load.
            for (String filePath : item.images) {
                try {
                    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(filePath));
                    imageRequestBuilder.setLocalThumbnailPreviewsEnabled(false);

                    // Every request shares the same resize bound, so a large file is decoded at
                    // the thumbnail size.
                    imageRequestBuilder.setResizeOptions(imageResizeOptions);
                    ImageRequest imageRequest = imageRequestBuilder.build();
                    imageRequests.add(imageRequest);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
        ImageRequest[] requests = imageRequests.toArray(new ImageRequest[imageRequests.size()]);

        if (requests.length > 0) {
            // Fresco shows the first request in list order that can be loaded, so with [a, b]
            // where a fails, b is displayed. Passing the holder's old controller lets Fresco reuse
            // it instead of building a fresh one.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(holder.thumbView.getController())
                    .build();
            holder.thumbView.setController(draweeController);
            holder.thumbView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the controller removes any image left over from the item this holder bound
            // before.
            holder.thumbView.setController(null);
        }
    }

    /**
     * Each view is looked up once, when the holder is created, and kept in a public field that
     * convert reads on every bind.
     */
    public static class HomeViewHolder extends BaseViewHolder {
        public MaterialCardView cardView;
        public TextView titleView;
        public SwitchButton switchButton;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public ImageView dragView;
        public ImageView extraView;

        public HomeViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);
            titleView = view.findViewById(R.id.home_item_title);
            switchButton = view.findViewById(R.id.explore_group_switch);

            thumbView = view.findViewById(R.id.home_item_thumb);
            thumbWrap = view.findViewById(R.id.home_item_thumb_wrap);
            dragView = view.findViewById(R.id.explore_group_drag);
            extraView = view.findViewById(R.id.explore_group_extra);
        }
    }
}
