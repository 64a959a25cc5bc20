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

/**
 * A picture queued for upload. For local files the constructor may re-encode the image into a
 * downscaled, rotated temp JPEG, while path keeps the original location.
 */
public final class UploadPhoto implements Serializable {

    public File file;

    public String displayName;

    public final boolean remote;

    public GalleryItem source;

    public final String path;

    public transient WeakReference viewRef;


    /**
     * A remote photo keeps only its path, and file stays null. A local image is read from disk and
     * throws IOException when it cannot be decoded or the temp file cannot be written.
     */
    public UploadPhoto(String str, boolean z) throws IOException {
        file = null;
        path = str;
        this.remote = z;
        if (!z) {
            this.file = new File(str);
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(str);
            } catch ( IOException e) {
                e.printStackTrace();
            }

            int i = -1;
            if ( exifInterface  != null ) {
                i = exifInterface.getAttributeInt( "Orientation", -1 );
            }

            // Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees. Other values, including
            // mirrored ones, are not rotated.
            int i2 = 0;
            if (i != -1) {
                if (i == 3) {
                    i2 = 180;

                } else if (i == 6) {
                    i2 = 90;

                } else if ( i == 8 ) {
                    i2 = 270;
                }
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions; no pixel data is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( str, options);
            int i4 = options.outWidth;
            int i5 = options.outHeight;

            final boolean z2 = i5 > i4;
            if ( z2 ) {
                i4 = i5;
            }

            // The long side is compared with 1024. Images at 1024 or below are used as-is, without
            // being rotated or re-encoded.
            final boolean z3 = i4 > 1024;

            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            // Images with a long side of 2048 or more are decoded at half size to save memory.
            if ( i4   >= 2048) {
            options2.inSampleSize = 2;
            }
            final Bitmap decodeFile = BitmapFactory.decodeFile( str, options2 );
            if ( decodeFile == null ) {
                throw new IOException( "cannot decode " + str );
            }
            final int width = decodeFile.getWidth();
            final int height = decodeFile.getHeight();

            // Scales the long side to 1024 and keeps the aspect ratio. For example, a 4000x3000
            // image decoded at 2000x1500 becomes 1024x768.
            if (z3) {
                int i7;
                if(z2) {
                    i7 = (1024 * width) / height;
                } else {
                    i7 = 1024;
                } i5 = 1024;
                if(!z2) {
                    int i8 = height * 1024;
                    final int i9 = width;
                    i5 = (i8 / i9);

                }
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap( decodeFile, i7, i5, false);
                decodeFile.recycle();
            if ( i2  != 0) {
                final Matrix matrix = new Matrix();
                // Rotates about the centre. createBitmap with this matrix yields correctly sized
                // output, swapping width and height for 90 and 270 degrees.
                matrix.setRotate( (Float.valueOf((float)i2)), ( Float.valueOf(createScaledBitmap.getWidth() / 2.0F)), (Float.valueOf(createScaledBitmap.getHeight() / 2.0F)));
                final Bitmap bitmap = createScaledBitmap;
                createScaledBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                bitmap.recycle();
            }
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("_tmpupload_");
                stringBuilder.append( System.currentTimeMillis() );
                // The temp name carries a millisecond timestamp, so two photos created in the same
                // millisecond share one file.
                this.file = new File( NetworkApi.dir, stringBuilder.toString());
                this.file.createNewFile();
                final FileOutputStream fileOutputStream = new FileOutputStream( file );
                createScaledBitmap.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
                fileOutputStream.close();
                createScaledBitmap.recycle();

                // Copies EXIF data so metadata survives the re-encode. The pixels are already
                // rotated, so a rotated copy is then marked upright.
                UploadPhoto.copyExifTags( str, this.file.getPath() );
                if ( i2 != 0 ) {
                    UploadPhoto.markUpright( this.file.getPath() );
                }
            } else {
                this.file = new File( str );
            }
         }
    }

    /**
     * Writes the bitmap to a temp JPEG at quality 80, scaling the long side down to 1024 when it
     * is larger. The caller keeps ownership of the passed bitmap.
     */
    public UploadPhoto( Bitmap bitmap ) throws IOException {
        this.file = null;
        this.remote = false;
        final int i = bitmap.getHeight();
        final int width = bitmap.getWidth();
        final int width2 = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final boolean b = height > width2;
        final boolean z = ( b ? height : width2) > 1024;
        int i3 = 1024;
        final int i4 = b ? 1024 : ( height * 1024 ) / width2;
        if (b) {
            i3 = (1024 * width2) / height;
        }
        final StringBuilder sb = new StringBuilder();

        sb.append("tmp_upload_");
        sb.append(System.currentTimeMillis());
        this.file = new File( NetworkApi.dir, sb.toString() );
        this.file.createNewFile();

        this.path = this.file.getPath();
        final FileOutputStream fileOutputStream = new FileOutputStream( this.file );
        if ( z ) {

            final Bitmap createScaledBitmap = Bitmap.createScaledBitmap( bitmap, i3, i4, false );

            final boolean on = createScaledBitmap.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
            createScaledBitmap.recycle();
        } else {
            final Bitmap bitmap3 = bitmap;
            bitmap3.compress( Bitmap.CompressFormat.JPEG, 80, fileOutputStream );
        }
        fileOutputStream.close();
    }

    /** Marks a re-encoded file, whose pixels are already turned, as upright. */
    public static void markUpright(String path) throws IOException {
        final ExifInterface upright = new ExifInterface( path );
        upright.setAttribute( "Orientation", "1" );
        upright.saveAttributes();
    }

    public static void copyExifTags(String str , String str2) {
        try {
            final ExifInterface exifInterface = new ExifInterface(str);
            final ArrayList arrayList = new ArrayList();
            Field[] fields;
            // Gathers every public TAG_ constant of ExifInterface by reflection, so tags added by
            // the platform are copied as well.
            for (Field field2 : fields = ExifInterface.class.getFields()) {
                if ( field2.getName().startsWith( "TAG_" ) ) {
                    arrayList.add( field2.get( null ).toString() );
                }
            }
            final ExifInterface exifInterface2 = new ExifInterface( str2 );
            final Iterator iterator = arrayList.iterator();
            while ( iterator.hasNext() )  {
                String str3 = (String)iterator.next();
                String str4 = "UploadPhotoItem";
                String attribute = exifInterface.getAttribute(str3);
                if (attribute != null) {
                    exifInterface2.setAttribute(str3, attribute);
                    Log.d(str4,"copyExif "+str3+" : "+attribute);
                }
            }
            exifInterface2.saveAttributes();
        } catch(IOException iOException) {
            iOException.printStackTrace();
        } catch(IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Takes the last path segment of displayName, or else of path, and falls back to the file
     * name. replaceAll takes a regex, so the "." matches any character.
     */
    public final String getFileName() {
        final String str = this.displayName;
        String str2;
        if (str != null && str.lastIndexOf("/") > 0){
            str2 = this.displayName;
            return str2.substring( str2.lastIndexOf( "/" ) + 1 ).replaceAll( ".jpeg", ".jpg" );
        } else {
            str2 = this.path;
            if (str2 != null && str2.lastIndexOf("/") > 0) {
                return str2.substring( str2.lastIndexOf( "/" ) + 1 ).replaceAll( ".jpeg", ".jpg" );
            } else {
                return this.file.getName();
            }
        }
    }

    public final Uri getUri() {
        if (this.remote) {
            return Uri.parse( this.path );
        }
        return Uri.fromFile( this.file );
    }

    /**
     * Two remote items compare by path; two local items compare by displayName, which throws if
     * displayName is null.
     */
    @Override
    public final boolean equals(Object obj) {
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
        final boolean b = this.remote;
        if ( b == item.remote ) {
            if ( b || item.remote ) {
                final String str = item.path;
                if ( path == null ) {
                    return str == null;
                }
                return path.equals(str);
            }
            return displayName.equals(item.displayName);
        }
        return false;

    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the Boolean.hashCode values for true and false.
        final int i = 1231;
        int i3 = 31;
        int i4 = 0;
        int i2;
        if ( remote  ) {
            i2 = i;
        } else {
            i2 = 1237;
        }
        i3= ( i3 * ( i3 + i2 ) );
        // Hashes what equals compares: path for remote items, displayName for local ones.
        final String key = remote ? path : displayName;
        if( key != null) {
            i4 = key.hashCode();
        }
        return i3 + i4;
    }
}
