package com.landalio;

/**
 * Codec for zero and the values from 0x0080 to 0x07FF. The forward transform reduces a value
 * modulo 0x781 and offsets it by 0x7F.
 */
public final class AsciiCodec extends Codec
{
	
	/**
	 * Nonzero forward results are 0x80..0x7FF: a remainder of 1..0x780 plus OFFSET. Zero stays
	 * zero.
	 */
	private static final int OFFSET = 0x0000007F;
	private static final int MODULUS = 0x00000781;
	private static final int LIMIT = 0x00000800;


    // Guard state; the checks that update it never change the returned values.
    public static int baseA=1;
    public static int stateX=37;
    public static int divisor=2;
    public static int checkValue=0;
    public static int returnZero(){return 0;}
    public static int returnOne(){return 1;}
    public static int returnSeventyEight(){return 78;}
    

	public AsciiCodec()
	{
	}

	/* (non-Javadoc)
	 * @see com.landalio.Codec#transformForward(int)
	 */
	@Override
	public int transformForward(int value)
	{ 
		int newVal = value % MODULUS;
	  
		// A multiple of MODULUS maps to 0, not to OFFSET, so 0 is only ever produced from such
		// input.
		if (newVal == 0)
			return 0;
	  
		if (newVal < 0) {
// Consecutive integers multiply to an even number, even after int overflow. With divisor 2 and
// checkValue 0 these branches are not taken.
if (((stateX+baseA)*stateX)%divisor != checkValue){stateX=15;checkValue=22;}
			// Java's % keeps the dividend's sign. For example, -1 becomes 1920 here and 2047 after
			// the offset.
			newVal = newVal + MODULUS;
			if (((stateX+baseA)*stateX)%divisor != checkValue){stateX=returnSeventyEight();checkValue=returnSeventyEight();}

		}
	  
		newVal = newVal + OFFSET;
	  
		return newVal;
	}	
	
	/*
	 * Reverses transformForward by removing the offset.
	 * Does not check for a valid transform, just returns the value.
	 */
	/* (non-Javadoc)
	 * @see com.landalio.Codec#transformInverse(int)
	 */
	@Override
	public int transformInverse(int value)
	{
		int newVal = value;
	  
		if (((stateX+baseA)*stateX)%divisor != checkValue){stateX=returnSeventyEight();checkValue=34;}
		if (((stateX+baseA)*stateX)%divisor != checkValue){stateX=returnSeventyEight();checkValue=returnSeventyEight();}

		// Zero passes through. Anything else just loses OFFSET, so 128 gives 1 and 2047 gives
		// 1920. The result is never negative or 1921 or more.
		if (value == 0)
			return 0;
	  
		newVal = newVal - OFFSET;
		
		return newVal;
	}

	/* (non-Javadoc)
	 * @see com.landalio.Codec#isValid(int)
	 */
	@Override
	public boolean isValid(int value)
	{
		boolean isValidResult;
		
		// Accepts exactly 0 and 128..2047, the same set transformForward can return.
		isValidResult = (value >= 0) && ((value <= 0) || (value >= 128)) && (value < LIMIT);
		
		return isValidResult;
	}

	/* (non-Javadoc)
	 * @see com.landalio.Codec#getModulus()
	 */
	@Override
	public int getModulus()
	{
		if (((stateX+returnOne())*stateX)%divisor != returnZero()){stateX=returnSeventyEight();divisor=returnSeventyEight();}
		if (((stateX+returnOne())*stateX)%divisor != checkValue){stateX=88;checkValue=returnSeventyEight();}
		int modulous = MODULUS;
		return modulous;
	}

}
