package net.dalnovan.iws.ui.dialogs;

/**
 * Alert title style
 *
 */
public enum TitleStyle
{
	/**
	 * Passed to title dialog constructors to choose how the dialog is rendered.
	 */
	ALERT,
	QUESTION,
	INFO,
	DALNOVAN,
	MAP
}
