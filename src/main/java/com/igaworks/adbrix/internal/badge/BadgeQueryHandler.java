/*
 * Subclasses AsyncQueryHandler with no overrides, so it adds nothing to the base class's
 * asynchronous query handling.
 */
package com.igaworks.adbrix.internal.badge;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public final class BadgeQueryHandler extends AsyncQueryHandler {

	public BadgeQueryHandler(ContentResolver cr) {
		super(cr);
	}
}
