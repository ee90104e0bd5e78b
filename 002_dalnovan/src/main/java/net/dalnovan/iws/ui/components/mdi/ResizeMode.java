/*
 * Edge or corner being resized; NONE makes a drag move the window.
 */
package net.dalnovan.iws.ui.components.mdi;

enum ResizeMode {
	NONE, TOP, LEFT, BOTTOM, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
