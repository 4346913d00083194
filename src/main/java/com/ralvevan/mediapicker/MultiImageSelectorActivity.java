/*
 * Hosts MultiImageSelectorFragment and acts as its listener. onCreate copies the intent extras
 * into fields and into the fragment's argument bundle, then wires up the back and commit buttons.
 * The fragment's callbacks keep selectedImages and the commit button label ("text (count/max)") up
 * to date. A result is returned with RESULT_OK and a "select_result" string list from the commit
 * button, from a camera capture, or from a chosen image when preview is off.
 */
package com.ralvevan.mediapicker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ralvevan.activity.ImageViewerActivity;
import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import util.ErrorLogger;

/**
 * Multi image selector
 */
public class MultiImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.OnImageSelectListener {

    /**
     * Holds the selected paths. onCreate may replace this list with "default_list", passes it to
     * the fragment as "default_result", and returns it as "select_result".
     */
    public ArrayList<String> selectedImages = new ArrayList<String>();
    public ArrayList<String> userDefinedImages;
    /**
     * Stays null unless the intent carries "user_defined_image_position", and only then is it
     * forwarded to the fragment.
     */
    public Integer userDefinedPosition = null;

    /**
     * Read from the intent (default 9), passed to the fragment, and shown as the denominator of
     * the commit label.
     */
    public int maxSelectCount;
    public boolean showProgress;
    public boolean isJson;
    public boolean enablePreview;

    public ImageView backButton;
    public Button commitButton;

    public String commitText;

    @Override
    public void onImageSelected(String imagePath) {
        // Duplicate paths are ignored, so selecting the same path twice leaves the count
        // unchanged.
        if (!selectedImages.contains(imagePath)) {
            selectedImages.add(imagePath);
        }
        if (selectedImages.size() > 0) {
            // For example, with three paths selected and a max of 9, the label becomes commitText
            // followed by " (3/9)".
            commitButton.setText(commitText + " (" + selectedImages.size() + "/" + maxSelectCount + ")");
            if (!commitButton.isEnabled()) {
                commitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageDeselected(String imagePath) {
        // Both branches refresh the label, so the count shown stays in step even when the path was
        // not in the list.
        if (selectedImages.contains(imagePath)) {
            selectedImages.remove(imagePath);
            commitButton.setText(commitText + " (" + selectedImages.size() + "/" + maxSelectCount + ")");
        } else {
            commitButton.setText(commitText + " (" + selectedImages.size() + "/" + maxSelectCount + ")");
        }
        // At zero the label goes back to the plain commit text and the button is disabled, which
        // matches onCreate's state for an empty selection.
        if (selectedImages.size() == 0) {
            commitButton.setText(commitText);
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraImageTaken(File captureFile) {
        // A null file is ignored and the activity stays open; otherwise the captured path is added
        // to the current selection and returned at once.
        if (captureFile != null) {
            Intent data = new Intent();
            selectedImages.add(captureFile.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onImageChosen(String imagePath) {

        // With preview enabled and a user-defined list, choosing an image opens the viewer and
        // does not finish this activity; otherwise the chosen path is added and the selection is
        // returned.
        if (enablePreview && userDefinedImages != null) {
            // Find the chosen image's position in the user-defined list (-1 if absent)
            int position = userDefinedImages.size() - 1;
            while (position >= 0 && !userDefinedImages.get(position).equals("file://" + imagePath)) {
                position--;
            }
            Intent imageIntent = new Intent(context, ImageViewerActivity.class);
            imageIntent.putExtra("SHOW_GALLERY_BUTTON", false);
            imageIntent.putExtra("SHARE_TITLE", "");
            imageIntent.putExtra("SELECTED_POSITION", position);
            imageIntent.putStringArrayListExtra("IMAGE_LINKS", userDefinedImages);
            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(imageIntent);
        } else {
            Intent data = new Intent();
            selectedImages.add(imagePath);
            data.putStringArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.mediaselector_activity);

        // Get intent parameters
        Intent intent = getIntent();
        // Defaults when extras are absent are a max of 9, mode 1, camera and video shown, and
        // preview, JSON and progress all off.
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        int selectedMode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        boolean showVideo = intent.getBooleanExtra("show_video", true);
        enablePreview = intent.getBooleanExtra("enable_preview", false);
        isJson = intent.getBooleanExtra("is_json", false);
        showProgress = intent.getBooleanExtra("is_show_progress", false);
        // "default_list" is read only in mode 1, where it replaces the empty starting list.
        if (selectedMode == 1 && intent.hasExtra("default_list")) {
            selectedImages = intent.getStringArrayListExtra("default_list");
        }
        if (intent.hasExtra("commit_text")) {
            commitText = intent.getExtras().getString("commit_text");
        } else {
            commitText = getString(R.string.send);
        }

        if (intent.hasExtra("user_defined_image_list")) {
            userDefinedImages = intent.getExtras().getStringArrayList("user_defined_image_list");
        }

        if (intent.hasExtra("user_defined_image_position")) {
            userDefinedPosition = intent.getExtras().getInt("user_defined_image_position");
        }

        // The bundle repeats the parsed extras as fragment arguments, and the user-defined list is
        // forwarded only when it is non-empty.
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", selectedMode);
        if (userDefinedImages != null && userDefinedImages.size() > 0) {
            bundle.putStringArrayList("user_defined_image_list", userDefinedImages);
        }

        if (userDefinedPosition != null) {
            bundle.putInt("user_defined_image_position", userDefinedPosition);
        }

        bundle.putBoolean("is_show_progress", showProgress);
        bundle.putBoolean("is_json", isJson);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putBoolean("show_video", showVideo);
        bundle.putBoolean("enable_preview", enablePreview);

        bundle.putStringArrayList("default_result", selectedImages);

        try {
            // A failure to set the status bar colour is logged and setup continues.
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // The fragment is placed in the image_grid container with its arguments already set.
        Fragment fragment = Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, fragment)
                .commit();

        // Back button event
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_CANCELED with no data intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        backButton = findViewById(R.id.btn_back);
        // In right-to-left layouts the back arrow image is swapped for one that points right.
        if (((ApplicationContext)getApplicationContext()).isRtl()) {
            backButton.setImageResource(R.drawable.arrow_right_light);
        }

        commitButton = findViewById(R.id.commit);
        // The first label uses the same format as the callbacks, so a preselected default list
        // shows its count, and an empty one leaves the button disabled.
        if (selectedImages != null && selectedImages.size() > 0) {
            commitButton.setText(commitText + " (" + selectedImages.size() + "/" + maxSelectCount + ")");
            commitButton.setEnabled(true);
        } else {
            commitButton.setText(commitText);
            commitButton.setEnabled(false);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no selection does nothing, so RESULT_OK is never returned with an
                // empty list from this button.
                if (selectedImages != null && selectedImages.size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("select_result", selectedImages);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // In mode 0 the commit button is hidden, leaving onImageChosen and onCameraImageTaken as
        // the only ways to return RESULT_OK.
        if (selectedMode == 0) {
            commitButton.setVisibility(View.GONE);
        }
    }
}
