/*
 * Loads one tour album's details from the server in the background and fills the owning activity's
 * form and photo list from them. onPreExecute shows a progress dialog. doInBackground posts a form
 * request, stores the main fields in this task's public fields, and appends one UploadPhoto per
 * "items" entry to activity.items. onPostExecute dismisses the dialog, then either fills the
 * title, description and show checkbox and calls initView, or shows a toast and finishes the
 * activity; in both cases it clears the activity's tourAlbumGetTask.
 */
package com.calvirio.kr.upload;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.upload.UploadPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TourAlbumDetailTask extends AsyncTask<Void, Void, JSONObject> {
	public ProgressDialog progressDialog = null;

	public final UploadTourAlbumActivity activity;
	public TourAlbumDetailTask(UploadTourAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final JSONObject doInBackground(Void... params) {
		String url = PlatformInfo.baseUrl + "/Mypage.do";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("method", "getTourAlbumDetail"));
		nameValuePairs.add(new NameValuePair("userid", UploadTourAlbumActivity.userid));
		// The album is identified by the activity's static userid and cid, which are sent as
		// "userid" and "seq".
		nameValuePairs.add(new NameValuePair("seq", String.valueOf(UploadTourAlbumActivity.cid)));

		JSONObject parsed = null;
		try {
			parsed = new JSONObject(NetworkApi.postForm(url, nameValuePairs));
		} catch(Exception e) {
		}

		// a failed request leaves parsed null; the block below then fails and null is returned
		try {
			JSONObject item = parsed.optJSONObject("ITEM");
			if(item != null) {
				// mainInfo is kept in a field so onPostExecute can check it. If "main" is absent,
				// the next line throws and the outer catch makes the result null.
				mainInfo = item.optJSONObject("main");
				title = mainInfo.optString("TITLE");
				description = mainInfo.optString("DESCRIPTION");
				// optString turns a JSON null into the text "null", so an explicit null
				// DESCRIPTION is replaced with an empty string.
				if(mainInfo.isNull("DESCRIPTION")) {
					description = "";
				}
				showYn = mainInfo.optString("SHOWYN");
				JSONArray arrayItems = item.optJSONArray("items");
				for(int i = 0; i < arrayItems.length(); ++i) {
					JSONObject sub = arrayItems.optJSONObject(i);
					String imgPath = sub.optString("PATH");
					String imgSrc = sub.optString("IMGPATH");
					synchronized (this) {
						// Without a direct IMGPATH, PATH is split on '|' into server and path, so
						// "a|b/c.jpg" gives server "a" and path "b/c.jpg". A second getImgPath
						// request then resolves the image URL.
						if(imgSrc == null || imgSrc.equals("")) {
							String[] splitPath = imgPath.split("\\|");
							List<NameValuePair> imgParams = new ArrayList<NameValuePair>();
							imgParams.add(new NameValuePair("method", "getImgPath"));
							imgParams.add(new NameValuePair("server", splitPath[0]));
							imgParams.add(new NameValuePair("path", splitPath[1]));
							JSONObject img = null;
							try {
								img = new JSONObject(NetworkApi.postForm(url, imgParams));
							} catch(Exception e) {
							}
							// If the lookup request failed, img is still null here and the outer
							// catch ends the whole load with a null result.
							imgSrc = img.optJSONObject("ITEM").optString("imgPath");
						}
						// Photos are appended in server order. Any photos added before a later
						// exception stay in the list.
						activity.items.add(new UploadPhoto(imgSrc, true));
						System.out.println("img : " + imgSrc);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Discarding the response makes onPostExecute treat the whole load as failed.
			parsed = null;
		}

		return parsed;
	}

	@Override
	public final void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		final UploadTourAlbumActivity owner = this.activity;
		// mainInfo is checked too, because a response without an ITEM object still leaves result
		// non-null.
		if(result == null || mainInfo == null) {
			Toast.makeText(activity.mContext, "데이터를 가져오는중에 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			owner.editTitle.setText(title);
			owner.editDescription.setText(description);
			owner.chkShowYn.setChecked("Y".equals(showYn));
			owner.initView();
		}
		// Runs on both paths, so the activity drops its handle to this finished task.
		owner.tourAlbumGetTask = null;
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here on the UI thread and dismissed in onPostExecute.
		progressDialog = new ProgressDialog(activity.mContext);
		progressDialog.setMessage("잠시만 기다려주세요...");
		progressDialog.show();
	}

	/**
	 * These fields are written by doInBackground and read by onPostExecute.
	 */
	public JSONObject mainInfo;
	public String title;
	public String description;
	public String showYn;

}
