/*
 * Content shown inside an expand bar that can be disabled and disposed.
 */
package net.dalnovan.iws.ui.element.incident;

import net.dalnovan.iws.ui.element.DisposableController;

public interface ExpandBarContentController extends DisposableController {

    void setDisabled(boolean disabled);

}
