/*
 * Holds one red, green and blue triple that is set in the constructor and never changed, since
 * there are no setters; toString prints the three values for logging.
 */
package net.dalnovan.iws_desktop_context.context.extra;

public class IncidentColor {
    private int mGreen;

    private int mRed;

    private int mBlue;

    public IncidentColor(int red, int green, int blue) {
        mGreen = green;
        mRed = red;
        mBlue = blue;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getRed() {
        return mRed;
    }

    public int getBlue() {
        return mBlue;
    }

    @Override
    public String toString() {
        return "IncidentColor [Red=" + mRed + ", Green=" + mGreen + ", Blue=" + mBlue + "]";
    }



}
