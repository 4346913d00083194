/*
 * Builds one of two dialogs from the player's timer state. With no timer running, a list offers
 * fixed minute counts plus an end-of-track entry, and each one calls startTimer with a flag
 * telling which kind it is. With a timer running, the dialog shows its remaining text. An
 * end-of-track timer can only be cancelled; a timed one can also be extended or shortened.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExoMediaPlayerFragment;

/**
 * The player's sleep timer: with no timer, a choice of minutes or the end of the track starts one;
 * a running timer shows what is left and can be extended, shortened or cancelled.
 */
public class TimerDialogFragment extends DialogFragment {
    public static final int[] MINUTES = {5, 10, 15, 30, 45, 60};

    private DialogInterface.OnDismissListener onDismissListener;

    public static TimerDialogFragment newInstance() {
        return new TimerDialogFragment();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog works on the player held by bookmarkStore.
        final ExoMediaPlayerFragment player = ((ApplicationContext) requireContext().getApplicationContext()).bookmarkStore.player;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.sleep_timer);
        if (!player.isTimerActive()) {
            // There is one slot per entry in MINUTES, plus a last slot for end of track.
            String[] labels = new String[MINUTES.length + 1];
            for (int i = 0; i < MINUTES.length; i++) labels[i] = getString(R.string.timer_minutes, MINUTES[i]);
            labels[MINUTES.length] = getString(R.string.timer_end_of_track);
            builder.setItems(labels, (dialog, which) -> {
                // Indexes below MINUTES.length are fixed minute counts. The last index starts a
                // timer sized to the rest of the track, with the end-of-track flag set.
                if (which < MINUTES.length) {
                    player.startTimer(MINUTES[which], false);
                } else {
                    player.startTimer(minutesLeftInTrack(player), true);
                }
            });
        } else {
            builder.setMessage(player.getTimerText());
            // End-of-track timers offer no extend or shorten buttons.
            if (!player.isTimerEndOfTrack()) {
                builder.setPositiveButton(R.string.timer_extend, (dialog, which) -> player.extendTimer());
                builder.setNeutralButton(R.string.timer_shorten, (dialog, which) -> player.decreaseTimer());
            }
            builder.setNegativeButton(R.string.timer_cancel, (dialog, which) -> player.cancelTimer());
        }
        return builder.create();
    }

    /** Whole minutes, rounded up, until the loaded track ends. */
    private static int minutesLeftInTrack(ExoMediaPlayerFragment player) {
        long left = player.player.getDuration() - player.player.getCurrentPosition();
        // Adding 59999 before the division rounds up. For example, 61,000 ms left gives
        // 120,999/60000 = 2 minutes, and 30,000 ms gives 1. When 0 or less is left, the division
        // gives 0, and the max lifts it to 1.
        return (int) Math.max(1, (left + 59999) / 60000);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
