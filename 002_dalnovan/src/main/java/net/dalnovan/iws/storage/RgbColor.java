/*
 * Holds three int color channels given at construction, stored without range checks, with getters
 * and a readable string form.
 */
package net.dalnovan.iws.storage;

public class RgbColor {

	private int Green;

	private int Red;

	private int Blue;

	public RgbColor(int red, int green, int blue) {
		Green = green;
		Red = red;
		Blue = blue;
	}

	public final int getGreen() {
		return Green;
	}

	public final int getRed() {
		return Red;
	}

	public final int getBlue() {
		return Blue;
	}

	@Override
	public String toString() {
		// Prints Red, Green and Blue in that order under the IncidentColor label. For (255, 0, 10)
		// the result is "IncidentColor [Red=255, Green=0, Blue=10]".
		return "IncidentColor [Red=" + Red + ", Green=" + Green
				+ ", Blue=" + Blue + "]";
	}

}
