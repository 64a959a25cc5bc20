/*
 * A serializable record of a picked image whose identity is its path plus whether it came from the
 * camera. id and selection take no part in equals or hashCode, so toggling selection never moves
 * an item within a hash set.
 */
package com.calvirio.kr.upload;

import java.io.Serializable;

public class ImageItem implements Serializable {
    String path;
    int id;
    boolean selection;
    boolean fromCamera;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem imageItem = (ImageItem) o;

        if (fromCamera != imageItem.fromCamera) return false;
        return path != null ? path.equals(imageItem.path) : imageItem.path == null;

    }

    @Override
    public int hashCode() {
        int result = (fromCamera ? 1 : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
