/*
 * Prepares one image for upload and records where its bytes live. A local path is read for its
 * size and EXIF orientation. An image whose long side exceeds 1024 pixels is decoded, scaled to
 * 1024 on that side, turned upright, saved as JPEG in NetworkApi.dir and given copied EXIF tags; a
 * smaller one is used as it is. The Bitmap constructor always writes a JPEG temp file. Instances
 * travel in Intent extras, so every field is serialized except the weak view reference.
 */
package com.igaworks.adbrix.internal.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.igaworks.adbrix.internal.storage.NetworkApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public final class UploadPhoto implements Serializable {

    /**
     * For a local photo, either the original file or a resized temp copy; null for a remote one.
     */
    public File file;

    /**
     * Set by callers; equals and getFileName on local photos read it.
     */
    public String displayName;

    public final boolean remote;

    /**
     * The gallery entry this photo came from; it is serialized along with the photo.
     */
    public GalleryItem source;

    public final String path;

    /**
     * Transient, so serialization skips it and a deserialized photo has it null.
     */
    public transient WeakReference viewRef;


    /**
     * A remote photo keeps only its path, and file stays null. A local image is read from disk and
     * throws IOException when it cannot be decoded or the temp file cannot be written.
     */
    public UploadPhoto(String path, boolean remote) throws IOException {
        file = null;
        this.path = path;
        this.remote = remote;
        if (!remote) {
            this.file = new File(path);
            // A missing or unreadable EXIF block leaves orientation at -1, so no rotation is
            // applied.
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(path);
            } catch ( IOException e) {
                e.printStackTrace();
            }

            int orientation = -1;
            if ( exifInterface  != null ) {
                orientation = exifInterface.getAttributeInt( "Orientation", -1 );
            }

            int degrees = 0;
            if (orientation != -1) {
                // Only the three plain rotation values are handled; any other orientation value,
                // mirrored ones included, leaves degrees at 0.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;

                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;

                } else if ( orientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
                    degrees = 270;
                }
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( path, options);
            int longSide = options.outWidth;
            final int outHeight = options.outHeight;

            // A square image counts as landscape, since portrait needs the height to be strictly
            // greater.
            final boolean portrait = outHeight > longSide;
            if ( portrait ) {
                longSide = outHeight;
            }

            final boolean tooLarge = longSide > 1024;

            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // Images with a long side of 2048 or more are decoded at half width and half height,
            // to save memory before scaling.
            if ( longSide   >= 2048) {
            decodeOptions.inSampleSize = 2;
            }
            final Bitmap decoded = BitmapFactory.decodeFile( path, decodeOptions );
            if ( decoded == null ) {
                throw new IOException( "cannot decode " + path );
            }
            final int width = decoded.getWidth();
            final int height = decoded.getHeight();

            // Example: a 4000x3000 photo decodes at 2000x1500 and scales to 1024x768; a 3000x4000
            // photo decodes at 1500x2000 and scales to 768x1024.
            if (tooLarge) {
                int scaledWidth;
                if(portrait) {
                    scaledWidth = (1024 * width) / height;
                } else {
                    scaledWidth = 1024;
                } int scaledHeight = 1024;
                if(!portrait) {
                    scaledHeight = ((height * 1024) / width);

                }
                Bitmap scaled = Bitmap.createScaledBitmap( decoded, scaledWidth, scaledHeight, false);
                decoded.recycle();
            if ( degrees  != 0) {
                final Matrix matrix = new Matrix();
                // Rotates about the centre with filtering; createBitmap sizes the result to the
                // turned bounds, so 90 and 270 degrees swap width and height.
                matrix.setRotate( (float) degrees, scaled.getWidth() / 2.0F, scaled.getHeight() / 2.0F);
                final Bitmap unrotated = scaled;
                scaled = Bitmap.createBitmap( unrotated, 0, 0, unrotated.getWidth(), unrotated.getHeight(), matrix, true);

                unrotated.recycle();
            }
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("_tmpupload_");
                stringBuilder.append( System.currentTimeMillis() );
                // Named by the current time in milliseconds, inside the shared dir set by
                // NetworkApi.initDir.
                this.file = new File( NetworkApi.dir, stringBuilder.toString());
                this.file.createNewFile();
                final FileOutputStream fileOutputStream = new FileOutputStream( file );
                scaled.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
                fileOutputStream.close();
                scaled.recycle();

                // Copies EXIF data so metadata survives the re-encode. The pixels are already
                // rotated, so a rotated copy is then marked upright.
                UploadPhoto.copyExifTags( path, this.file.getPath() );
                if ( degrees != 0 ) {
                    UploadPhoto.markUpright( this.file.getPath() );
                }
            } else {
                // Images up to 1024 on the long side keep the original file, EXIF orientation
                // included, with no re-encode and no rotation.
                this.file = new File( path );
            }
         }
    }

    public UploadPhoto( Bitmap bitmap ) throws IOException {
        this.file = null;
        this.remote = false;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final boolean portrait = height > width;
        final boolean tooLarge = ( portrait ? height : width) > 1024;
        int scaledWidth = 1024;
        // Same target sizes as the path constructor, computed from the bitmap itself: 2000x1000
        // becomes 1024x512. They are used only when tooLarge is true.
        final int scaledHeight = portrait ? 1024 : ( height * 1024 ) / width;
        if (portrait) {
            scaledWidth = (1024 * width) / height;
        }
        final StringBuilder sb = new StringBuilder();

        sb.append("tmp_upload_");
        sb.append(System.currentTimeMillis());
        this.file = new File( NetworkApi.dir, sb.toString() );
        // Unlike the path constructor, this always writes a temp file, even for a small bitmap.
        this.file.createNewFile();

        this.path = this.file.getPath();
        final FileOutputStream fileOutputStream = new FileOutputStream( this.file );
        if ( tooLarge ) {

            final Bitmap scaled = Bitmap.createScaledBitmap( bitmap, scaledWidth, scaledHeight, false );

            scaled.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
            scaled.recycle();
        } else {
            // The caller's bitmap is compressed but not recycled; only the scaled copy made here
            // is recycled.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
        }
        fileOutputStream.close();
    }

    /** Marks a re-encoded file, whose pixels are already turned, as upright. */
    public static void markUpright(String path) throws IOException {
        final ExifInterface upright = new ExifInterface( path );
        // Value 1 is the EXIF normal orientation.
        upright.setAttribute( "Orientation", "1" );
        upright.saveAttributes();
    }

    public static void copyExifTags(String source , String target) {
        try {
            final ExifInterface sourceExif = new ExifInterface(source);
            final ArrayList tags = new ArrayList();
            // Every public ExifInterface field whose name starts with TAG_ is read by reflection;
            // its static value is a tag name to copy.
            for (Field field : ExifInterface.class.getFields()) {
                if ( field.getName().startsWith( "TAG_" ) ) {
                    tags.add( field.get( null ).toString() );
                }
            }
            final ExifInterface targetExif = new ExifInterface( target );
            final Iterator iterator = tags.iterator();
            while ( iterator.hasNext() )  {
                String tag = (String)iterator.next();
                String attribute = sourceExif.getAttribute(tag);
                // Tags that are absent from the source leave the target unchanged.
                if (attribute != null) {
                    targetExif.setAttribute(tag, attribute);
                    Log.d("UploadPhotoItem","copyExif "+tag+" : "+attribute);
                }
            }
            targetExif.saveAttributes();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Uses displayName first, then path, when the name has a slash after its first character, and
     * keeps the text after the last slash with .jpeg replaced by .jpg; for example, /DCIM/a.jpeg
     * gives a.jpg. Otherwise the file's own name is used.
     */
    public final String getFileName() {
        final String name = this.displayName;
        String source;
        if (name != null && name.lastIndexOf("/") > 0){
            source = this.displayName;
            return source.substring( source.lastIndexOf( "/" ) + 1 ).replaceAll( ".jpeg", ".jpg" );
        } else {
            source = this.path;
            if (source != null && source.lastIndexOf("/") > 0) {
                return source.substring( source.lastIndexOf( "/" ) + 1 ).replaceAll( ".jpeg", ".jpg" );
            } else {
                return this.file.getName();
            }
        }
    }

    public final Uri getUri() {
        if (this.remote) {
            // A remote photo's path is parsed as a URI exactly as stored.
            return Uri.parse( this.path );
        }
        // A local photo points at its file, which is the temp copy when the image was resized.
        return Uri.fromFile( this.file );
    }

    @Override
    public final boolean equals(Object obj) {
        // Logs both operands on every call before comparing.
        final StringBuilder sb = new StringBuilder();
        sb.append("equals: ");
        sb.append(this);
        sb.append(":");
        sb.append(obj);
        Log.d( "UploadPhotoItem", sb.toString() );
        if ( this  == obj) {
            return true;
        }

        if ( obj == null ) {
            return false;
        }

        if ( !(obj instanceof UploadPhoto ) ) {
            return false;
        }

        final UploadPhoto item = (UploadPhoto) obj;
        if ( remote == item.remote ) {
            // The flags are equal here, so this holds exactly when both photos are remote: remote
            // photos compare path, local ones compare displayName.
            if ( remote || item.remote ) {
                final String otherPath = item.path;
                if ( path == null ) {
                    return otherPath == null;
                }
                return path.equals(otherPath);
            }
            return displayName.equals(item.displayName);
        }
        return false;

    }

    @Override
    public final int hashCode() {
        int result = 31;
        int keyHash = 0;
        int remoteHash;
        if ( remote  ) {
            remoteHash = 1231;
        } else {
            remoteHash = 1237;
        }
        // Gives 31 * (31 + 1231) = 39122 for a remote photo and 31 * (31 + 1237) = 39308 for a
        // local one.
        result= ( result * ( result + remoteHash ) );
        // Hashes what equals compares: path for remote items, displayName for local ones.
        final String key = remote ? path : displayName;
        if( key != null) {
            keyHash = key.hashCode();
        }
        return result + keyHash;
    }
}
