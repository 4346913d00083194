/*
 * Shows a three-column grid of image paths. onCreate reads the options from the arguments.
 * onResume fills images either from the caller's list or, with storage permission, from a
 * MediaStore query, and ImageAdapter draws a camera tile first when enabled. Taps either toggle a
 * path in selected, capped at maxSelectCount, or report it as chosen. The camera tile starts a
 * capture into captureFile, which is reported in onActivityResult. Every event goes to the host
 * activity, which must implement OnImageSelectListener.
 */
package com.ralvevan.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jimtechss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permission.PermissionHelper;
import util.ErrorLogger;

/**
 * The picker's grid: a camera tile (show_camera), then the device's images (and videos with
 * show_video), newest first, or the caller's own list (user_defined_image_list). In single mode
 * (select_count_mode 0) or with enable_preview a tap chooses the image; in multi mode it ticks it,
 * up to max_select_count. The host activity hears of every choice.
 */
public class MultiImageSelectorFragment extends Fragment {
    /**
     * Request codes that keep the camera result and the storage permission request apart.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_STORAGE = 1029;

    public interface OnImageSelectListener {
        void onImageSelected(String path);

        void onImageDeselected(String path);

        void onCameraImageTaken(File file);

        void onImageChosen(String path);
    }

    public final List<String> images = new ArrayList<>();
    public ArrayList<String> selected = new ArrayList<>();
    public RecyclerView grid;
    public File captureFile;
    private int maxSelectCount;
    private boolean multiMode;
    private boolean showCamera;
    private boolean showVideo;
    private boolean enablePreview;
    private ArrayList<String> userDefinedImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults are up to 9 picks and multi mode; any select_count_mode other than 1 means
        // single mode.
        maxSelectCount = args.getInt("max_select_count", 9);
        multiMode = args.getInt("select_count_mode", 1) == 1;
        showVideo = args.getBoolean("show_video");
        enablePreview = args.getBoolean("enable_preview");
        userDefinedImages = args.getStringArrayList("user_defined_image_list");
        // A caller-supplied list hides the camera tile even if show_camera is set.
        showCamera = args.getBoolean("show_camera") && userDefinedImages == null;
        if (args.getStringArrayList("default_result") != null) {
            // Copied so that ticks and unticks change this fragment's own list.
            selected = new ArrayList<>(args.getStringArrayList("default_result"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        grid.setAdapter(new ImageAdapter());
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the grid is rebuilt after returning from the camera or a
        // permission dialog.
        if (userDefinedImages != null) {
            images.clear();
            for (String link : userDefinedImages) {
                images.add(link.startsWith("file://") ? link.substring(7) : link);
            }
            grid.getAdapter().notifyDataSetChanged();
            grid.scrollToPosition(getArguments().getInt("user_defined_image_position", 0));
        } else if (PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadDeviceImages();
        } else {
            // Nothing is loaded here; the grid stays empty until a later onResume finds the
            // permission granted.
            PermissionHelper.requestPermissions(getActivity(), null, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void loadDeviceImages() {
        images.clear();
        // Selects images, or images or videos when show_video is set. Sorting by date added,
        // descending, puts the newest first.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (showVideo ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : "");
        try (Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            // A null cursor simply leaves the grid empty. Any exception is logged and the grid
            // still refreshes with whatever was read.
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        grid.getAdapter().notifyDataSetChanged();
    }

    private OnImageSelectListener host() {
        return (OnImageSelectListener) getActivity();
    }

    private void takePhoto() {
        try {
            File folder = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            // The name uses the current time, so each capture gets its own file.
            captureFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider declared by the app; otherwise the exception
            // is logged and no camera opens. The write flag lets the camera app write through the
            // content URI.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the file goes to the host. On cancel or failure, the file reserved
                // for the capture is deleted.
                host().onCameraImageTaken(captureFile);
            } else if (captureFile != null) {
                captureFile.delete();
            }
        }
    }

    private void toggle(String path) {
        // remove returns true when the path was selected, so one call both tests and unticks. At
        // the cap, a new path is ignored: with max 9 and 9 picked, the tap changes nothing.
        if (selected.remove(path)) {
            host().onImageDeselected(path);
        } else if (selected.size() < maxSelectCount) {
            selected.add(path);
            host().onImageSelected(path);
        }
        // Rebinds every cell so the checkboxes match selected.
        grid.getAdapter().notifyDataSetChanged();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The camera tile takes position 0 and shifts every image by one.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mediaselector_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDraweeView image = holder.itemView.findViewById(R.id.image);
            CheckBox check = holder.itemView.findViewById(R.id.checkmark);
            if (showCamera && position == 0) {
                image.setActualImageResource(R.drawable.ic_camera);
                check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> takePhoto());
                return;
            }
            // For example, with the camera shown, position 3 is images[2].
            final String path = images.get(position - (showCamera ? 1 : 0));
            image.setImageURI(Uri.fromFile(new File(path)));
            check.setVisibility(multiMode ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(path));
            check.setOnClickListener(v -> toggle(path));
            // In multi mode without preview, a tap on the cell toggles the path; in single mode or
            // with preview it reports the path as chosen. The checkbox itself always toggles.
            holder.itemView.setOnClickListener(v -> {
                if (multiMode && !enablePreview) {
                    toggle(path);
                } else {
                    host().onImageChosen(path);
                }
            });
        }
    }
}
