package net.dalnovan.ffmpeg_controller;

import java.util.List;

/**
 * Interface for internal use of handling notifications internally of the Ffmpeg processes.
 */
interface InternalListener {
    /**
     * IOThreadHandler calls these after its stream ends. The lists may be empty.
     */
    void onUnsupportedFramerate(List<String> framerates);
    void onUnsupportedResolution(List<String> resolutions);
    void onProcessInterrupted();
}
