/*
 * Runs on a worker thread started by SettingsDialog.showDialogAsync. It counts show requests under
 * the dialog's lock and forwards only the first one since a reset to MainThreadShowTask on the
 * main looper.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

class DeferredShowTask implements Runnable {
    final SettingsDialog dialog;
    final FragmentManager manager;
    final String tag;

    DeferredShowTask(SettingsDialog dialog, FragmentManager manager, String tag) {
        this.dialog = dialog;
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public void run() {
        synchronized (dialog.lock) {
            // From the reset value -1, the first request makes 0 and is posted; a second one makes
            // 1 and returns.
            dialog.pendingCount++;

            // only the first request since the last reset shows the dialog
            if ((dialog.pendingCount > 0)) {
                return;
            } else {
                new Handler(Looper.getMainLooper()).post(new MainThreadShowTask(this));
            }
        }
    }
}
