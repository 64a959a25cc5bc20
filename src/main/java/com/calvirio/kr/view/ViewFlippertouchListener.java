package com.calvirio.kr.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.calvirio.kr.R;
import com.calvirio.kr.util.Util;

public class ViewFlippertouchListener implements View.OnTouchListener {
	float previousX, previousY, previousAction; // these variables are important to recognise click

	/**
	 * Given in dp and converted to pixels in the constructor.
	 */
	int thresholdX = 20; // threshold for detecting gesture
	public GestureDetector detector; // gesture detector
	ViewFlipper flipper; // view flipper for switching views

	public ViewFlippertouchListener(ViewFlipper vf) {

		flipper = vf;

		thresholdX = Util.dpToPx(thresholdX, flipper.getContext()); // dp 값을 px로 변환

		detector = new GestureDetector(new GestureDetector.OnGestureListener() { // one gesture listener

		float lastX; // previous x value for calculating threshold

			@Override
			public boolean onSingleTapUp(MotionEvent e) { // when tap - call onclick

				onClick(e);

				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,	float dx, float dy) { // gesture flipping

				float startX = e1.getX();
				float scrollX = e2.getX();

				// lastX keeps the start X of this drag once it flipped (onDown clears it), so one
				// drag flips only once.
				if (Math.abs(lastX - startX) < thresholdX) { // if scroll distance is less than threshold
					return false;
				}

				// A finger moving right shows the previous view.
				if (scrollX > startX) { // gesture - left to right
					lastX = startX;
					showPrev();
				} else { // gesture - right to left
					lastX = startX;
					showNext();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onDown(MotionEvent e) {
				lastX = Float.NaN;
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

		});
	}

	public void showNext() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(flipper.getContext(), R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(flipper.getContext(), R.anim.push_left_out));
		flipper.showNext();
	}

	public void showPrev() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(flipper.getContext(), R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(flipper.getContext(), R.anim.push_right_out));
		flipper.showPrevious();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		float action = event.getAction();
		boolean retValue;

		// Down then up at exactly the same coordinates counts as a click and skips the detector.
		if (previousX == curX && previousY == curY
				&& previousAction == MotionEvent.ACTION_DOWN
				&& action == MotionEvent.ACTION_UP) {
			// it's click
			onClick(event);
			retValue = true;
		} else {
			// it's a possible gesture
			retValue = detector.onTouchEvent(event);
		}

		// storing previous x & y
		previousX = curX;
		previousY = curY;
		previousAction = action;

		return retValue;
	}

	/**
	 * Does nothing here; subclasses override it to handle taps.
	 */
	public void onClick(MotionEvent e) { // event handler for click - override to handle clicks
	}

}
