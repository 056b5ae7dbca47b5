package app.bridge;

import android.content.Intent;

/**
 * Receives the replies that EncryptedBroadcaster broadcasts.
 */
public interface IntentListener {
    void handleIntent(Intent intent);
}
