/*
 * Keeps, for each collaboration uuid, the media uuids already recorded, so countNewMedia can tell
 * how many of a freshly fetched media list were not seen before. replaceMediaUuids and addMedia
 * write entries, countNewMedia reads them, and pruneCollaborations drops entries whose
 * collaboration is no longer listed. All four share the items list and guard it with one
 * read-write lock, so reads may overlap but writes run alone. Entries are found by a linear scan
 * that stops at the first match.
 */
package net.dalnovan.iws.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.Collaboration;

public class CollaborationMediaStore {

    /**
     * Persisted under the name mItems for both Gson and Jackson.
     */
    @SerializedName("mItems")
    @JsonProperty("mItems")
    private final List<CollaborationMediaEntry> items = new ArrayList<>();

    /**
     * Transient, so Gson leaves it out of the stored form; this one lock covers every access to
     * items.
     */
    private final transient ReadWriteLock lock = new ReentrantReadWriteLock();

    public final void replaceMediaUuids(final String collaborationUuid, final List<FileMedia> medias) {
        try {
            lock.writeLock().lock();
            boolean found = false;
            // Copies the uuids in input order into a new list sized to the input; an empty medias
            // list yields an entry with no uuids rather than removing the entry.
            final List<String> mediaUuids = new ArrayList<>(medias.size());
            for (final FileMedia fileMedia : medias) {
                mediaUuids.add(fileMedia.getMediaUuid());
            }
            // Only the first entry for the uuid is replaced; if none exists, a new one is appended
            // below.
            for (final CollaborationMediaEntry collaborationMediaEntry : items) {
                if (collaborationMediaEntry.getCollaborationUuid().equals(collaborationUuid)) {
                    collaborationMediaEntry.setMediaUuids(mediaUuids);
                    found = true;
                    break;
                }
            }
            if (!found) {
                final CollaborationMediaEntry collaborationMediaEntry = new CollaborationMediaEntry(collaborationUuid);
                collaborationMediaEntry.setMediaUuids(mediaUuids);
                items.add(collaborationMediaEntry);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void addMedia(final FileMedia newMedia) {
        try {
            lock.writeLock().lock();
            boolean found = false;
            for (final CollaborationMediaEntry collaborationMediaEntry : items) {
                if (collaborationMediaEntry.getCollaborationUuid().equals(newMedia.getCollaborationUuid())) {
                    final List<String> mediaUuids = collaborationMediaEntry.getMediaUuids();
                    // Skips uuids already present, so adding the same media twice leaves the list
                    // unchanged.
                    if (!mediaUuids.contains(newMedia.getMediaUuid())) {
                        mediaUuids.add(newMedia.getMediaUuid());
                        collaborationMediaEntry.setMediaUuids(mediaUuids);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                final CollaborationMediaEntry collaborationMediaEntry = new CollaborationMediaEntry(newMedia.getCollaborationUuid());
                // mutable list, so later media of the same collaboration can be appended
                collaborationMediaEntry.setMediaUuids(new ArrayList<>(Collections.singletonList(newMedia.getMediaUuid())));
                items.add(collaborationMediaEntry);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final int countNewMedia(final String collaborationUuid, final List<FileMedia> fileMedia) {
        // An empty input returns 0 without taking the lock.
        if (fileMedia.size() == 0) return 0;
        else {
            // Starts from the input size and subtracts one for each input media whose uuid is
            // already stored under collaborationUuid; e.g. inputs A, B, C against stored A, C give
            // 3 - 2 = 1.
            int newMediaCount = fileMedia.size();
            try {
                lock.readLock().lock();
                for (final FileMedia media : fileMedia) {
                    for (final CollaborationMediaEntry collaborationMediaEntry : items) {
                        if (collaborationMediaEntry.getCollaborationUuid().equals(collaborationUuid)) {
                            for (final String mediaUuid : collaborationMediaEntry.getMediaUuids()) {
                                if (mediaUuid.equals(media.getMediaUuid())) {
                                    newMediaCount--;
                                    // Stops at the first stored match, so one input media lowers
                                    // the count at most once per entry.
                                    break;
                                }
                            }
                        }
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
            return newMediaCount;
        }
    }

    /**
     * Remove any collaboration uuids which are not in the given list.
     * @param collaborations The collaborations to keep.
     */
    public final void pruneCollaborations(final List<Collaboration> collaborations) {
        try {
            lock.writeLock().lock();
            // Runs under the write lock, so countNewMedia never iterates items while entries are
            // being removed.
            items.removeIf(card -> !Collaboration.contains(collaborations, card.getCollaborationUuid()));
        } finally {
            lock.writeLock().unlock();
        }
    }
}
