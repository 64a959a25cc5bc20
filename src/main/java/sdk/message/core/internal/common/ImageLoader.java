package sdk.message.core.internal.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.zalvitra.message.csap.utils.LoggerUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's image loader, made by Zalvitra.configure and getImageLoader: fetches the push display's
 * remote icons and pictures.
 */
public class ImageLoader {
    public static final String TAG = LoggerUtils.tagFor(ImageLoader.class);
    /**
     * One client is shared by every loader, so its connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The image at url, or null when it can't be had. The fetch runs on its own thread and is
     * waited for, so the push receiver may call this from the main thread.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap[] bitmap = new Bitmap[1];
        // Android throws on network calls made on the main thread, so the fetch gets its own
        // thread even though the caller waits for it.
        Thread fetch = new Thread(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                if (response.isSuccessful()) {
                    // decodeStream returns null for data it cannot decode, so a bad image also
                    // gives null.
                    bitmap[0] = BitmapFactory.decodeStream(response.body().byteStream());
                } else {
                    LoggerUtils.warn(TAG, "HTTP " + response.code() + " loading image " + url);
                }
            } catch (Exception e) {
                LoggerUtils.errorWithThrowable(TAG, "Error loading image " + url, e);
            }
        });
        fetch.start();
        try {
            fetch.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The method then returns without waiting, so bitmap[0]
            // may still be null.
            Thread.currentThread().interrupt();
        }
        return bitmap[0];
    }
}
