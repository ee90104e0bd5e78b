/*
 * Sets up PJSUA2 video windows for outgoing preview and incoming video, and can route frames to a
 * VideoWindowRenderer passed as an untyped object. Each prepare method first registers a teardown
 * action with the supplied Disposer. It then starts or shows the window and, when a renderer is
 * given, attaches it to the endpoint under the window's id. The teardown reads that id before
 * deleting the native object, detaches the renderer, then runs the caller's onDispose; any
 * exception there is only logged.
 */
package net.dalnovan.client.pjsipwrapper;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.VideoWindowRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopVideoWindowConfigurer implements VideoWindowConfigurer {
    private final static Logger LOG = LoggerFactory.getLogger(DesktopVideoWindowConfigurer.class);

    @Override
    public void prepareOutWindow(Endpoint endpoint,
                                 VideoPreview videoPreview,
                                 Object objectOptional,
                                 VideoWindowConfigurer.Disposer disposer,
                                 Runnable onDispose) throws Exception {
        // Any argument that is not a VideoWindowRenderer, null included, means no renderer, so the
        // window is shown without custom rendering.
        final VideoWindowRenderer temp = (objectOptional instanceof VideoWindowRenderer)
                ? (VideoWindowRenderer) objectOptional : null;
        final VideoWindowRenderer renderer = temp;
        disposer.setOnDispose(() -> {
            try {
                    // The id is read first, while the preview still exists, because removing the
                    // renderer afterwards needs it.
                    int id = videoPreview.getVideoWindow().getWinId();
                    videoPreview.stop();
                    videoPreview.delete();
                    if (renderer != null) {
                        endpoint.removeVideoWindowRenderer(id);
                    }
                    onDispose.run();
            } catch (Exception exc) {
                LOG.error("Unable to stop share preview", exc);
            }
        });
        final VideoPreviewOpParam videoPreviewParams
                = new VideoPreviewOpParam();
        // Started with default parameters; the window is fetched only after start so the renderer
        // is bound to the running preview's window.
        videoPreview.start(videoPreviewParams);
        final VideoWindow videoWindow = videoPreview.getVideoWindow();
        videoWindow.Show(true);
        if (renderer != null) {
            endpoint.addVideoWindowRenderer(videoWindow.getWinId(), renderer);
        }
    }

    @Override
    public void prepareInWindow(Endpoint endpoint,
                                VideoWindow videoWindow,
                                Object objectOptional,
                                VideoWindowConfigurer.Disposer disposer,
                                Runnable onDispose) throws Exception {
        final VideoWindowRenderer temp = (objectOptional instanceof VideoWindowRenderer)
                ? (VideoWindowRenderer) objectOptional : null;

        final VideoWindowRenderer renderer = temp;
        disposer.setOnDispose(() -> {
            try {
                int id = videoWindow.getWinId();
                videoWindow.delete();
                if (renderer != null) {
                    endpoint.removeVideoWindowRenderer(id);
                }
                onDispose.run();
            } catch (Exception exc) {
                LOG.error("Unable to stop share preview", exc);
            }
        });
        if (renderer != null) {
            endpoint.addVideoWindowRenderer(videoWindow.getWinId(), renderer);
        }
        final VideoWindowHandle vidWinHandle = videoWindow.getInfo().getWinHandle();
        // The native handle is bound to the window id and the window shown only when the handle is
        // present; otherwise an error is logged, though the renderer was already attached above.
        if (vidWinHandle.getHandle() != null) {
            vidWinHandle.getHandle().setWindow(videoWindow.getWinId());
            videoWindow.setWindow(vidWinHandle);
            videoWindow.Show(true);
        } else {
            LOG.error("vidWinHandle.getHandle() is null");
        }
    }
}
