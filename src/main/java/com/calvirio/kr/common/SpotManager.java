/*
 * Keeps a local SQLite store of spots and of recent notifications, and turns a device location
 * into at most one spot notification. upgrade replaces the spots table from a JSON payload.
 * checkNearSpot obtains a location and search filters spots by a bounding box, exact distance,
 * each spot's radius and the 24-hour notify log. The nearest remaining spot is recorded with
 * setNotifiedSpot and then shown. Every database method opens the shared db field through open()
 * and closes it with close() before returning, so no connection is held between calls.
 */
package com.calvirio.kr.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PointF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calvirio.kr.App;
import com.calvirio.kr.IntroActivity;
import com.calvirio.kr.MyFirebaseMessagingService;
import com.calvirio.kr.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance obtained through getSpotManager; the database file path is fixed when it is
 * constructed.
 */
public class SpotManager {
    /**
     * Current connection; close() sets it back to null after each operation.
     */
    SQLiteDatabase db;
    File dbFile;
    static SpotManager spotManager;

    /**
     * Spots schema; radius is in metres and defaults to 2000, and createdat holds the seconds
     * value bound by upgrade.
     */
    private final String initSpotsQuery = "CREATE TABLE IF NOT EXISTS spots (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, lat REAL, lng REAL, 'text' TEXT, radius INTEGER DEFAULT 2000, createdat INTEGER)";
    /**
     * Each row logs a shown spot: the 'text' column receives the spot title from setNotifiedSpot,
     * and lastnotify holds epoch seconds.
     */
    private final String initNotifyQuery = "CREATE TABLE IF NOT EXISTS notify (id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lng REAL, 'text' TEXT, lastnotify INTEGER)";
    private static final String TAG = "SpotManager";

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot build two
     * instances.
     */
    public static synchronized SpotManager getSpotManager() {
        if (spotManager == null)
            spotManager = new SpotManager();
        return spotManager;
    }

    /**
     * Only resolves the database path; the file is opened or created on the first open().
     */
    private SpotManager() {
        Context context = App.getApp();
        File path = context.getFilesDir();
        dbFile = new File(path, "spots.db");
    }

    /**
     * Reuses an open connection, otherwise opens or creates spots.db and stores it in db, which
     * callers then use directly.
     */
    private SQLiteDatabase open() {
        if (db != null && db.isOpen()) {
            return db;
        }
        db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        return db;
    }

    /**
     * Replaces every spot with the objects in jobj's "spots" array and returns true only when all
     * inserts were committed.
     */
    public boolean upgrade(JSONObject jobj) {
        open();
        boolean res = false;
        Log.d(TAG, "upgrade: 1");
        try {
            // The drop runs inside the transaction, so a later failure rolls back to the old rows.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS spots");
            db.execSQL(initSpotsQuery);
            // notify is only created if absent, so the 24-hour notify log survives an upgrade.
            db.execSQL(initNotifyQuery);


            JSONArray jarray = jobj.optJSONArray("spots");
            // Without a spots array the transaction ends unmarked, so the drop is rolled back and
            // false is returned; close() also nulls db, so the finally block skips a second
            // endTransaction.
            if (jarray == null) {
                db.endTransaction();
                close();
                return false;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            String sql = "INSERT INTO spots (title, 'text', link, lat, lng, radius, createdat) values ( ?, ?, ?, ?, ?, ?, ?);";
            SQLiteStatement statement = db.compileStatement(sql);
            // One compiled statement is rebound for each element; optString gives an empty string
            // and optDouble gives NaN for a missing field.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject o = jarray.optJSONObject(i);
                // Round-trips seconds through milliseconds and back, giving the input value: 100
                // becomes 100000 ms and then 100 again; a missing createdat binds 0.
                long created = new Date(o.optLong("createdat") * 1000).getTime() / 1000;
                statement.bindString(1, o.optString("title"));
                statement.bindString(2, o.optString("text"));
                statement.bindString(3, o.optString("link"));
                statement.bindDouble(4, o.optDouble("lat"));
                statement.bindDouble(5, o.optDouble("lng"));
                // Bound as a double into an INTEGER column; a missing radius binds 2000 metres, the
                // column default.
                statement.bindDouble(6, o.optDouble("radius", 2000));
                statement.bindLong(7, created);
                statement.execute();
            }
            statement.close();

            db.setTransactionSuccessful();
            res = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        close();
        return res;
    }
    /**
     * Empties the whole notify log so every spot can be notified again; errors go to
     * CrashlyticsManager, and the database is closed on both paths.
     */
    public void clearRecentNotify(){
        open();
        try {
            db.execSQL("delete from notify ");
            close();
        } catch (Exception e) {
            CrashlyticsManager.getInstance().sendCrashError(e);
            close();
        }
    }

    /**
     * Returns each notify row from the last 24 hours as "lat/lng/text", after deleting older rows
     * from the table.
     */
    public List<String> getRecentNotify() {
        ArrayList<String> res = new ArrayList<>();
        try {
            long lastNotice = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, -24);
            // Cutoff in epoch seconds to match lastnotify; a row stamped 25 hours ago falls below
            // it and is deleted.
            lastNotice = calendar.getTimeInMillis() / 1000;
            String cquery = "";

            open();
            cquery = "delete from notify where lastnotify<" + lastNotice;
            db.execSQL(cquery);

            String query = "select text,lat,lng from notify ";

            Cursor mainCursor = db.rawQuery(query, null);

            while (mainCursor.moveToNext()) {
                String text = mainCursor.getString(0);
                double lat = mainCursor.getDouble(1);
                double lng = mainCursor.getDouble(2);
                // search splits this on "/" and reads indexes 0 and 1, so lat and lng must stay
                // first, e.g. "37.5/127.0/Title".
                res.add(String.valueOf(lat) + "/" + String.valueOf(lng) + "/" + text);
            }
            mainCursor.close();
            close();
        } catch (Exception e) {
            CrashlyticsManager.getInstance().sendCrashError(e);
            close();
        }


        return res;
    }

    /**
     * Returns spots whose distance from loc is within their own radius and that are not in the
     * recent notify log, nearest first.
     */
    public List<SpotObject> search(Location loc) {
        ArrayList<SpotObject> res = new ArrayList<>();
        // Coordinates are narrowed to float to fit PointF, with x as latitude and y as longitude
        // throughout.
        float lat = (float) loc.getLatitude();
        float lng = (float) loc.getLongitude();
        PointF center = new PointF(lat, lng);

        // 33000 metres: a 30 km box with a ten percent margin, so only rows inside it get an exact
        // distance check.
        double maxDistance = 30000.0f * 1.1;

        PointF north = calculateDerivedPosition(center, maxDistance, 0);
        PointF east = calculateDerivedPosition(center, maxDistance, 90);
        PointF south = calculateDerivedPosition(center, maxDistance, 180);
        PointF west = calculateDerivedPosition(center, maxDistance, 270);
        // Box edges come from calculateDerivedPosition; 33000 m is about 0.297 degrees of
        // latitude, so a centre at latitude 37 gives roughly 36.70 to 37.30.
        String coordBounds = " WHERE lat > " + south.x + " AND lat < " + north.x + " AND lng < " + east.y + " AND lng > " + west.y;

        String query = "select * from spots " + coordBounds;

        open();
        ArrayList<SpotObject> cur = new ArrayList<>();
        try {
            Cursor mainCursor = db.rawQuery(query, null);

            // Columns are looked up by name because the query selects *; the quoted 'text' column
            // is read under the name text.
            int idx_id = mainCursor.getColumnIndex("id");
            int idx_title = mainCursor.getColumnIndex("title");
            int idx_text = mainCursor.getColumnIndex("text");
            int idx_lat = mainCursor.getColumnIndex("lat");
            int idx_lng = mainCursor.getColumnIndex("lng");
            int idx_radius = mainCursor.getColumnIndex("radius");
            int idx_link = mainCursor.getColumnIndex("link");




            Log.d(TAG, "search: " + query);
            while (mainCursor.moveToNext()) {
                SpotObject so = new SpotObject();
                so.id = mainCursor.getInt(idx_id);
                so.title = mainCursor.getString(idx_title);
                so.text = mainCursor.getString(idx_text);
                so.lat = mainCursor.getDouble(idx_lat);
                so.lng = mainCursor.getDouble(idx_lng);
                so.radius = mainCursor.getDouble(idx_radius);
                so.link = mainCursor.getString(idx_link);
                so.location = new Location("latlng");
                so.location.setLatitude(so.lat);
                so.location.setLongitude(so.lng);
                cur.add(so);
            }
            mainCursor.close();

            // The database is closed before getRecentNotify, which opens it again itself.
            close();
        }catch (Exception e){
            CrashlyticsManager.getInstance().sendCrashError(e);
            close();
        }
        List<String> recentNotify = getSpotManager().getRecentNotify();
        for (SpotObject so : cur) {
            // Distance in metres from Location.distanceTo, compared against the spot's radius,
            // which is also in metres.
            so.distance = loc.distanceTo(so.location);
            try {
                if (so.distance <= so.radius) {
                    String info = so.text + "/" + so.lat + "/" + so.lng + "/" + so.distance;

                    // skip spots already notified within the last 24 hours
                    boolean ignore = false;
                    for (String str : recentNotify) {
                        // The title test is only a substring match, so the exact lat and lng
                        // comparison is what ties a log entry to this particular spot.
                        if (!ignore && str.contains(so.title)) {
                            double notifiedLat = Double.parseDouble(str.split("/")[0]);
                            double notifiedLng = Double.parseDouble(str.split("/")[1]);
                            if (so.lat == notifiedLat && so.lng == notifiedLng) {
                                Log.d(TAG, "search: ignore (notified) : " + so.title);
                                ignore = true;
                            }
                        }
                    }
                    if (!ignore) {

                        res.add(so);
                    }
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }

        }
        Collections.sort(res, new Comparator<SpotObject>() {
            @Override
            public int compare(SpotObject so1, SpotObject so2) {
                // The distance difference is truncated to int, so spots less than a metre apart
                // compare equal: 10.7 and 10.2 give 0.
                return (int) (so1.distance - so2.distance);
            }
        });

        return res;
    }

    /**
     * Logs a spot as notified now, in epoch seconds; the title goes into the 'text' column that
     * search later matches against.
     */
    public void setNotifiedSpot(SpotObject spotObject) {
        long lastNotice = System.currentTimeMillis() / 1000;
        String sql = "insert into notify ('text', lat, lng, lastnotify) values ( ?,?, ?, ?);";
        open();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, spotObject.title);
        statement.bindDouble(2, spotObject.lat);
        statement.bindDouble(3, spotObject.lng);
        statement.bindLong(4, lastNotice);
        statement.execute();
        close();
    }

    /**
     * Nulling db after closing makes the next open() create a fresh connection.
     */
    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
    }

    /**
     * Destination point from point (x latitude, y longitude, in degrees) after travelling range
     * metres on a bearing in degrees, using the spherical great-circle formula with a 6371 km
     * radius.
     */
    public static PointF calculateDerivedPosition(PointF point,
                                                  double range, double bearing) {
        double EarthRadius = 6371000; // m

        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        // Central angle in radians: 33000 m gives about 0.00518 rad.
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        double lat = Math.asin(
                Math.sin(latA) * Math.cos(angularDistance) +
                        Math.cos(latA) * Math.sin(angularDistance)
                                * Math.cos(trueCourse));

        double dlon = Math.atan2(
                Math.sin(trueCourse) * Math.sin(angularDistance)
                        * Math.cos(latA),
                Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

        // Wraps longitude into [-pi, pi): a sum of 3.2 rad becomes (3.2 + pi) % 2pi - pi, about
        // -3.083.
        double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        PointF newPoint = new PointF((float) lat, (float) lon);

        return newPoint;
    }

    /**
     * Looks up a location asynchronously and passes it to checkNearSpot(Context, Location); a
     * failed lookup only writes a log line.
     */
    public void checkNearSpot(Context context) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        Task<Location> task = client.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    checkNearSpot(context, location);
                } else {
                    // Fallback when the fused client has no cached fix: the best enabled provider
                    // meeting medium accuracy and medium power is asked for updates.
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                    criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                    criteria.setCostAllowed(true);
                    String bestProvider = locationManager.getBestProvider(criteria, true); // 위치 공급자중 지정한 조건에 가장 잘맞는 공급자 선정
                    // With no enabled provider the check is skipped.
                    if (bestProvider == null) {
                        return;
                    }
                    // Zero interval and zero distance deliver the next fix at once; the listener
                    // removes itself after the first fix, so only one check runs.
                    locationManager.requestLocationUpdates(bestProvider, 0, 0.0f, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            checkNearSpot(context, location);
                            locationManager.removeUpdates(this); // 리스너 해제
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: 3");
            }
        });
    }

    /**
     * Notifies the nearest eligible spot and logs it, so search skips that spot for the next 24
     * hours.
     */
    public void checkNearSpot(Context context, Location location) {
        if (location != null) {
            List<SpotObject> list = getSpotManager().search(location);
            // only the nearest spot is notified
            for (SpotObject so : list) {
                String appName = context.getResources().getString(R.string.app_name);
                String text = so.text;
                String url = so.link;
                Intent intent = new Intent(context, IntroActivity.class);
                if (url != null) intent.putExtra("url", url);
                // The spot is logged before the notification is sent.
                SpotManager.getSpotManager().setNotifiedSpot(so);
                Bundle bundle = new Bundle();
                bundle.putString("title", so.title);
                bundle.putString("message", text);
                // Appends the utm_medium parameter with & when a query string already exists:
                // "a?b=1" becomes "a?b=1&utm_medium=AOS", and "a" becomes "a?utm_medium=AOS".
                bundle.putString("url", url.contains("?") ? url + "&utm_medium=AOS" : url + "?utm_medium=AOS");
                bundle.putString("channelId", "touristAttraction");
                bundle.putString("channelName", "관광지 알림");
                MyFirebaseMessagingService.sendNotification(context, bundle);
                break;
            }
        }
    }
}
