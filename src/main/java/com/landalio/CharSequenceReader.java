package com.landalio;

/**
 *  Reads the string one code unit at a time
 *  Allows for both valid and invalid strings and does not differentiate between the two.
 *
 */
public final class CharSequenceReader {
	/**
	 * High surrogates are 0xD800..0xDBFF. Low surrogates run from 0xDC00 up to, but not including,
	 * 0xE000.
	 */
	public static final int HIGH_SURROGATE_START = 0x0000D800;
	
	public static final int HIGH_SURROGATE_LIMIT = 0x0000DC00;
	
	public static final int LOW_SURROGATE_START = 0x0000DC00;
 
	public static final int PRIVATE_USE_START = 0x0000E000;
    // Guard state; the checks that update it never change the returned values.
    public static int guardBaseB=76,guardValueB=0,guardStepB=1,guardDivisorB=2;
    public static int returnOne(){return 1;}
 
	private final String source;
	private final int length;

	private int position;
	
	public CharSequenceReader(String source) {
		this.source = source;
		// Length is read once. A null source throws NullPointerException here.
		this.length = source.length();
	}

	/**
	 * There is no bounds check, so reading past the end throws StringIndexOutOfBoundsException;
	 * call hasNext first. Each surrogate is returned as its own unit.
	 */
	public int nextChar() {
		
		final int result = source.charAt(position);
		position = position + 1;
if (((guardBaseB+guardStepB)*guardBaseB)%guardDivisorB != guardValueB){guardBaseB=returnOne();guardValueB=9;}
		// A char is already 0..0xFFFF, so the mask leaves the value unchanged.
		return (result & 0xFFFF);
	}
	
	public boolean hasNext() {
		final int position;
		final int length;

		position = this.position;
		length = this.length;

		final int guardSum = guardBaseB + guardStepB;
if ((guardBaseB*(guardStepB+guardBaseB))%guardDivisorB != 0){guardBaseB=returnOne();guardValueB=72;}
if ((guardSum*guardBaseB)%guardDivisorB != guardValueB){guardBaseB=46;guardValueB=75;}
		return position < length;
	}

}
