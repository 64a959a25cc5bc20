/*
 * Provides the SQL that creates and drops the Events table used by the events DAO, building each
 * statement by joining string fragments with LogFormatter.
 */
package com.igaworks.adbrix.internal.events;

import com.igaworks.adbrix.internal.database.EventsSqlSource;
import com.igaworks.adbrix.internal.util.LogFormatter;

public class EventsSqlScripts implements EventsSqlSource {

    @Override
    public String getCreateTableQuery() {
        // Columns match the names written and read by EventsDao. ID autoincrements, and log_id is
        // the only NOT NULL column. The ci column is declared but never written by insertEvent,
        // and session values are declared TEXT although longs are stored.
        return LogFormatter.format("CREATE TABLE IF NOT EXISTS ",
                "Events", " (",
                "ID", " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                "last_firstopen_id", " TEXT, ",
                "last_deeplink_id", " TEXT, ",
                "last_open_id", " TEXT, ",
                "prev_id", " TEXT, ",
                "event_datetime", " TEXT, ",
                "event_group", " TEXT, ",
                "event_name", " TEXT, ",
                "param", " TEXT, ",
                "items", " TEXT, ",
                "session_interval", " TEXT, ",
                "session_length", " TEXT, ",
                "log_id", " TEXT NOT NULL, ",
                "session_id", " TEXT, ",
                "user_snapshot_id", " TEXT, ",
                "user_properties", " TEXT, ",
                "ci", " TEXT",
                ")");
    }

    @Override
    public String getDropTableQuery() {
        // Dropping removes every stored event along with the table.
        return LogFormatter.format("DROP TABLE IF EXISTS ", "Events");
    }

}
