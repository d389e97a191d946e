/*
 * Polls once a second and shows the floating window as soon as UiUtils reports the permission.
 */
package app.floatwindow;

import android.os.CountDownTimer;

import permission.UiUtils;

public final class FloatShowTimer extends CountDownTimer {
    public final FloatWindowManager manager;

    public FloatShowTimer(FloatWindowManager floatWindowManager) {
        // A Long.MAX_VALUE countdown keeps ticking every 1000 ms until it is cancelled, so
        // onFinish is not reached in practice.
        super(Long.MAX_VALUE, 1000L);
        this.manager = floatWindowManager;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        if (UiUtils.hasPermission(this.manager.builder.context)) {
            this.manager.show();
            // When DialogClickListener started this timer, it is the one stored here, so
            // cancelling it stops the polling after a single show().
            CountDownTimer countDownTimer = this.manager.countdownTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }
}
