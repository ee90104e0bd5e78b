/*
 * Empty controller class with no fields, methods or FXML-bound nodes.
 */
package net.dalnovan.iws.ui.dialogs;

public class VideoDeviceUnavailableController {

}
