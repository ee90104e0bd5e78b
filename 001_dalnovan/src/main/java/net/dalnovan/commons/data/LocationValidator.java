/*
 * Checks a "first,second" location text: both parts must be non-empty after trimming, and they
 * must not both be "0".
 */
package net.dalnovan.commons.data;

final class LocationValidator {

    private LocationValidator() { }

    static boolean isLocationValid(String location) {
        if(location == null) return false;

        // split drops trailing empty strings, so "12," gives one part and fails, while "1,2,3"
        // passes on its first two parts.
        String[] pos = location.split(",");
        if(pos.length < 2) return false;

        String pos0 = pos[0].trim();
        String pos1 = pos[1].trim();
        if(pos0.isEmpty() || pos1.isEmpty()) {
            return false;
        } else if(pos0.equalsIgnoreCase("0") && pos1.equalsIgnoreCase("0")) {
            return false;
        } else {
            return true;
        }
    }
}
