/*
 * A gallery image entry for the photo picker, holding a path plus enabled and selected flags.
 */
package com.igaworks.adbrix.internal.upload;

import java.io.Serializable;

/**
 * Serializable because UploadPhoto keeps one as source and travels in Intent extras.
 */
public final class GalleryItem implements Serializable {
    public boolean enabled;

    public String path;

    public boolean selected;

    /**
     * Compares only enabled and path; selected is ignored.
     */
    @Override
    public final boolean equals(Object obj ) {
        if ( this == obj) {
            return true;

        }
        if( obj == null) {
            return false;

        }

        if (GalleryItem.class == obj.getClass()) {
            final GalleryItem item = (GalleryItem) obj;
            if (enabled != item.enabled) {
                return false;
            }
            final String otherPath = item.path;
            if (path != null) return path.equals(otherPath);
            return otherPath == null;

        }
        return false;
    }
    @Override
    public final int hashCode() {
        // Agrees with equals: for example, a null path with enabled true hashes to 0 + 31 = 31.
        return (path !=null ? path.hashCode() : 0) + ((enabled ? 1 : 0) * 31);
    }
}
