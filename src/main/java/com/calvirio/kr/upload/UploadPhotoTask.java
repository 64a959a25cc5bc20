/*
 * Uploads form fields and local photo files as one multipart/form-data POST in the background,
 * while a horizontal progress dialog shows kilobytes sent. The constructor sums the sizes of the
 * non-remote files to set the dialog maximum. doInBackground writes the whole body to a temporary
 * file in NetworkApi.dir, then streams that file to the connection and publishes each chunk's byte
 * count, which onProgressUpdate adds into current. onPostExecute dismisses the dialog, shows a
 * toast, and passes a Message carrying RESULT_OK with the response text, or RESULT_CANCELED, to
 * the callback from setCallback or else to the Activity itself. Cancelling the dialog cancels the
 * task.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.upload.UploadPhoto;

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
import java.util.List;
import java.util.Scanner;

public class UploadPhotoTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "UploadPhotoTask";
	private final List<UploadPhoto> uploadItems;
	private Activity context;
	ProgressDialog pdlg;
	/**
	 * Bytes counted so far from published progress, and the summed size of the files to send; both
	 * are in bytes and divided by 1024 for the dialog.
	 */
	long current = 0;
	long total = 0;
	
	private String url;
	private String charset = "ms949";
	private String charsetUTF8 = "utf-8";

	private String uploadResp;
	private String userid;
	private List<NameValuePair> formParams;
	private Exception uploadException;
	private boolean displaySuccessMessage = true;
	Handler.Callback callback;
	
	public void setCallback(Handler.Callback callback) {
		this.callback = callback;
	}
	
	public UploadPhotoTask(Activity context, String url, List<NameValuePair> params, List<UploadPhoto> uploadItems) {
		this.context = context;
		this.formParams = params;
		List<File> files = new ArrayList<File>();
		for(UploadPhoto item : uploadItems){
			// Remote items are already on the server and have no file to send.
			if (!item.remote) files.add(item.file);
		}
		this.uploadItems = uploadItems;
		
		this.url = url;
		
		total = 0;
		for(File f : files) {
			total+=f.length();
		}
		
		pdlg = new ProgressDialog(context);
		pdlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdlg.setTitle("전송중입니다...");
		// The dialog works in kilobytes, so files totalling 2,560,000 bytes give a maximum of
		// 2500.
		pdlg.setMax((int) total/1024);
		pdlg.setProgressNumberFormat("%1dKB/%2dKB");
		pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pdlg.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		PrintWriter writer = null;
		try {
			this.publishProgress(0);
			List<Pair<Object,Object>> parts = new ArrayList<Pair<Object,Object>>();
			
			// Each form parameter becomes a part, but the writing loop emits it only when its
			// value is a String; other value types are skipped silently.
			for(NameValuePair param : formParams){
				parts.add(new Pair<Object, Object>(param.first, param.second));
			}
			for(UploadPhoto item : uploadItems){
				if (!item.remote) parts.add(new Pair<Object, Object>("files", item));
			}
			
			// The boundary is the current time in hex and is reused for every delimiter and in the
			// Content-Type header.
			String boundary = Long.toHexString(System.currentTimeMillis());

			// Building the body on disk first lets Content-Length be set to its exact size before
			// any byte is sent.
			File tmpfile = File.createTempFile(".tmp_", ".uploaddata",
					NetworkApi.dir);

			FileOutputStream outputStream = new FileOutputStream(tmpfile);

			writer = new PrintWriter(new OutputStreamWriter(outputStream, charsetUTF8));
			
			for (Pair<Object, Object> pair : parts) {
				String name = (String) pair.first;
				Object value = pair.second;

				if (value instanceof UploadPhoto) {
					UploadPhoto photo = (UploadPhoto) pair.second;
					File imageFile = photo.file;

					// Each part is "--boundary", its headers, a blank line, the content, then
					// CRLF.
					writer.append("--" + boundary).append("\r\n");
					writer.append(
							"Content-Disposition: form-data; name=\"" + name
									+ "\"; filename=\"" + photo.getFileName() + "\"")
							.append("\r\n");
					writer.append(
							"Content-Type: "
									+ URLConnection
											.guessContentTypeFromName(photo.getFileName()))
							.append("\r\n");
					// The writer must be flushed here because the file bytes go straight to
					// outputStream; text still buffered in the PrintWriter would otherwise land
					// after the image data.
					writer.append("\r\n").flush();
					InputStream fis = null;
					try {
						fis = new FileInputStream(imageFile);
						byte[] buffer = new byte[1024];
						int r = 0;
						while ((r = fis.read(buffer)) > 0) {
							outputStream.write(buffer, 0, r);
							outputStream.flush();
						}
					} finally {
						outputStream.flush();
						if (fis != null)
							try {fis.close();} catch (IOException e) {}
					}
					writer.append("\r\n").flush();
				} else if (value instanceof String) {
					writer.append("--" + boundary).append("\r\n");
					writer.append("Content-Disposition: form-data; name=\""
							+ name + "\"").append("\r\n");
					writer.append("\r\n");
					writer.append(value.toString()).append("\r\n").flush();

				}
			}

			// The closing delimiter carries a trailing "--" to end the multipart body.
			writer.append("--" + boundary + "--").append("\r\n");
			writer.close();

			outputStream.close();

			HttpURLConnection connection = (HttpURLConnection) new URL(
					url).openConnection();
			connection.setConnectTimeout(5000);
			// A read timeout of 0 waits for the server's response without limit.
			connection.setReadTimeout(0);
			connection.setRequestProperty("Content-Length", "" + Long.toString(tmpfile.length()));
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;charset=" + charsetUTF8 + "; boundary="
							+ boundary);
			connection.setDoOutput(true);

			InputStream fis = new FileInputStream(tmpfile);
			try {
				OutputStream uploadStream = connection.getOutputStream();
				byte[] buffer = new byte[1024];
				int read = -1;
				while ((read = fis.read(buffer)) > 0) {
					if (this.isCancelled()){
						try {uploadStream.close();} 
						catch (IOException e) {e.printStackTrace();}
					}
					
				
					uploadStream.write(buffer, 0, read);
					uploadStream.flush();
					
					//프로그레스바 보여주는 부분  ▼ 
					this.publishProgress(read);
					
				}
				uploadStream.flush();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException logOrIgnore) {
					}
				}
			}

			Scanner sc = null;
			IOException exception = null;
			try {
				// On success the body text is kept for onPostExecute. On IOException the error
				// stream is printed to stderr, and the finally block deletes the temp file in both
				// cases before rethrowing, so the outer catch returns false.
				uploadResp = handleResponse(connection);
			} catch (IOException e) {
				exception = e;
				InputStream errorStream = connection.getErrorStream();
				sc = new Scanner(errorStream);
				while(sc.hasNext()){
					System.err.println(sc.next());
				}
			} finally {
				tmpfile.delete();
				if(exception != null )
					throw exception;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			// Closes the writer when an exception skipped the close after the closing delimiter.
			if(writer != null ){
				writer.close();
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		pdlg.dismiss();
		if(result){
			if(displaySuccessMessage)
				Toast.makeText(context, "등록되었습니다", Toast.LENGTH_LONG).show();
			Message message = new Message();
			message.arg1 = Activity.RESULT_OK;
			message.obj = uploadResp;
			if(callback != null){
				callback.handleMessage(message);
			} else {
				((Handler.Callback) context).handleMessage(message);
			}
		}
		else{
			String text = "등록에 실패했습니다";
			if(uploadException != null){
				text = text + "\n" + uploadException.getMessage();
			}
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			
			Message message = new Message();
			message.arg1 = Activity.RESULT_CANCELED;
			if(callback != null){
				callback.handleMessage(message);
			} else {
				((Handler.Callback) context).handleMessage(message);
			}
		}
	}
	

	@Override
	protected void onCancelled() {
		super.onCancelled();
		pdlg.cancel();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		current+=values[0];
		// Three 1024-byte chunks make current 3072, which shows as 3 KB.
		pdlg.setProgress((int) (current/1024));
	}
	
	public void setDisplaySuccessMessage(boolean displaySuccessMessage) {
		this.displaySuccessMessage = displaySuccessMessage;
	}
	
	/**
	 * Takes the charset parameter from the response Content-Type. For "text/html; charset=UTF-8",
	 * removing spaces and splitting on ";" yields "charset=UTF-8", so the charset is "UTF-8". Each
	 * line is appended with "\n", including the last one. When there is no charset parameter, the
	 * body is not read and an empty string is returned.
	 */
	private String handleResponse(URLConnection connection) throws IOException {
		InputStream input = connection.getInputStream();

		StringBuilder result = new StringBuilder();
		String charset = null;
		BufferedReader reader = null;
		String responseContentType = connection.getHeaderField("Content-Type");

		if (responseContentType != null) {
			for (String param : responseContentType.replace(" ", "").split(";")) {
				if (param.startsWith("charset=")) {
					charset = param.split("=", 2)[1];
					break;
				}
			}
		}

		if (charset != null) {
			try {
				reader = new BufferedReader(new InputStreamReader(input,charset));
				for (String line; (line = reader.readLine()) != null;) {
					result.append(line).append("\n");
				}
			} finally {
				if (reader != null) {
					try {
						reader.close();
						input.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return result.toString();

	}

}
