/*
 * Checked exception wrapping a cause; MonitorAPI throws it when the native library cannot be
 * linked.
 */
package net.dalnovan.ffmpeg_controller.jna;

public class ApiNotSupportedException extends Exception {

    public ApiNotSupportedException(Throwable throwable) {
        super(throwable);
    }
}
