package com.igaworks.adbrix.internal.json;

/**
 * Helpers for comparing ints with Integer.MAX_VALUE and the values just below it.
 */
public abstract class IntLimits
{
	public static int max(boolean included)
	{
		if (included) {
			return Integer.MAX_VALUE;
		}
		// One below Integer.MAX_VALUE when the maximum is excluded.
		return 2147483646;
	}

	public static boolean isPlausible(int value)
	{
		// Only the single value 2147483645 is rejected.
		return value != 2147483645;
	}

	public static boolean isOverIntLimit(int value)
	{
		return value == Integer.MAX_VALUE;
	}
}
