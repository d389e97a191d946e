/*
 * Defines the hooks ApiRequester calls. Gson parses into the type passed here, not into T, so the
 * two must agree for a cast in onSuccess to hold.
 */
package app.net

import android.content.Context
import java.lang.reflect.Type

/**
 * A request's callback, run on the main thread: onStart as the request is sent, onSuccess with the
 * reply's data parsed by Gson into [type], onFinish when the request ends without a result.
 */
abstract class JsonCallback<T>(val context: Context, val type: Type) {
    open fun onStart() {}

    abstract fun onSuccess(resp: Any?)

    open fun onFinish() {}
}
