/*
 * Lazily creates one shared sleep controller, only when the lower-cased os.name contains "win" or
 * "mac"; otherwise each call throws.
 */
package net.dalnovan.system.sleep;

public final class SystemSleepBuilder {

    private static final String OS = System.getProperty("os.name").toLowerCase();
    private static SystemSleep INSTANCE;

    private SystemSleepBuilder() {
    }

    public synchronized static SystemSleep get() throws LibraryUnsupportedException {
        if (INSTANCE == null) {
            if (OS.contains("win") || OS.contains("mac")) {
                // A library load failure throws IllegalStateException here and leaves INSTANCE
                // null.
                INSTANCE = new DefaultSystemSleep();
            } else {
                throw new LibraryUnsupportedException("System sleep not available on this platform: " + OS);
            }
        }
        return INSTANCE;
    }

}
