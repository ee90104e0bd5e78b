/*
 * Receives each decoded video image and notice that decoding ended.
 */
package net.dalnovan.iws.ui.components.video;

import javafx.scene.image.Image;

public interface ImageDecodedListener {
    void onImageDecoded(Image image);
    void onDecoderStopped();
}
