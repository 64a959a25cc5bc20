/*
 * Prepares one photo for upload as a JPEG whose longer side is at most 1024 pixels. A local file
 * is read with its EXIF rotation, then scaled, turned upright and written to APINetwork's shared
 * cache directory, with its EXIF copied over. A remote item keeps only its URI string, and no file
 * is made for it. Static helpers read rotation, copy EXIF, fill in GPS from the last known
 * location and resolve content URIs to file paths. srcPath, when set, supplies the file name and
 * the identity of a local item in equals and hashCode.
 */
package com.calvirio.kr.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.calvirio.kr.App;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.calvirio.kr.net.APINetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UploadPhotoItem implements Serializable {

    /**
     * The cap, in pixels, on the longer side of any image written for upload.
     */
    private static int MAX_PIXEL_SIZE = 1024;
    private static String TAG = "UploadPhotoItem";
    private static final long serialVersionUID = -3399986622363916446L;
    private File uploadFile;
    private ImageItem source;
    private String path;
    /**
     * Not serialized and only weakly held, so after deserialization or garbage collection getThumb
     * decodes the thumbnail again.
     */
    private transient WeakReference<Bitmap> thumb;
    private boolean isRemote;
    private int QUALITY = 80;  // 업로드 Image Quality 설정
    private String srcPath;

    /**
     * Encodes an in-memory bitmap straight to a new cache file; unlike resize, it applies no
     * rotation and copies no EXIF. For example, 3000x2000 becomes 1024x682 because 2000*1024/3000
     * rounds down, while an 800x600 bitmap is written at its own size. The passed bitmap is not
     * recycled here.
     */
    public UploadPhotoItem(Bitmap bitmap) throws IOException {
        uploadFile = null;
        isRemote = false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();


        // A square image counts as landscape, so its width is the side scaled to 1024.
        boolean isPortrait = height > width;

        // 최대 1024 프로쎄쎄 사이즈로 변경한다.
        int baseSize = (isPortrait) ? height : width;

        boolean resize = (baseSize > MAX_PIXEL_SIZE);

        int new_width, new_height;
        if (isPortrait) {
            new_height = MAX_PIXEL_SIZE;
            new_width = width * MAX_PIXEL_SIZE / height;
        } else {
            new_width = MAX_PIXEL_SIZE;
            new_height = height * MAX_PIXEL_SIZE / width;
        }


        String filename = "tmp_upload_" + System.currentTimeMillis();
        uploadFile = new File(APINetwork.getCacheDir(), filename);
        uploadFile.createNewFile();
        this.path = uploadFile.getPath();
        FileOutputStream os = new FileOutputStream(uploadFile);

        if (resize) {
            // 실제로 사이즈 변경하는 부분 추가
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);
            resized.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            resized.recycle();
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        }
        os.close();
    }

    /**
     * A remote item stores the URI string as path and never gets an uploadFile. A local one is
     * resized at once, which throws IOException when the cache file cannot be written.
     */
    public UploadPhotoItem(String path, boolean isRemote) throws IOException {
        this.path = path;
        this.isRemote = isRemote;
        if (!isRemote) {
            this.uploadFile = new File(path);
            resize();
        }
    }

    public UploadPhotoItem(ImageItem source) throws IOException {
        // source.path is handled as a local file path, because this always builds a local item.
        this(source.path, false);
        this.source = source;
    }

    /**
     * Takes the text after the last slash of srcPath, else of path, else the upload file's own
     * name; a slash found only at index 0 does not count. For example, "/sdcard/DCIM/a.jpeg" gives
     * "a.jpg". The name taken from uploadFile is returned without the jpeg rename.
     */
    public String getFileName() {
        String result;
        if (this.srcPath != null && this.srcPath.lastIndexOf("/") > 0) {
            result = this.srcPath.substring(this.srcPath.lastIndexOf("/") + 1
            );
        } else if (this.path != null && this.path.lastIndexOf("/") > 0) {
            result = this.path.substring(this.path.lastIndexOf("/") + 1);
        } else {
            return uploadFile.getName();
        }
        // 무조건 .jpg 로 이름을 변경한다.
        result = result.replaceAll(".jpeg", ".jpg");
        return result;
    }

    public ImageItem getSource() {
        return source;
    }

    /**
     * Returns the clockwise degrees 90, 180 or 270. A missing tag, an unreadable file or a
     * mirrored orientation all give 0, so such images are not rotated.
     */
    public static int getExifOrientation(String path) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Errors are printed and not thrown, so resize carries on even when the EXIF could not be
     * copied.
     */
    public static void copyExif(String srcPath, String dstPath) {

        List<String> tags = new ArrayList<>();
        try {
            ExifInterface src = new ExifInterface(srcPath);
            // Collects every public ExifInterface field named TAG_* by reflection, so the copied
            // set follows the library's own tag list.
            for (Field tag : ExifInterface.class.getFields()) {
                if (tag.getName().startsWith("TAG_")) {
                    tags.add(tag.get(null).toString());
                }
            }


            ExifInterface dst = new ExifInterface(dstPath);
            for (String tag : tags) {
                String value = src.getAttribute(tag);
                // Only tags present in the source are written, and tags the source lacks keep
                // whatever the destination already had.
                if (value != null) {
                    dst.setAttribute(tag, value);
                    Log.d(TAG, "copyExif " + tag + " : " + value);
                }
            }

            dst.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills in GPS from DeviceUtil.lastLocation only when the file has no position; a real position of
     * exactly 0,0 is also overwritten.
     */
    public static void applyGPS(String path) {

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            float[] latLong = new float[2];
            exif.getLatLong(latLong);
            // getLatLong leaves the zeroed array untouched when the file has no GPS data, and this
            // check relies on that.
            if (latLong[0] == 0.0f && latLong[1] == 0.0f) {
                double lat = DeviceUtil.lastLocation.getLatitude();
                // Location.convert with FORMAT_SECONDS gives "degrees:minutes:seconds.fraction";
                // the fraction is dropped and each part becomes a rational over 1. For example,
                // 37.5665 converts to about "37:33:59.4", which is written as "37/1,33/1,59/1".
                String laStrings[] = android.location.Location.convert(Math.abs(lat), Location.FORMAT_SECONDS).split(":");
                String seconds[] = laStrings[2].split("\\.");

                String secondsLat = seconds.length == 0 ? laStrings[2] : seconds[0];

                String degree_lat = laStrings[0] + "/1," + laStrings[1] + "/1," + secondsLat + "/1";
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degree_lat);
                // The value is absolute, so the sign goes into the reference tag, and exactly 0 is
                // written as S.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, (lat > 0) ? "N" : "S");

                double lon = DeviceUtil.lastLocation.getLongitude();

                String loStrings[] = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS).split(":");
                String lseconds[] = loStrings[2].split("\\.");


                String secondsLon = lseconds.length == 0 ? loStrings[2] : lseconds[0];
                String degree_lon = loStrings[0] + "/1," + loStrings[1] + "/1," + secondsLon + "/1";

                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degree_lon);
                // Exactly 0 longitude is written as W, the same rule as latitude.
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, (lon > 0) ? "E" : "W");

                exif.saveAttributes();
                exif.getLatLong(latLong);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the image only when its longer side exceeds 1024. Otherwise uploadFile is the
     * original file, which is left unrotated and keeps its EXIF orientation.
     */
    public void resize() throws IOException {


        int orientation = getExifOrientation(path);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating any pixels.
        BitmapFactory.decodeFile(path, options);


        int width = options.outWidth;
        int height = options.outHeight;
        boolean isPortrait = height > width;

        // 최대 1024 프로쎄쎄 사이즈로 변경한다.
        int baseSize = (isPortrait) ? height : width;

        boolean resize = (baseSize > MAX_PIXEL_SIZE);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Halving at decode time cuts memory for images whose longer side is 2048 or more. For
        // example, 4000x3000 decodes as 2000x1500, which the scaling below turns into 1024x768.
        if (baseSize >= MAX_PIXEL_SIZE * 2) decodeOptions.inSampleSize = 2;
        Bitmap decoded = BitmapFactory.decodeFile(path, decodeOptions);


        // Target sizes come from the decoded bitmap, so any sampling done above is already
        // accounted for.
        width = decoded.getWidth();
        height = decoded.getHeight();

        Bitmap resized;
        if (resize) {

            int new_width, new_height;
            if (isPortrait) {
                new_height = MAX_PIXEL_SIZE;
                new_width = width * MAX_PIXEL_SIZE / height;
            } else {
                new_width = MAX_PIXEL_SIZE;
                new_height = height * MAX_PIXEL_SIZE / width;
            }

            // 실제로 사이즈 변경하는 부분 추가
            resized = Bitmap.createScaledBitmap(decoded, new_width, new_height, false);
            decoded.recycle();

            // Rotation comes after scaling, so the matrix works on the smaller bitmap. For 90 or
            // 270 degrees the output swaps width and height, turning 1024x768 into 768x1024.
            if (orientation != 0) {

                Matrix matrix = new Matrix();
                matrix.setRotate(orientation, resized.getWidth() / 2f, resized.getHeight() / 2f);

                Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
                resized.recycle();

                resized = rotated;
            }

            // Each call writes a new cache file, and the original file at path is left unchanged.
            String filename = "_tmpupload_" + System.currentTimeMillis();
            uploadFile = new File(APINetwork.getCacheDir(), filename);
            uploadFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(uploadFile);
            resized.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.close();
            resized.recycle();

            // EXIF is copied from the original; the orientation tag is then reset, as the pixels
            // are already rotated.
            copyExif(path, uploadFile.getPath());
            if (orientation != 0) {
                com.igaworks.adbrix.internal.upload.UploadPhoto.markUpright(uploadFile.getPath());
            }
        } else {

            uploadFile = new File(path);
        }
    }

    /**
     * Resolves file: URIs directly; other URIs go through the media store DATA column, and give
     * null when the query finds no row.
     */
    public static String getRealPathFromUri(final Uri uri) {


        String scheme = uri.getScheme();

        // filepath영역
        if(scheme.startsWith(ContentResolver.SCHEME_FILE))
        {
            return uri.getPath();
        }

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = App.getApp().getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public File getUploadFile() {
        return uploadFile;
    }

    /**
     * Decodes path at a quarter of each side. For a local item this is the original file, not the
     * resized upload, and the result is null when decoding fails.
     */
    public Bitmap getThumb() {
        if (thumb == null || thumb.get() == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap temp = BitmapFactory.decodeFile(path, options);
            thumb = new WeakReference<Bitmap>(temp);
        }
        return thumb.get();
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSrcPath(){
        return this.srcPath;
    }

    public Uri getImagePath() {
        // Remote items return their stored URI. Local ones point at uploadFile, which after resize
        // may be the cache copy rather than the original.
        return isRemote ? Uri.parse(path) : Uri.fromFile(getUploadFile());
    }

    public boolean isRemote() {
        return isRemote;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (isRemote ? 1231 : 1237);
        // Local items are keyed as equals keys them: by srcPath, or by path when it is unset.
        String key = (!isRemote && srcPath != null) ? srcPath : path;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Every comparison is logged, including those made inside collections.
        Log.d(TAG, "equals: " + this + ":" + obj);
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof UploadPhotoItem))
            return false;
        UploadPhotoItem other = (UploadPhotoItem) obj;
        if (isRemote != other.isRemote)
            return false;
        // Two local items are compared by srcPath, or by path where srcPath was never set.
        if (!isRemote && !other.isRemote) {
            String key = (srcPath != null) ? srcPath : path;
            String otherKey = (other.srcPath != null) ? other.srcPath : other.path;
            return (key == null) ? otherKey == null : key.equals(otherKey);
        }
        // compare remote case

        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }
}
