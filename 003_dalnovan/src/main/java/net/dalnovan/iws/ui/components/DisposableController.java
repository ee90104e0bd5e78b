/*
 * Extends the same-named interface from the element package and declares a no-argument dispose
 * method.
 */
package net.dalnovan.iws.ui.components;

public interface DisposableController extends net.dalnovan.iws.ui.element.DisposableController {

  void dispose();

}
