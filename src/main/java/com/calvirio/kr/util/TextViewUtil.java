package com.calvirio.kr.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

public class TextViewUtil {

	public static float calcWidth(TextView target, CharSequence text) {

		Paint paint = new Paint();
		TextPaint tp = new TextPaint(paint);

		tp.setTypeface(target.getTypeface());
		tp.setTextSize(target.getTextSize());

		return tp.measureText(text.toString());
	}

	/**
	 * Inserts line breaks so that each line measures at most maxWidth pixels in the target's
	 * typeface and size.
	 */
	public static String wordwrap(TextView target, String source, int maxWidth) {

		// A blank source or a non-positive width is returned unchanged.
		if (maxWidth <= 0 || source.trim().length() == 0)
			return source;

		Paint paint = new Paint();
		TextPaint tp = new TextPaint(paint);
		tp.setTypeface(target.getTypeface());
		tp.setTextSize(target.getTextSize());
		StringBuilder builder = new StringBuilder(source.length());

		int start = 0;
		char ch;
		int count = 0;
		float textWidth = 0;
		int length = source.length();

		while (true) {
			ch = 0;
			count = 0;
			textWidth = 0f;

			// Grows the line one character at a time until it reaches the width, the end of the
			// text or a newline.
			while (start + count < length - 1	&& textWidth < maxWidth && (ch = source.charAt(start + ++count)) != '\n')
				textWidth = tp.measureText(source, start, start + count);

			// The last character pushed the line past the width, so it moves to the next line; a
			// single character wider than the width stays, so each line takes at least one.
			if (textWidth > maxWidth && count > 1)
				count--;

			builder.append(source.substring(start, start + count));

			if (start + count < length - 1) {

				if (ch != '\n')
					builder.append('\n');

				// A space at the break point is consumed so the next line does not start with it.
				if (start + count < length - 1	&& source.charAt(start + count) == ' ')
					count++;
			}
			start += count;

			if (!(start < length - 1))
				break;
		}

		// The final character or characters are appended as they are, since the loop stops before
		// the last index.
		return builder.append(source.substring(start)).toString();
	}
}
