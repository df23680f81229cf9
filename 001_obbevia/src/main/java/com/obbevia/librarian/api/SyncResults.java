/*
 * Carries the outcome of one library sync: an id, library name, coordinate type, the sync duration
 * and a count of new instances. The public constructor sets all five values once, and the getters
 * read them back; the class adds no setters to the HATEOAS API model base.
 */
package com.obbevia.librarian.api;

import com.obbevia.api.data.HATEOASApiModel;

public final class SyncResults extends HATEOASApiModel {

    private Long id;

    private String libraryName;

    private String coordinateType;

    private long syncDuration;

    private int newInstances;

    /**
     * Leaves every field at its default: id, libraryName and coordinateType are null, and both
     * counters are zero.
     */
    protected SyncResults() {
    }

    public SyncResults(final Long id,
                       final String libraryName,
                       final String coordinateType,
                       final long syncDuration,
                       final int newInstances) {
        this.id = id;
        this.libraryName = libraryName;
        this.coordinateType = coordinateType;
        this.syncDuration = syncDuration;
        this.newInstances = newInstances;
    }

    public Long getId() {
        return id;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public long getSyncDuration() {
        return syncDuration;
    }

    public int getNewInstances() {
        return newInstances;
    }

}
