/*
 * Completes an async load for one key. Under TypefaceLoader.lock it takes the key's waiting list
 * out of pendingRequests, then, outside the lock, passes the result to each waiter in the order
 * they joined.
 */
package font.loader;

import java.util.ArrayList;

import callbacks.ResultCallback;
import collection.CompactMap;

public final class TypefaceReplyCallback implements ResultCallback<TypefaceLoader.TypefaceResult> {
    public final String key;

    public TypefaceReplyCallback(String key) {
        this.key = key;
    }

    @Override
    public final void accept(TypefaceLoader.TypefaceResult result) {
        ArrayList<ResultCallback<TypefaceLoader.TypefaceResult>> callbacks;
        synchronized (TypefaceLoader.lock) {
            CompactMap<String, ArrayList<ResultCallback<TypefaceLoader.TypefaceResult>>> pending = TypefaceLoader.pendingRequests;
            callbacks = pending.getOrDefault(key, null);
            if (callbacks == null) {
                // No list means the key was already drained, and the result is dropped.
                return;
            }
            // The key is removed before delivery, so a later request for it starts a new load,
            // which hits the cache if this one succeeded.
            pending.remove(key);
        }
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
            callbacks.get(i).accept(result);
        }
    }
}
