/*
 * Direction of a file transfer, which selects the texts FileWarningDialog shows.
 */
package net.dalnovan.iws.ui.dialogs;

public enum FileTransferDirection {
    DOWNLOAD,
    UPLOAD,
}
