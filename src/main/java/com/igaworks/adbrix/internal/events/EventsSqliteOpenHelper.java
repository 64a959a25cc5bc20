/*
 * Opens the events SQLite database at schema version 1, creating the Events table from
 * EventsSqlScripts when the file is new. Both upgrade and downgrade drop the table and rebuild it,
 * so stored events are lost on any version change. Failures there are logged and not rethrown.
 */
package com.igaworks.adbrix.internal.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.database.EventsSqlSource;
import com.igaworks.adbrix.internal.support.logger.Logger;

public class EventsSqliteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "EventsSqliteOpenHelper";

    /**
     * The schema source is fixed here, so the table definition always comes from EventsSqlScripts.
     */
    private final EventsSqlSource schema = new EventsSqlScripts();
    private final Logger logger;

    public EventsSqliteOpenHelper(Context context) {
        // Version 1 is passed to the framework; opening a file that carries a different version
        // triggers onUpgrade or onDowngrade below.
        super(context, "com_igaworks_adbrix_events.db", null, 1);
        this.logger = Adbrix.getInstance().getLogger();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(schema.getCreateTableQuery());

        logger.v(TAG, "Events Database onCreate");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.v(TAG, "Events Database onDowngrade");
        try {
            db.execSQL(schema.getDropTableQuery());
            onCreate(db);
            // Sets the stored version back to 1 after the table is rebuilt by reusing onCreate.
            db.setVersion(1);
        } catch (Exception e) {
            logger.e(TAG, "Events Database onDowngrade failed!", e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        try {
            // The old table is dropped rather than migrated, so unsent events do not survive an
            // upgrade.
            db.execSQL(schema.getDropTableQuery());
            db.execSQL(schema.getCreateTableQuery());

            logger.v(TAG, "Events Database onUpgrade");
        } catch (Exception e) {
            logger.e(TAG, "Events Database onUpgrade failed!");
        }
    }
}
