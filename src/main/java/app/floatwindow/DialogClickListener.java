/*
 * Dialog button handler whose behaviour is chosen by mode. Mode 0 treats target as a
 * FloatWindowManager: it asks for permission through UiUtils and starts polling until the window
 * can be shown. Any other mode treats target as an AlertDialog.Builder and only shows a short
 * toast. Both paths dismiss the dialog.
 */
package app.floatwindow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Toast;

import checks.ArgChecks;
import permission.UiUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // target must match mode; a mismatched pair fails at the cast with a ClassCastException.
        switch (this.mode) {
            case 0:
                FloatWindowManager floatWindowManager = (FloatWindowManager) this.target;
                ArgChecks.checkNotNull("this$0", floatWindowManager);
                UiUtils.requestPermission(floatWindowManager.builder.context);
                // The manager's earlier timer is cancelled before a new one replaces it, so this
                // path leaves one timer polling.
                CountDownTimer countDownTimer = floatWindowManager.countdownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // poll until the window can be shown
                FloatShowTimer floatShowTimer = new FloatShowTimer(floatWindowManager);
                floatWindowManager.countdownTimer = floatShowTimer;
                floatShowTimer.start();
                dialog.dismiss();
                return;
            default:
                AlertDialog.Builder builder = (AlertDialog.Builder) this.target;
                ArgChecks.checkNotNull("$builder", builder);
                Toast.makeText(builder.getContext(), "你点击了取消", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
        }
    }
}
