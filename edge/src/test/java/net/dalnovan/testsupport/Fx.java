/*
 * Starts the JavaFX toolkit at most once per JVM and hands work to its application thread, waiting
 * up to 30 s for either. call only works after start has run, and an exception thrown by the work
 * reaches the caller through the future's get.
 */
package net.dalnovan.testsupport;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Starts the JavaFX toolkit once per test JVM and runs code on its thread. */
public final class Fx {

    private Fx() {
    }

    public static synchronized void start() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            started.complete(null);
        }
        // Keeps the toolkit alive after the last window closes, so a later test can still use it.
        Platform.setImplicitExit(false);
        started.get(30, TimeUnit.SECONDS);
    }

    public static <T> T call(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}
