/*
 * Runs a single background thread that takes items from a bounded queue and passes each one to the
 * processor in arrival order. start and stop control that thread, offer adds work without
 * blocking, and items left in the queue after stop wait for the next start.
 */
package net.dalnovan.eii.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueRunner<T> implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(QueueRunner.class);

    private final BlockingQueue<T> mQueue;
    private final Consumer<T> mProcessor;
    private final String mName;
    private volatile Thread mWorker;

    public QueueRunner(String threadName, int capacity, Consumer<T> processor) {
        this.mName = threadName;
        this.mProcessor = processor;
        this.mQueue = new LinkedBlockingQueue<>(capacity);
    }

    public void start() {
        // A new thread is made only when none is alive, so repeated start calls do not add
        // workers.
        if(mWorker == null || !mWorker.isAlive()) {
            mWorker = new Thread(this, mName);
            mWorker.start();
        }
    }

    public void stop() {
        if(mWorker != null) {
            // Interrupting ends the loop in run at the next take, after any item being processed
            // finishes.
            mWorker.interrupt();
            mWorker = null;
        }
    }

    public boolean isRunning() {
        return mWorker != null && mWorker.isAlive();
    }

    public boolean offer(T item) {
        if(item != null) {
            boolean ret = mQueue.offer(item);
            if(!ret && LOG.isWarnEnabled()) {
                LOG.warn("Queue {} is full! This {} will be dropped: {}", mName, item.getClass().getSimpleName(), item.toString());
            }
            return ret;
        }
        throw new IllegalArgumentException("Item may not be null.");
    }

    @Override
    public void run() {
        boolean running = true;
        while (running) {
            try {
                final T value = mQueue.take();
                // Only interruption is caught, so an exception thrown by the processor also ends
                // the thread.
                mProcessor.accept(value);
            } catch (InterruptedException e) {//On interrupted, stop running!
                running = false;
            }
        }
    }

}
