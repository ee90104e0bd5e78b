/*
 * Contract for a window's content controller: content shift and disposal.
 */
package net.dalnovan.iws.ui.components.mdi;

import net.dalnovan.iws.ui.element.DisposableController;

public interface DesktopWindowContent extends DisposableController {
	void setContentShift(double offset);
}
