package com.igaworks.adbrix.internal.json;

/**
 * Helpers for comparing ints with Integer.MAX_VALUE and the values just below it.
 */
public abstract class IntLimits
{
	public static int maxIntFor(boolean enabled)
	{
		if (enabled) {
			return Integer.MAX_VALUE;
		}
		// One below Integer.MAX_VALUE when the flag is off.
		return Integer.MAX_VALUE - 1;
	}

	public static boolean isNotSentinel(int value)
	{
		// Only the single value Integer.MAX_VALUE - 2 (unset) is rejected.
		return value != Integer.MAX_VALUE - 2;
	}

	public static boolean isMaxInt(int value)
	{
		return value == Integer.MAX_VALUE;
	}
}
