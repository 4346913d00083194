package receivers;

import android.content.Intent;

/** Receives the broadcasts that the app's service side sends to the screens. */
public interface AdLoadListener {
    void onMediaIntent(Intent intent);
}
