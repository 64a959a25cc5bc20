/*
 * Stores analytics event JSON objects in a local SQLite table named Events and reads them back as
 * a JSON array. insertEvents wraps the per-event inserts in one transaction, and insertEvent
 * flattens each object into columns, moving the abx:items array out of param into its own items
 * column. loadEvents and buildParams undo that split when they rebuild the objects. countEvents
 * and deleteEvents act on the whole table. Except for insertEvents, which only ends its
 * transaction in a finally block, the methods log failures and swallow them, returning a default
 * result instead of throwing.
 */
package com.igaworks.adbrix.internal.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.json.JsonUtils;
import com.igaworks.adbrix.internal.json.SafeJSONArray;
import com.igaworks.adbrix.internal.json.SafeJSONObject;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.util.CursorUtils;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDao {

    private static final String TAG = "EventsDao";

    /**
     * Supplies the database for every call; each method asks it for a readable or writable handle
     * per call instead of keeping one open.
     */
    private final SQLiteOpenHelper helper;
    private final Logger logger;

    public EventsDao(SQLiteOpenHelper helper) {
        this.helper = helper;
        // The logger comes from the Adbrix singleton at construction time, so that instance must
        // already be available when a DAO is built.
        this.logger = Adbrix.getInstance().getLogger();
    }

    public void insertEvents(JSONArray eventList) {
        logger.d(TAG, LogFormatter.format("insertEvents. length: ", eventList.length()));
        // Opening the database sits outside the try, so a failure here reaches the caller, unlike
        // most failures inside the loop.
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // One transaction lets a batch of rows commit together; insertEvent catches its own
            // exceptions, so one bad row does not stop the batch from being marked successful.
            db.beginTransaction();
            for (int i = 0; i < eventList.length(); i++) {
                JSONObject event = eventList.optJSONObject(i);
                // Null or empty entries, such as a non-object element that optJSONObject cannot
                // return, are skipped with a warning and never become rows.
                if (ObjectChecker.isEmpty(event)) {
                    logger.w(TAG, "event is null or empty");
                } else {
                    insertEvent(JsonUtils.toSafeJSONObject(event), db);
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    public int countEvents() {
        Cursor cursor = null;
        int count = 0;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Only the ID column is fetched because only the number of rows is needed; on any
            // failure the method returns 0.
            cursor = db.query("Events", new String[]{"ID"}, null, null, null, null, null);
            count = cursor.getCount();
        } catch (SQLiteFullException e) {
            logger.e(TAG, "Disk full error during event insert", e);
        } catch (SQLiteConstraintException e) {
            logger.e(TAG, "Constraint violation during event insert", e);
        } catch (Exception e) {
            logger.e(TAG, "Unexpected error during event insert", e);
        } finally {
            CursorUtils.close(cursor);
        }

        return count;
    }

    public void deleteEvents() {

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A null where clause removes every row, and the returned count is what gets logged.
            int deletedRowCount = db.delete("Events", null, null);

            logger.d(TAG, LogFormatter.format("All events are deleted. deletedRowCount: ", deletedRowCount));

        } catch (SQLiteFullException e) {
            logger.e(TAG, "Disk full error during event insert", e);
        } catch (SQLiteConstraintException e) {
            logger.e(TAG, "Constraint violation during event insert", e);
        } catch (Exception e) {
            logger.e(TAG, "Unexpected error during event insert", e);
        }
    }

    /**
     * Returns null for a missing or empty user_properties object so the column is stored as SQL
     * NULL.
     */
    private String extractUserProperties(JSONObject packet) {
        if (ObjectChecker.isEmpty(packet)) return null;

        JSONObject userProperties = packet.optJSONObject("user_properties");

        if (ObjectChecker.isEmpty(userProperties)) return null;

        return JsonUtils.toSafeJSONObject(userProperties).toString();
    }

    /**
     * Builds a copy of the parameters without abx:items; null or empty input yields the serialized
     * empty object. If an exception stops the loop, the keys copied so far are still returned.
     */
    private String serializeParams(JSONObject parameters) {
        SafeJSONObject safeJSONObject = new SafeJSONObject();

        if (ObjectChecker.isEmpty(parameters)) {
            return safeJSONObject.toString();
        }

        try {
            Iterator<String> iterator = parameters.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // items are stored in their own column
                if ("abx:items".equals(key)) {
                    continue;
                }

                safeJSONObject.put(key, parameters.get(key));
            }

        } catch (Exception e) {
            Adbrix.getInstance().getLogger().w(TAG, e);
        }
        return safeJSONObject.toString();
    }

    public JSONArray loadEvents() {
        JSONArray eventList = new JSONArray();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            // All rows are read with no where clause and no ordering argument; the column list
            // must match the names written by insertEvent.
            cursor = db.query("Events",
                    new String[]{
                            "last_firstopen_id",
                            "last_deeplink_id",
                            "last_open_id",
                            "prev_id",
                            "event_datetime",
                            "event_group",
                            "event_name",
                            "param",
                            "items",
                            "session_interval",
                            "session_length",
                            "log_id",
                            "session_id",
                            "user_snapshot_id",
                            "user_properties"
                    },
                    null, null, null, null, null);

            while (cursor.moveToNext()) {
                SafeJSONObject baseEvent = new SafeJSONObject();
                // A failure partway through a row is logged and the partly filled object is still
                // added to the result.
                try {
                    baseEvent.put("last_firstopen_id", cursor.getString(cursor.getColumnIndexOrThrow("last_firstopen_id")));
                    baseEvent.put("last_deeplink_id", cursor.getString(cursor.getColumnIndexOrThrow("last_deeplink_id")));
                    baseEvent.put("last_open_id", cursor.getString(cursor.getColumnIndexOrThrow("last_open_id")));
                    baseEvent.put("prev_id", cursor.getString(cursor.getColumnIndexOrThrow("prev_id")));
                    baseEvent.put("event_datetime", cursor.getString(cursor.getColumnIndexOrThrow("event_datetime")));
                    // The event_group column goes back under the key group, mirroring insertEvent,
                    // which reads group and writes event_group.
                    baseEvent.put("group", cursor.getString(cursor.getColumnIndexOrThrow("event_group")));
                    baseEvent.put("event_name", cursor.getString(cursor.getColumnIndexOrThrow("event_name")));
                    // Rejoins the stored param text with the separately stored items text into one
                    // param object.
                    baseEvent.put("param", buildParams(
                            cursor.getString(cursor.getColumnIndexOrThrow("param")),
                            cursor.getString(cursor.getColumnIndexOrThrow("items"))));
                    // These columns are declared TEXT, but the long values written by insertEvent
                    // are read back as numbers through getLong.
                    baseEvent.put("session_interval", cursor.getLong(cursor.getColumnIndexOrThrow("session_interval")));
                    baseEvent.put("session_length", cursor.getLong(cursor.getColumnIndexOrThrow("session_length")));
                    baseEvent.put("log_id", cursor.getString(cursor.getColumnIndexOrThrow("log_id")));
                    baseEvent.put("session_id", cursor.getString(cursor.getColumnIndexOrThrow("session_id")));
                    // location and ci are sent as fixed placeholders; user_properties is stored as
                    // SQL NULL when it was empty and then reads back as an empty object.
                    baseEvent.put("location", null);
                    baseEvent.put("user_snapshot_id", cursor.getString(cursor.getColumnIndexOrThrow("user_snapshot_id")));
                    String userProperties = cursor.getString(cursor.getColumnIndexOrThrow("user_properties"));
                    baseEvent.put("user_properties", ObjectChecker.isEmpty(userProperties) ? new JSONObject() : new SafeJSONObject(userProperties));
                    baseEvent.put("ci", new JSONObject());
                } catch (Exception e) {
                    logger.w(TAG, e);
                }

                eventList.put(baseEvent);
            }

        } catch (SQLiteFullException e) {
            logger.e(TAG, "Disk full error during event insert", e);
        } catch (SQLiteConstraintException e) {
            logger.e(TAG, "Constraint violation during event insert", e);
        } catch (Exception e) {
            // On a query failure the array holds only the rows built before it, so callers can get
            // a partial list.
            logger.e(TAG, "Unexpected error during event insert", e);
        } finally {
            CursorUtils.close(cursor);
        }

        return eventList;
    }

    /**
     * Maps one event object onto the Events columns; missing string fields become null and missing
     * session numbers use optLong's default.
     */
    private void insertEvent(JSONObject event, SQLiteDatabase db) {

        try {

            SafeJSONObject safeEvent = JsonUtils.toSafeJSONObject(event);
            ContentValues cv = new ContentValues();

            String eventName = safeEvent.optString("event_name", null);
            String eventDatetime = safeEvent.optString("event_datetime", null);

            cv.put("last_firstopen_id", safeEvent.optString("last_firstopen_id", null));
            cv.put("last_deeplink_id", safeEvent.optString("last_deeplink_id", null));
            cv.put("last_open_id", safeEvent.optString("last_open_id", null));
            cv.put("prev_id", safeEvent.optString("prev_id", null));
            cv.put("event_datetime", eventDatetime);
            cv.put("event_group", safeEvent.optString("group", null));
            cv.put("event_name", eventName);

            JSONObject param = safeEvent.optJSONObject("param");

            // Param is copied to a safe object before serialization, and that copy is also the
            // source for the items column.
            SafeJSONObject safeParam = JsonUtils.toSafeJSONObject(param);
            cv.put("param", serializeParams(safeParam));

            // The items column is set only when the params carry items, otherwise it is left out
            // of the row and stays NULL.
            if (ObjectChecker.hasItems(param)) {
                cv.put("items", extractItems(safeParam));
            }

            cv.put("session_interval", safeEvent.optLong("session_interval"));
            cv.put("session_length", safeEvent.optLong("session_length"));
            cv.put("log_id", safeEvent.optString("log_id", null));

            cv.put("session_id", safeEvent.optString("session_id", null));

            cv.put("user_snapshot_id",
                    safeEvent.optString("user_snapshot_id", null));

            // User properties are read from the original event argument, not from the safe copy
            // made above.
            cv.put("user_properties", extractUserProperties(event));

            // With CONFLICT_IGNORE a row breaking a constraint, such as a null log_id against the
            // NOT NULL column, is skipped and -1 is returned instead of an exception being thrown.
            long rowId = db.insertWithOnConflict("Events", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

            if (-1 == rowId) {
                logger.w(TAG, LogFormatter.format("Insert event is failed. name: ", eventName, ", when: ", eventDatetime));
            }
        } catch (SQLiteFullException e) {
            logger.e(TAG, "Disk full error during event insert", e);
        } catch (SQLiteConstraintException e) {
            logger.e(TAG, "Constraint violation during event insert", e);
        } catch (Exception e) {
            logger.e(TAG, "Unexpected error during event insert", e);
        }
    }

    /**
     * Returns null for a missing or empty array so that no empty list is stored.
     */
    private String extractItems(JSONObject params) {
        JSONArray items = params.optJSONArray("abx:items");

        if (ObjectChecker.isEmpty(items)) {
            return null;
        }

        return JsonUtils.arrayToString(items);
    }


    /**
     * Rebuilds a param object from its stored text. For example, param {"a":1} with items
     * [{"id":"x"}] gives {"a":1,"abx:items":[{"id":"x"}]}, while an empty param string gives null
     * and an empty items string leaves param without abx:items.
     */
    private SafeJSONObject buildParams(String paramString, String itemString) {

        SafeJSONObject param = null;
        SafeJSONArray items = null;

        if (ObjectChecker.isEmpty(paramString)) {
            return param;
        }

        try {
            param = new SafeJSONObject(paramString);
        } catch (JSONException e) {
            logger.w(TAG, e);
        }

        if (ObjectChecker.isEmpty(itemString)) {
            return param;
        }

        try {
            items = new SafeJSONArray(itemString);
        } catch (JSONException e) {
            logger.w(TAG, e);
        }

        if (ObjectChecker.isEmpty(items)) {
            return param;
        }

        try {
            param.put("abx:items", items);
        } catch (JSONException e) {
            logger.w(TAG, e);
        }
        return param;
    }

}
