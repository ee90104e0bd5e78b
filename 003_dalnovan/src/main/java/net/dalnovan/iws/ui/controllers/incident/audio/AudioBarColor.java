/*
 * The three bar colours, each holding the hex string that AudioBar.setColor puts into the bar's
 * inline background style.
 */
package net.dalnovan.iws.ui.controllers.incident.audio;

public enum AudioBarColor
{
	RED("#FC0D1B"),
	ORANGE("#FFB400"),
	GREEN("#29FD2F");

	private String mHexColor;

	private AudioBarColor(final String hexColor)
	{
		mHexColor = hexColor;
	}

	public String getHexColor()
	{
		return mHexColor;
	}
}
