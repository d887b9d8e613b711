package com.belritix.smartmansions.database;

import android.net.Uri;

/**
 * The tables of a tour database. Each tour zip holds one SQLite file with these tables; the last
 * segment of a content uri names the table that {@link MansionsDataProvider#query} reads.
 */
public final class MansionsDataProviderTable {

    /**
     * Only the last path segment reaches MansionsDataProvider.query, so renaming a table means
     * changing it here and in the tour database together.
     */
    private static final String AUTHORITY = "com.belritix.smartmansions.database";

    /**
     * No instances; the class only groups the uris.
     */
    private MansionsDataProviderTable() {
    }

    /**
     * The rooms (stops) of a tour, one row per stop.
     */
    public static final class MansionRoomData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rooms");
    }

    /**
     * The substops a room lists in its "substops" column.
     */
    public static final class MansionSubstopData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/substops");
    }

    /**
     * The points where a ride moves from one set of stops to the next.
     */
    public static final class CrossPointsData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/crosspoints");
    }
}
