/*
 * Contract for controllers that release their resources when asked to.
 */
package net.dalnovan.iws.ui.element;

public interface DisposableController {
    void dispose();
}
