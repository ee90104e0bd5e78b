package net.dalnovan.iws.application;

/**
 * Callback that receives the loaded FXML holder. UiRunner.loadFxml calls it on the FX thread.
 */
public interface UiRunnable {
    void run(ElementHolder parent);
}
