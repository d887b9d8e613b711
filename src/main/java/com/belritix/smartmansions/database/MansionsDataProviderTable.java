package com.belritix.smartmansions.database;

import android.net.Uri;

/**
 * The tables of a tour database. Each tour zip holds one SQLite file with these tables; the
 * content uri names the table that {@link MansionsDataProvider#query} reads.
 */
public final class MansionsDataProviderTable {

    public static final String AUTHORITY = "com.belritix.smartmansions.database";

    private MansionsDataProviderTable() {
    }

    /**
     * The rooms (stops) of a tour, one row per stop.
     */
    public static final class MansionRoomData {
        public static final String TABLE_NAME = "rooms";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * The substops a room lists in its "substops" column.
     */
    public static final class MansionSubstopData {
        public static final String TABLE_NAME = "substops";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }

    /**
     * The points where a ride moves from one set of stops to the next.
     */
    public static final class CrossPointsData {
        public static final String TABLE_NAME = "crosspoints";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }
}
