package com.calvirio.kr.common;

import java.util.HashSet;
import java.util.Set;

/** State the web bridge keeps for the app's run. */
public class Common {
	/**
	 * The HashSet holds each event at most once until the process ends.
	 */
	public enum AutoLoginEvent { SignIn, UserInfo }

	/** Login events already passed on to Zalvitra since the app started. */
	public static Set<AutoLoginEvent> sentGroobeEvent = new HashSet<>();
}
