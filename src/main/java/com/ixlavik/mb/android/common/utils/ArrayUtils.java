/*
 * Finds the neighbour of a value in an array: the element before or after the first one equal to
 * it under ObjectUtils.equals. A match at either end wraps to the opposite end when testEquals is
 * true and gives the default when it is false. A null or empty array, or no match, also gives the
 * default. The primitive variants reject an empty array, convert their input with ObjectUtils.box
 * and delegate to the generic methods.
 */
package com.ixlavik.mb.android.common.utils;

public final class ArrayUtils {

	/**
	 * Throws even when called by reflection, so the class can never be instantiated.
	 */
	private ArrayUtils() {
		throw new AssertionError();
	}

	private static <V> boolean isEmpty(V[] array) {
		return (array == null || array.length == 0);
	}

	public static <V> V findPrevious(V[] sources, V value, V defaultValue, boolean testEquals) {
		if (!isEmpty(sources)) {
			int index = -1;
			for (int i = 0; i < sources.length; i++) {
				V source = sources[i];
				// Only the first match counts; later duplicates are ignored.
				if (ObjectUtils.equals(value, source)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				// Example with {A, B, C}: value A gives C when testEquals is true and the default
				// otherwise; value B gives A.
				if (index == 0) {
					if (testEquals) {
						return sources[sources.length - 1];
					} else {
						return defaultValue;
					}
				} else {
					return sources[index - 1];
				}
			} else {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	public static <V> V findNext(V[] sources, V value, V defaultValue, boolean testEquals) {
		if (!isEmpty(sources)) {
			int index = -1;
			for (int i = 0; i < sources.length; i++) {
				V source = sources[i];
				if (ObjectUtils.equals(value, source)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				// Example with {A, B, C}: value C gives A when testEquals is true and the default
				// otherwise; value A gives B.
				if (index == sources.length - 1) {
					if (testEquals) {
						return sources[0];
					} else {
						return defaultValue;
					}
				} else {
					return sources[index + 1];
				}
			} else {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * The default here is null, so a miss cannot be told apart from a null neighbour.
	 */
	public static <V> V findPrevious(V[] sources, V value, boolean testEquals) {
		return findPrevious(sources, value, null, testEquals);
	}

	public static <V> V findNext(V[] sources, V value, boolean testEquals) {
		return findNext(sources, value, null, testEquals);
	}

	private static long findPreviousLong(long[] sources, long value, long defaultValue, boolean testEquals) {
		// Unlike the generic methods, an empty array throws instead of returning the default; a
		// null array throws NullPointerException at this length check.
		if (sources.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}

		return findPrevious(ObjectUtils.box(sources), value, defaultValue, testEquals);
	}

	private static long findNextLong(long[] sources, long value, long defaultValue, boolean testEquals) {
		if (sources.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}

		return findNext(ObjectUtils.box(sources), value, defaultValue, testEquals);
	}

	private static int findPreviousInt(int[] sources, int value, int defaultValue, boolean testEquals) {
		if (sources.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}

		return findPrevious(ObjectUtils.box(sources), value, defaultValue, testEquals);
	}

	private static int findNextInt(int[] sources, int value, int defaultValue, boolean testEquals) {
		if (sources.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}

		return findNext(ObjectUtils.box(sources), value, defaultValue, testEquals);
	}

}
