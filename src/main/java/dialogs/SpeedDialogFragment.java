/*
 * Holds the playback speed and skip silence in appPrefs and pushes each change to the current
 * player as soon as it is made, so OK only closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

/** Picks the playback speed and skip silence; both are stored and applied to the player at once. */
public class SpeedDialogFragment extends DialogFragment {
    /**
     * The stored speed is matched against these values by exact float equality. A speed not in
     * this table leaves no item checked.
     */
    public static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};

    private DialogInterface.OnDismissListener onDismissListener;

    public static SpeedDialogFragment newInstance() {
        return new SpeedDialogFragment();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ApplicationContext appContext = (ApplicationContext) requireContext().getApplicationContext();
        String[] labels = new String[SPEEDS.length];
        // -1 tells setSingleChoiceItems to preselect nothing.
        int checked = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            // Float text is used as is, for example 0.5f gives "0.5x" and 1.0f gives "1.0x".
            labels[i] = SPEEDS[i] + "x";
            if (SPEEDS[i] == appContext.appPrefs.getPlaybackSpeed()) checked = i;
        }
        CheckBox skipSilence = new CheckBox(requireContext());
        skipSilence.setText(R.string.skip_silence);
        skipSilence.setChecked(appContext.appPrefs.isSkipSilence());
        // Each toggle is stored and applied at once, without waiting for OK.
        skipSilence.setOnCheckedChangeListener((button, isChecked) -> {
            appContext.appPrefs.setSkipSilence(isChecked);
            apply(appContext);
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.playback_speed)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    appContext.appPrefs.setPlaybackSpeed(SPEEDS[which]);
                    apply(appContext);
                })
                .setView(skipSilence)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * With no player loaded, the choice is only stored.
     */
    private void apply(ApplicationContext appContext) {
        if (appContext.bookmarkStore.player != null) {
            appContext.bookmarkStore.player.applyPlaybackParams();
        }
    }

    /**
     * DialogFragment is already the dialog's own dismiss listener, so an outside listener is
     * reached by forwarding from here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
