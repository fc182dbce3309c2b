/*
 * Posted to the main looper by DeferredShowTask, it shows the dialog with the manager and tag that
 * task captured.
 */
package app.dialog;

class MainThreadShowTask implements Runnable {
    final DeferredShowTask deferredTask;

    MainThreadShowTask(DeferredShowTask deferredTask) {
        this.deferredTask = deferredTask;
    }

    @Override
    public void run() {
        deferredTask.dialog.show(deferredTask.manager, deferredTask.tag);
    }
}
