package com.ralvevan.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvevan.context.ApplicationContext;

/**
 * Registered while the player plays: pauses it when the headset is unplugged or a Bluetooth audio
 * connection ends, so the sound does not move to the speaker.
 */
public class CommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The headset state arrives once at registration as a sticky broadcast; only changes count.
        if (isInitialStickyBroadcast()) return;
        boolean audioLost = false;
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            audioLost = intent.getIntExtra("state", 1) == 0;
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            audioLost = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == BluetoothAdapter.STATE_DISCONNECTED;
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            audioLost = state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF;
        }
        ApplicationContext appContext = (ApplicationContext) context.getApplicationContext();
        if (audioLost && appContext.bookmarkStore.player != null) {
            appContext.bookmarkStore.player.pause();
        }
    }
}
