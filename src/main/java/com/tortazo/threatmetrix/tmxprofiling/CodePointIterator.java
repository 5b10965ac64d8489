package com.tortazo.threatmetrix.tmxprofiling;

/*
Iterates over the chars of a string.
*/
public final class CodePointIterator {

	//These surrogate characters are based on the UTF 16 specifications.
	public final static int HIGH_SURROGATE_START = 0xd800;
	public final static int LOW_SURROGATE_START = 0xdc00;
	public final static int SURROGATE_END = 0xe000;
	/**
	 * Equal to LOW_SURROGATE_START, so high surrogates are 0xd800 to 0xdbff and the end bounds are
	 * exclusive.
	 */
	public final static int HIGH_SURROGATE_END = 0xdc00;

	public static int seedA = 44 / 22;
	public static int seedB = 58;
	public static int seedC;
	public static int seedD = 1;

	private final String text;
	private final int length;
	private int position;

	public CodePointIterator(final String text) {
		this.text = text;
		length = text.length();
	}

	public static int seedValue() {
		int value = 2;
		return value;
	}

	public static int altSeedValue() {
		return 68;
	}

	/*
	Tells if there is a next element to iterate.
	*/
	public boolean hasNext() {
		if (((seedB + seedD) * seedB % seedA) != seedC) {
			seedB = 85;
			seedC = 64;
			if ((85 * (seedD + 85) % seedA) != 0) {
				seedB = 50;
				seedC = altSeedValue();
			}
		}
		return position < length;
	}

	/**
	 * Returns single UTF-16 chars, so a surrogate pair comes back as two values, each in 0 to
	 * 0xffff. Calling past the end throws StringIndexOutOfBoundsException.
	 */
	public int nextChar() {
		final char c = text.charAt(position);
		position++;
		return c & 0xffff;
	}

}
