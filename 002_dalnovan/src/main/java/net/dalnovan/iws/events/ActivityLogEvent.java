/*
 * Collects log entries under a name, keyed by a numeric offset, and returns them in ascending
 * offset order. Entries live in a TreeMap, so getEntries sorts by offset whatever the insertion
 * order. An offset that is already taken is shifted upward rather than overwritten.
 */
package net.dalnovan.iws.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.util.Pair;

public class ActivityLogEvent {
    private String name;
    private Map<Long, String> entries;

    public ActivityLogEvent(String name) {
        this.name = name;
        this.entries = new TreeMap<>();
    }

    public final void addEntry(long offset, String entry) {
        // Move past offsets that are already taken
        long actualOffset = offset;
        // Probes upward one key at a time until a free slot is found. With entries at 5 and 6,
        // adding at offset 5 stores the new entry at 7.
        while (entries.containsKey(actualOffset))
            actualOffset++;
        this.entries.put(actualOffset, entry);
    }

    public final List<Pair<Long, String>> getEntries() {
        List<Pair<Long, String>> result = new ArrayList<>();
        // Builds a fresh list on each call, so edits to the returned list leave the stored entries
        // untouched.
        this.entries.forEach((k, v) -> result.add(new Pair<>(k, v)));
        return result;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCollaborationUuid() {
        return this.name;
    }
}
