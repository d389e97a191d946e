/*
 * Loads typefaces from a font query, either on the calling thread or on one background thread, and
 * caches each built Typeface under its key in a BoundedCache created with 16. loadTypeface checks
 * the cache, fetches the font entries, folds the fetch status and each font's status into one
 * result code, and builds the typeface only when that code is 0. loadTypefaceAsync queues the work
 * through CallableTask. It shares pendingRequests under lock with TypefaceReplyCallback, which
 * hands one result to every caller waiting on a key.
 */
package font.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import callbacks.ResultCallback;
import collection.BoundedCache;
import collection.CompactMap;
import graphics.TypefaceHelper;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TypefaceLoader {
    public static final ThreadPoolExecutor executor;
    public static final BoundedCache<String, Typeface> typefaceCache;
    public static final Object lock;
    public static final CompactMap<String, ArrayList<ResultCallback<TypefaceResult>>> pendingRequests;

    static {
        typefaceCache = new BoundedCache<>(16);

        ThreadFactory factory = new FontThreadFactory();
        // Zero core threads, at most one, and an unbounded queue: tasks run one at a time in
        // submission order, and the thread exits after 10 seconds idle.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(
                0,
                1,
                10000L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque(),
                factory
        );
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        lock = new Object();
        pendingRequests = new CompactMap();
    }

    public static TypefaceResult loadTypeface(String key, Context context, FontQuery query, int style) {
        final BoundedCache<String, Typeface> cache = typefaceCache;

        // A cache hit returns at once with code 0 and skips the fetch.
        Typeface cached = cache.get(key);
        if (cached != null) {
            return new TypefaceResult(cached);
        }

        FetchResult info;
        try {
            info = FontFetcher.fetch(context, query);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package yields -1.
            return new TypefaceResult(-1);
        }

        FontEntry[] fonts = info.fonts;

        // 0 = ready, 1 = no fonts, negative = failure, otherwise the first font's own result code
        int resultCode;
        int statusCode = info.status;
        // A fetch status of 1 maps to -2, and any other non-zero status maps to -3.
        if (statusCode != 0) {
            if (statusCode == 1) {
                resultCode = -2;
            } else {
                resultCode = -3;
            }
        } else {
            boolean isEmpty = fonts == null || fonts.length == 0;
            if (isEmpty) {
                resultCode = 1;
            } else {
                resultCode = 0;

                int length = fonts.length;
                for (int i = 0; i < length; i++) {
                    FontEntry font = fonts[i];
                    int fontResult = font.resultCode;
                    if (fontResult != 0) {
                        // The first font with a non-zero code decides the result: negative codes
                        // collapse to -3 and positive codes pass through, so codes {0, 2, -5} give
                        // 2.
                        resultCode = fontResult < 0 ? -3 : fontResult;
                        break;
                    }
                }
            }
        }

        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }

        // Only a built typeface is cached; a null build gives -3 and leaves the key uncached, so
        // the next call tries again.
        Typeface loaded = TypefaceHelper.impl.createFromFonts(context, fonts, style);
        if (loaded != null) {
            cache.put(key, loaded);
            return new TypefaceResult(loaded);
        }

        return new TypefaceResult(-3);
    }

    /**
     * Loads on the executor and posts the result to the handler's LoadCallback. A request for a key
     * that is already loading only joins its waiting list, so every waiting caller gets the one result.
     */
    public static void loadTypefaceAsync(String key, Context context, FontQuery query, int style,
                                         final TypefaceResultHandler resultHandler) {
        ResultCallback<TypefaceResult> callback = new ResultCallback<TypefaceResult>() {
            @Override
            public void accept(TypefaceResult result) {
                resultHandler.dispatchResult(result);
            }
        };
        synchronized (lock) {
            // The lookup and insert share one lock with TypefaceReplyCallback, so a second request
            // cannot start a duplicate load between them.
            ArrayList<ResultCallback<TypefaceResult>> waiting = pendingRequests.getOrDefault(key, null);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            // The list is registered before the task is queued, so the reply callback finds it
            // when the load ends.
            pendingRequests.put(key, waiting);
        }
        // Submitted outside the lock. The reply callback is bound to the key rather than to this
        // caller, so it serves every waiter, and each waiter's dispatchResult posts to that
        // waiter's own handler.
        executor.execute(new CallableTask<TypefaceResult>(resultHandler.handler,
                new LoadCallable(key, context, query, style), new TypefaceReplyCallback(key)));
    }

    /**
     * Holds either a typeface with code 0 or a null typeface with the given code.
     */
    public static final class TypefaceResult {
        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint("WrongConstant")
        public TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }
    }
}
