package com.github.paolorotolo.appintro;

// Stand-in for AppIntroFragment of AppIntro (com.github.paolorotolo:appintro), whose served
// build is on the old support library: a slide with a title, an image and a description on a
// coloured background, on androidx.

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    /** The typefaces name font assets; without one the default font is used. */
    public static AppIntroFragment newInstance(CharSequence title, String titleTypeface, CharSequence description,
                                               String descTypeface, int imageDrawable, int bgColor,
                                               int titleColor, int descColor) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putString("title_typeface", titleTypeface);
        args.putCharSequence("desc", description);
        args.putString("desc_typeface", descTypeface);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);
        args.putInt("title_color", titleColor);
        args.putInt("desc_color", descColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        float density = getResources().getDisplayMetrics().density;
        // The slide's views are built in code here, whereas the library inflates its own slide
        // layout resource, so that layout's ids and styles do not exist in this stub.
        LinearLayout slide = new LinearLayout(getContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setPadding((int) (32 * density), 0, (int) (32 * density), (int) (64 * density));
        slide.setBackgroundColor(args.getInt("bg_color"));

        slide.addView(text(args.getCharSequence("title"), args.getString("title_typeface"), args.getInt("title_color"), 26));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
        imageParams.setMargins(0, (int) (24 * density), 0, (int) (24 * density));
        slide.addView(image, imageParams);
        slide.addView(text(args.getCharSequence("desc"), args.getString("desc_typeface"), args.getInt("desc_color"), 16));
        return slide;
    }

    private TextView text(CharSequence value, String typeface, int color, int size) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        if (typeface != null) {
            view.setTypeface(android.graphics.Typeface.createFromAsset(getContext().getAssets(), typeface));
        }
        return view;
    }
}
