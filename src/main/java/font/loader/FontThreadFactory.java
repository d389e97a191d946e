/*
 * Every thread it makes gets the same name, so a thread dump shows all loader threads as
 * font-loader.
 */
package font.loader;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the loader's worker: named, and at low priority so loads don't compete with the UI.
 */
public final class FontThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "font-loader");
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
