package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each broadcast it is registered for to its listener. */
public class MediaControlReceiver extends BroadcastReceiver {
    private final AdLoadListener listener;

    public MediaControlReceiver(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onMediaIntent(intent);
    }
}
