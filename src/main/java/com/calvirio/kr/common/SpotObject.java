package com.calvirio.kr.common;

import android.location.Location;

/**
 * One row of the spots table plus the values search() computes for it. distance is the distance in
 * metres from the searched location.
 */
public class SpotObject {
    String title;
    String text;
    String link;
    int id;
    double lat;
    double lng;
    double distance;
    long lastNotify;
    double radius;
    /**
     * Excluded from Java serialization and rebuilt from lat and lng in search().
     */
    transient Location location;

    @Override
    public String toString() {
        return "SpotObject{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", link='" + link + '\'' +
                ", id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                ", distance=" + distance +
                ", radius=" + radius +
                ", location=" + location +
                '}';
    }
}
