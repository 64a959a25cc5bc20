/*
 * Horizontal row of page dots that shows a window of at most seven dots over size pages and lights
 * the current page's dot. init creates the dots and must run before update, moveNext, movePrev or
 * reset, which read the child views by index. The lit dot's index is position minus
 * firstViewPosition. moveNext and movePrev shift the window by one when the position leaves it.
 */
package com.calvirio.kr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvirio.kr.R;

public class Indicator extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "Indicator";
	private ImageView[] imgIndicator;
	private ImageView imgSelected;
	private int size;
	private int position;

	int indicator;
	int indicatorSelected;

	private final int DefaultViewSize = 7;
	private int ViewSize = 7;

	private int firstViewPosition;
	private Context context;

	public Indicator(Context context) {
		super(context);
		this.context = context;

	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void init(int... customSize) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		indicator = R.drawable.ic_indicator_normal;
		indicatorSelected = R.drawable.ic_indicator_current;

		if (customSize != null) {
			if (customSize.length >= 1) {
				size = customSize[0];

				// Fewer pages than seven shrink the window to size; e.g. size 3 makes 3 dots, and
				// size 12 makes 7.
				if (ViewSize > size) {
					ViewSize = size;
				} else {
					ViewSize = DefaultViewSize;
				}
			}
		}

		position = 0;
		firstViewPosition = 0;

		// Existing children are not removed, so calling init again appends more dots.
		for (int i = 0; i < ViewSize; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(indicator);
			imageView.setPadding(2, 4, 2, 4);
			this.addView(imageView);
		}

		this.update();
	}

	public void update() {
		int firstView = getFirstViewPosition();
		int currentView = position;
		// The lit dot's index within the window; a value outside 0..ViewSize-1 lights no dot.
		int move = currentView - firstView;

		for (int i = 0; i < ViewSize; i++) {
			ImageView image = (ImageView) this.getChildAt(i);
			if (move == i) {
				image.setImageResource(indicatorSelected);
			} else {
				image.setImageResource(indicator);
			}
		}
	}

	public void setFirstViewPosition(int firstViewPosition) {
		this.firstViewPosition = firstViewPosition;
	}

	/**
	 * Changing the size does not add or remove child views, so the window is at most the dots
	 * init made.
	 */
	public void setSize(int size) {
		this.size = size;
		if (ViewSize > size) {
			ViewSize = size;
		} else {
			ViewSize = DefaultViewSize;
		}
		if (ViewSize > getChildCount()) {
			ViewSize = getChildCount();
		}
	}

	protected int getFirstViewPosition() {
		return firstViewPosition;
	}

	private int getLastViewPosition() {
		int lastView = firstViewPosition + ViewSize;
		if (lastView >= size) {
			lastView = size;
		}
		return lastView;
	}

	public void moveNext() {
		if (position < size - 1) {
			position++;
			// Slides the window right once the position passes its last slot; e.g. with a window
			// of 0..6, moving to position 7 makes the first visible page 1.
			if (position - firstViewPosition == ViewSize) {
				++firstViewPosition;
			}
		}
		update();
	}

	public void movePrev() {
		if (position > 0) {
			position--;
			if (position - firstViewPosition < 0) {
				--firstViewPosition;
			}
		}
		update();
	}

	private boolean morePrev() {
		return firstViewPosition > 0;
	}

	private boolean moreNext() {
		return getLastViewPosition() < size;
	}

	public void reset() {
		position = 0;
		firstViewPosition = 0;
		this.update();
	}

	public void setPosition(int pos) {
		// Neither moves the window nor redraws; call update afterward and keep the position inside
		// the window.
		position = pos;
	}

}
