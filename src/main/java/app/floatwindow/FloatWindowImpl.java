/*
 * Wraps the builder in a FloatWindowManager, which starts binding the floating service when it is
 * constructed.
 */
package app.floatwindow;

import checks.ArgChecks;

public final class FloatWindowImpl {
    public final FloatWindowManager manager;

    public FloatWindowImpl(FloatWindow.FloatWindowBuilder floatWindowBuilder) {
        ArgChecks.checkNotNull("builder", floatWindowBuilder);
        this.manager = new FloatWindowManager(floatWindowBuilder);
    }
}
