/*
 * Key with value equality over an ordered list of strings, usable in hash maps and sets.
 */
package net.dalnovan.iws.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringListKey {
    private final List<String> values;

    public StringListKey(String... values) {
        // Copies the varargs into a fresh ArrayList, so later edits to the caller's array change
        // neither the key nor its hash.
        this.values = new ArrayList<>(Arrays.asList(values));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StringListKey other = (StringListKey) o;

        // List equality is element by element and depends on order: keys built from ("a","b") and
        // ("b","a") are unequal.
        if (values != null ? !values.equals(other.values) : other.values != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return values != null ? values.hashCode() : 0;
    }
}
