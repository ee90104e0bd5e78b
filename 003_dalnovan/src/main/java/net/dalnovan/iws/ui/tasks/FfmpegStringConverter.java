/*
 * Maps labels of the form "Capture screen N" to "Share Screen N+1" and returns any other label
 * unchanged.
 */
package net.dalnovan.iws.ui.tasks;

import net.dalnovan.ffmpeg_controller.StringConverter;

public class FfmpegStringConverter implements StringConverter {
    @Override
    public String convert(String label) {
        String deviceName = label;
        try {
            final String[] split = label.split("Capture screen");
            if (split.length == 2) {
                // Example: "Capture screen 0" splits into "" and " 0", which gives "Share Screen
                // 1"; a suffix that is not a number throws, the exception is swallowed, and the
                // label is kept.
                deviceName = "Share Screen " + (Integer.parseInt(split[1].trim()) + 1);
            }
        } catch (Exception e) {
            // no-op
        }

        return deviceName;
    }
}
