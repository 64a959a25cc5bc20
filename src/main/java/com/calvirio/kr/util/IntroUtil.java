/*
 * Shows a splash image and a title over the WebActivity and hides them no sooner than three
 * seconds after they appeared. initDrawable loads a previously downloaded splash.jpg from the
 * app's files directory into the static WebActivity.splashDrawable, falling back to bundled
 * drawables. It then calls setIntroSplash, which shows both views, starts a pan animation and
 * records the start time that closeSplash measures against. fetchResource picks one of eleven
 * server image URLs at random and downloads it on a background thread into that same file, so the
 * new image is used on a later initDrawable call.
 */
package com.calvirio.kr.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.calvirio.kr.App;
import com.calvirio.kr.R;
import com.calvirio.kr.WebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IntroUtil {
	private static final long MIN_SPLASH_DURATION = 3000L;
	private static final String FILENAME_IMAGE = "/splash.jpg";

	private ImageView introFull;
	private ImageView introTitle;

	private WebActivity webActivity;

	/**
	 * Set by setIntroSplash; if closeSplash runs before that, the value is 0, elapsed is large,
	 * and the views hide at once.
	 */
	private long splashStartTime;

	public IntroUtil(WebActivity webActivity) {
		this.webActivity = webActivity;
		introFull = webActivity.findViewById(R.id.intro_full);
		introTitle = webActivity.findViewById(R.id.intro_title);
	}

	public void closeSplash() {
		// If the splash was shown 1200 ms ago, hiding is posted 1800 ms later on the main looper;
		// otherwise it happens immediately.
		long elapsed = android.os.SystemClock.elapsedRealtime() - splashStartTime;
		long remaining = MIN_SPLASH_DURATION - elapsed;
		if (remaining > 0) {
			Handler handler = new Handler(android.os.Looper.getMainLooper());
			handler.postDelayed(this::closeSplashNow, remaining);
		} else {
			closeSplashNow();
		}
	}

	private void closeSplashNow() {
		// The visibility check makes a second call do nothing once the views are gone.
		if (introFull.getVisibility() == View.VISIBLE) {
			introFull.setVisibility(View.GONE);
			introTitle.setVisibility(View.GONE);
		}
	}

	public void initDrawable() {
		// A missing or unreadable file throws and selects the bundled images. If decoding just
		// returns null, setIntroSplash replaces the null with the bundled splash.
		try (FileInputStream fis = new FileInputStream(new File(
					webActivity.getFilesDir(), FILENAME_IMAGE))) {
			WebActivity.splashDrawable = Drawable.createFromStream(fis,
					FILENAME_IMAGE);
			introFull.setImageDrawable(WebActivity.splashDrawable);
		} catch (Exception e) {
			introFull.setImageResource(R.drawable.splash_new);
			introTitle.setImageResource(R.drawable.text_01);
		}
		setIntroSplash();
	}

	public void setIntroSplash() {
		// The drawables are static on WebActivity, so they are loaded once and shared by later
		// IntroUtil instances.
		if (WebActivity.titleDrawable == null) {
			WebActivity.titleDrawable = webActivity.getResources().getDrawable(R.drawable.text_01);
		}
		introTitle.setImageDrawable(WebActivity.titleDrawable);
		if (WebActivity.splashDrawable == null) {
			WebActivity.splashDrawable = webActivity.getResources().getDrawable(R.drawable.splash_new);
		}
		introFull.setImageDrawable(WebActivity.splashDrawable);
		introFull.setVisibility(View.VISIBLE);
		introTitle.setVisibility(View.VISIBLE);

		// The image is enlarged 1.3 times and slides from +150 px to -150 px over five seconds.
		introFull.setScaleX(1.3f);
		introFull.setScaleY(1.3f);
		introFull.setTranslationX(150);
		introFull.animate().translationX(-150).setDuration(5000).start();

		splashStartTime = android.os.SystemClock.elapsedRealtime();
	}

	public void fetchResource() {
		String url = App.setting("server.images", R.string.server_images) + "/img/call?cmd=VIEW&id=";
		List<String> splashUrlList = Arrays.asList(
				url + "00000000-0000-0000-0001-Asplashimage",
				url + "00000000-0000-0000-0002-Asplashimage",
				url + "00000000-0000-0000-0003-Asplashimage",
				url + "00000000-0000-0000-0004-Asplashimage",
				url + "00000000-0000-0000-0005-Asplashimage",
				url + "00000000-0000-0000-0006-Asplashimage",
				url + "00000000-0000-0000-0007-Asplashimage",
				url + "00000000-0000-0000-0008-Asplashimage",
				url + "00000000-0000-0000-0009-Asplashimage",
				url + "00000000-0000-0000-0010-Asplashimage",
				url + "00000000-0000-0000-0011-Asplashimage");
		// Shuffling and taking the first entry picks one URL at random.
		Collections.shuffle(splashUrlList);
		fetchResourceFromUrl(splashUrlList.get(0), FILENAME_IMAGE);
	}

	private void fetchResourceFromUrl(String url, String filename) {
		new Thread() {
			public void run() {
				// Any failure is only printed; the existing splash file is left as it was.
				try {
					java.net.URL myFileUrl = new java.net.URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();

					File file = webActivity.getFilesDir();

					// The download goes to a side file that replaces the one initDrawable reads
					// only once it is complete, so an interrupted download keeps the previous image.
					try (InputStream inputStream = conn.getInputStream();
							OutputStream output = new FileOutputStream(file + FILENAME_IMAGE + ".part")) {
						byte[] buffer = new byte[1024];
						int byteRead;
						while ((byteRead = inputStream.read(buffer)) != -1) {
							output.write(buffer, 0, byteRead);
						}
					} finally {
						conn.disconnect();
					}
					new File(file + FILENAME_IMAGE + ".part").renameTo(new File(file + FILENAME_IMAGE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
