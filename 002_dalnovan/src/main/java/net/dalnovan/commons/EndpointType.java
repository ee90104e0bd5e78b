/*
 * Parses an endpoint type name ignoring case; null or unmatched text, for example "iws " with a
 * trailing space, gives UNKNOWN.
 */
package net.dalnovan.commons;

public enum EndpointType {
    IWS, CHAN, UNKNOWN;

    public static EndpointType getValue(String type) {
        EndpointType typeVal;
        if ("iws".equalsIgnoreCase(type)) {
            typeVal = IWS;
        } else if ("chan".equalsIgnoreCase(type)) {
            typeVal = CHAN;
        } else {
            typeVal = UNKNOWN;
        }

        return typeVal;
    }
}
