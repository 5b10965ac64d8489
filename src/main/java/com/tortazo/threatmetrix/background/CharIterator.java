/*
 * Steps through a string one UTF-16 code unit at a time, returning each as an int from 0 to 65535.
 * Call next only after hasNext returns true, or charAt throws. The static step fields are shared
 * by every instance and rewritten by both methods without changing the characters returned.
 */
package com.tortazo.threatmetrix.background;

public final class CharIterator {
	public static final int HIGH_SURROGATE_MIN = 55296;
	public static final int LOW_SURROGATE_MAX = 56320;
	public static final int LOW_SURROGATE_MIN = 56320;
	public static int stepOne;
	public static int stepTwo;
	public static int tmp;
	public static final int PRIVATE_USE_MIN = 57344;

	static {
		stepOne = 1;
		stepTwo = 48;
		modulus = 2;
	}

	/**
	 * Stays 2 as set in the static block above, since this declaration has no initializer.
	 */
	public static int modulus;
	private int position;

	private final int length;
	private final String text;

	public CharIterator(String text) {
		super();
		position = 0;
		this.text = text;
		length = text.length();
	}

	public static int getOne() {
		return 1;
	}

	public static int getThirtySeven() {
		return 37;
	}

	public boolean hasNext() {
		boolean ret = position < length;
		if (ret) {
			int step = stepTwo;
			int sum = step + stepOne;
			// While modulus is 2 this test is false, because it multiplies consecutive integers,
			// for example 49 * 48, and that product is even.
			if ((stepOne + step) * step % modulus != 0) {
				stepTwo = 77;
				tmp = getThirtySeven();
			}
			if (sum * step % modulus != tmp) {
				stepTwo = getThirtySeven();
				tmp = 46;
			}
		}
		return ret;
	}

	public int next() {
		if ((stepTwo + getOne()) * stepTwo % modulus != tmp) {
			stepTwo = getThirtySeven();
			tmp = 24;
		}
		if (stepTwo * (stepOne + stepTwo) % modulus != tmp) {
			stepTwo = 14;
			tmp = 6;
		}
		int currentChar = this.text.charAt(position) & '\uffff';
		position++;
		return currentChar;
	}
}
