/*
 * Downloads the bytes at url on its own thread and writes them to splash.jpg in the owner's
 * activity files directory. Failures are printed and swallowed, so the caller gets no sign of
 * success or failure from this class.
 */
package com.igaworks.adbrix.internal.splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SplashDownloader extends Thread {
    public final SplashScreen owner;
    public final String url;

    public SplashDownloader(SplashScreen owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            // openConnection does not contact the server; getInputStream makes the request, so
            // connection and HTTP errors arise inside the try block.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            File filesDir = owner.activity.getFilesDir();
            // Overwrites any earlier splash.jpg with the new download; both streams are closed on
            // every path.
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(filesDir + "/splash.jpg")) {
                // A read fills up to 1024 bytes, and only the count returned is written, so the
                // last short chunk is copied exactly.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream
                    if (read == -1) {
                        return;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
