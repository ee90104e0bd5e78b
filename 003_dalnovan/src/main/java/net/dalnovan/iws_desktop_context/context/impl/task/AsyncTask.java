/*
 * Runs a subclass's run method on its own named thread, which cancel can interrupt.
 */
package net.dalnovan.iws_desktop_context.context.impl.task;

abstract class AsyncTask implements Runnable {
    private final String mThreadName;
    private Thread mWorkerThread;

    AsyncTask(String threadName) {
        mThreadName = threadName;
    }

    public void execute() {
        // An earlier worker is only interrupted, not joined, so two threads may briefly run this
        // same task at once.
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
        mWorkerThread = new Thread(this,mThreadName);
        mWorkerThread.start();
    }

    public void cancel() {
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();

        }
    }
}
