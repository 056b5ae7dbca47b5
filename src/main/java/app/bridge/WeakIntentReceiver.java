/*
 * Forwards broadcasts to an IntentListener without keeping the listener alive; after the listener
 * has been garbage-collected, incoming Intents are dropped without error.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Hands each received Intent to its listener, which it holds weakly.
 */
public class WeakIntentReceiver extends BroadcastReceiver {
    private final WeakReference<IntentListener> listener;

    public WeakIntentReceiver(IntentListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // get() returns null once the listener is collected, so the owner must keep its own strong
        // reference for as long as it wants replies.
        IntentListener intentListener = listener.get();
        if (intentListener != null) {
            intentListener.handleIntent(intent);
        }
    }
}
