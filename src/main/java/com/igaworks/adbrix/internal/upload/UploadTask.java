/*
 * Uploads a set of photos as one multipart/form-data POST while a horizontal progress dialog
 * tracks the bytes sent. The constructor sums the photo sizes to set the dialog's maximum, and
 * onPreExecute shows the dialog. doInBackground writes the whole request body to a temporary file,
 * streams that file to the upload URL in 1 KB chunks and publishes each chunk's size, which
 * onProgressUpdate adds up in KB. onPostExecute reports the outcome with a toast and a Message,
 * while onCancelled only cancels the dialog.
 */
package com.igaworks.adbrix.internal.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.igaworks.adbrix.internal.scanner.CancelListener;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.calvirio.kr.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public final class UploadTask extends AsyncTask<Void, Integer, Boolean>
{
    public final Activity activity;
    public final List attachments;
    /**
     * Receives the result Message when set; otherwise the activity must implement
     * Handler.Callback, or the cast in onPostExecute fails.
     */
    public Handler.Callback callback;
    /**
     * Counts every byte of the request body, multipart headers included, so it can end a little
     * above totalBytes.
     */
    public long bytesSent = 0L;
    public final String charset = "utf-8";
    public List queuedFiles;
    public String response;
    /**
     * Suppresses only the success toast; the failure toast is always shown.
     */
    public boolean showToast = true;
    /**
     * Sum of the photo file sizes in bytes, and the basis of the dialog's maximum.
     */
    public long totalBytes = 0L;
    public final ProgressDialog progressDialog;

    public UploadTask(Activity activity, ArrayList items, List attachments) {
        this.activity = activity;
        ArrayList files = new ArrayList();

        for(Iterator iterator = attachments.iterator(); iterator.hasNext(); ) {
            UploadPhoto photo = (UploadPhoto)iterator.next();
            files.add(photo.file);
        }

        this.attachments = attachments;
        this.totalBytes = 0L;

        // Adds up the file lengths; File.length gives 0 for a file that does not exist.
        for(Iterator iterator = files.iterator(); iterator.hasNext(); this.totalBytes += ((File)iterator.next()).length()) {
            ;
        }

        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle("전송중입니다...");
        // The cast applies before the division, so the maximum is in whole KB: photos of 1,000,000
        // and 572,864 bytes total 1,572,864, which gives 1536.
        this.progressDialog.setMax((int)this.totalBytes / 1024);
        this.progressDialog.setProgressNumberFormat("%1dKB/%2dKB");
        this.progressDialog.setOnCancelListener(new CancelListener(this, 2));
    }

    // Reads the body only when the Content-Type header names a charset; otherwise returns an empty string.
    public static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = connection.getInputStream();
        StringBuilder builder = new StringBuilder();
        String contentType = connection.getHeaderField("Content-Type");
        String responseCharset = null;
        if(contentType != null) {
            // Finds the charset parameter: "text/html; charset=UTF-8" loses its spaces, splits
            // into "text/html" and "charset=UTF-8", and yields "UTF-8".
            String[] parts = contentType.replace(" ", "").split(";");
            int count = parts.length;

            for(int index = 0; index < count; ++index) {
                String part = parts[index];
                if(part.startsWith("charset=")) {
                    responseCharset = part.split("=", 2)[1];
                    break;
                }
            }
        }

        if(responseCharset != null) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(inputStream, responseCharset));

                while(true) {
                    String line = reader.readLine();
                    if(line == null) {
                        break;
                    }

                    // readLine drops line endings, so each line gets a "\n" back, including the
                    // last line.
                    builder.append(line).append("\n");
                }
            } finally {
                if(reader != null) {
                    try {
                        reader.close();
                        inputStream.close();
                    } catch (IOException ignored) {

                    }
                }
            }
        } else {
            // Without a charset, the body is left unread and the stream is simply closed.
            inputStream.close();
        }

        return builder.toString();
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        FileOutputStream output;
        File tempFile;
        String charset = this.charset;
        // An initial zero adds nothing to bytesSent but pushes a first update to the dialog.
        this.publishProgress(0);
        ArrayList parts = new ArrayList();
        Iterator iterator = this.attachments.iterator();

        while(iterator.hasNext()) {
            UploadPhoto photo = (UploadPhoto)iterator.next();
            // Every photo becomes a part under the field name "files".
            parts.add(new Pair("files", photo));
        }

        // The boundary that separates the parts is the current time in milliseconds, written in
        // hex.
        String boundary = Long.toHexString(System.currentTimeMillis());
        try {
            tempFile = File.createTempFile(".tmp_", ".uploaddata", NetworkApi.dir);
            output = new FileOutputStream(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            return Boolean.valueOf(false);
        }
        PrintWriter writer = null;

        // Build the multipart body in a temporary file first so its length is known.
        try {
            // Text goes through the writer in the form charset, while file bytes go straight to
            // output, so the writer is flushed before each raw write to keep the two in order.
            writer = new PrintWriter(new OutputStreamWriter(output, charset));
            Iterator partIterator = parts.iterator();

            while(true) {
                if(!partIterator.hasNext()) {
                    writer.append("--" + boundary + "--").append("\r\n");
                    break;
                }

                Pair part = (Pair)partIterator.next();
                String name = (String)part.first;
                Object value = part.second;
                if(value instanceof UploadPhoto) {
                    File file = ((UploadPhoto)value).file;
                    // Each file part is a boundary line, a Content-Disposition with the field and
                    // file name, a Content-Type guessed from the file name, a blank line, the raw
                    // bytes, and then CRLF.
                    writer.append("--" + boundary).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + ((UploadPhoto)value).getFileName() + "\"").append("\r\n");
                    writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(((UploadPhoto)value).getFileName())).append("\r\n");
                    writer.append("\r\n").flush();
                    InputStream fileInput = null;

                    try {
                        fileInput = new FileInputStream(file);
                        byte[] buffer = new byte[1024];

                        while(true) {
                            int read = fileInput.read(buffer);
                            if(read <= 0) {
                                output.flush();
                                break;
                            }

                            output.write(buffer, 0, read);
                            output.flush();
                        }
                    } finally {
                        if(fileInput != null) {
                            try {
                                fileInput.close();
                            } catch (IOException ignored) {

                            }
                        }
                    }

                    writer.append("\r\n").flush();
                } else if(value instanceof String) {
                    // A plain text field uses the same framing, without a filename or
                    // Content-Type.
                    writer.append("--" + boundary).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
                    writer.append("\r\n");
                    writer.append(value.toString()).append("\r\n").flush();
                }
            }
        } catch (IOException e) {
            // PrintWriter does not throw on write errors, so the IOExceptions that reach here come
            // from opening or reading a photo or from the raw byte writes.
            e.printStackTrace();
            return Boolean.valueOf(false);
        } finally {
            if(writer != null) {
                writer.close();
            }

        }

        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            return Boolean.valueOf(false);
        }


        try {
            URL url = new URL(App.getUploadUrl());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // Five seconds to connect; a read timeout of 0 lets the response wait indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(0);
            connection.setRequestProperty("Content-Length", "" + Long.toString(tempFile.length()));
            // The same charset and boundary used to write the body go into Content-Type so the
            // server can split the parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data;charset=" + charset + "; boundary=" + boundary);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            InputStream input = new FileInputStream(tempFile);

            try {
                OutputStream requestStream = connection.getOutputStream();
                byte[] buffer = new byte[1024];

                while(true) {
                    int read = input.read(buffer);
                    if(read <= 0) {
                        requestStream.flush();
                        break;
                    }

                    // Cancellation is checked once per chunk, before that chunk is written, and
                    // closes the request stream.
                    if(this.isCancelled()) {
                        try {
                            requestStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    requestStream.write(buffer, 0, read);
                    requestStream.flush();
                    // Each chunk's byte count goes to onProgressUpdate, which runs on the UI
                    // thread.
                    this.publishProgress(read);
                }
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ;
                }

            }

            IOException error;
            try {
                // An HTTP error status surfaces here as an IOException. The error body, if there is
                // one, is then echoed token by token to standard error.
                this.response = readResponse(connection);
                error = null;
            } catch (IOException e) {
                error = e;
                // The variable input is reused for the error stream, which may be null when there
                // is no error body.
                input = connection.getErrorStream();

                Scanner scanner;
                if(input != null) {
                    for(scanner = new Scanner(input); scanner.hasNext(); System.err.println(scanner.next())) {
                        ;
                    }
                }
            } finally {
                // The temporary file is deleted whether or not reading the response succeeded.
                tempFile.delete();
            }

            if(error != null) {
                throw error;
            } else {
                return true;
            }
        } catch (IOException e) {
            // Any IOException from the URL, the connection, the copy or the response ends the task
            // with false.
            e.printStackTrace();
            return Boolean.valueOf(false);
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after cancellation, so in that case the
        // dialog is closed only here.
        this.progressDialog.cancel();
    }

    @Override
    public final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        this.progressDialog.dismiss();
        if(success.booleanValue()) {
            if(this.showToast) {
                Toast.makeText(this.activity, "등록되었습니다", Toast.LENGTH_LONG).show();
            }

            Message message = new Message();
            // arg1 carries RESULT_OK and obj carries the response text for the receiver.
            message.arg1 = Activity.RESULT_OK;
            message.obj = this.response;
            Handler.Callback handler = this.callback;
            if(handler != null) {
                handler.handleMessage(message);
            } else {
                ((Handler.Callback)this.activity).handleMessage(message);
            }
        } else {
            Toast.makeText(this.activity, "등록에 실패했습니다", Toast.LENGTH_LONG).show();
            Message message = new Message();
            // On failure obj stays null and arg1 is RESULT_CANCELED.
            message.arg1 = Activity.RESULT_CANCELED;
            Handler.Callback handler = this.callback;
            if(handler != null) {
                handler.handleMessage(message);
            } else {
                ((Handler.Callback)this.activity).handleMessage(message);
            }
        }

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up before the first
        // progress update.
        this.progressDialog.show();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is one chunk's byte count; for example, after 1536 chunks of 1024 bytes,
        // bytesSent is 1,572,864 and the dialog shows 1536 KB.
        this.bytesSent += values[0].intValue();
        this.progressDialog.setProgress((int)(this.bytesSent / 1024L));
    }
}
