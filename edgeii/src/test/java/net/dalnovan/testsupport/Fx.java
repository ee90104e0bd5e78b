/*
 * Brings up the JavaFX toolkit once per JVM and runs test code on its application thread, blocking
 * the caller for at most 20 seconds. start must come first, because runLater needs a running
 * toolkit. call returns the task's value, or rethrows its failure, through a future; run wraps a
 * Runnable as a Callable that returns null.
 */
package net.dalnovan.testsupport;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Starts the FX toolkit once per test JVM and runs code on its thread with a time limit. */
public final class Fx {
    private static boolean started;

    private Fx() {
    }

    public static synchronized void start() throws InterruptedException {
        if (started) {
            return;
        }
        CountDownLatch up = new CountDownLatch(1);
        try {
            Platform.startup(up::countDown);
        } catch (IllegalStateException alreadyRunning) {
            up.countDown();
        }
        // Keeps the toolkit alive after the last window closes, so later tests in the same JVM can
        // still use runLater.
        Platform.setImplicitExit(false);
        if (!up.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX toolkit did not start");
        }
        started = true;
    }

    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }
}
