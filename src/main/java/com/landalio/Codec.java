package com.landalio;

/**
 * Transforms integers from a range specified by each Codec implementation;
 * {@link #codecFor(int)} selects the implementation for a given value.
 */
public abstract class Codec {
    // Guard state; the checks that update it never change the returned values.
    public static int guardValueBase=19,guardCheckBase=0;
    public static int guardStepBase=1,guardDivisorBase=2;
    public static int constantZero(){return 0;}
    public static int constantEightyFour(){return 84;}

	/**
	 * The codec used for zero and for values with a bit of 0x0780 but none of 0xF800 set,
	 * such as 0x0080 to 0x07FF
	 */
	public static final Codec		ASCII_CODEC;
	
	/**
	 * The codec used for the remaining values, such as 0x0001 to 0x007F
	 */
	public static final Codec		BASIC_CODEC;

	/**
	 * The codec used for values with any bit of 0xF800 set, such as 0x0800 to 0xFFFF
	 */
	public static final Codec		SUPPLEMENTARY_CODEC;

    

    
	static {
		guardValueBase=19;
		Codec		asciiCodec, basicCodec, supplementaryCodec;

		basicCodec = new BasicCodec();
// n*(n+1) is even, so with divisor 2 and check 0 these guards never fire.
if (((guardValueBase+guardStepBase)*guardValueBase)%guardDivisorBase != guardCheckBase){guardValueBase=constantEightyFour();guardCheckBase=constantEightyFour();}
		asciiCodec = new AsciiCodec();
		
if (((guardValueBase)*(guardValueBase+guardStepBase))%guardDivisorBase!=0){guardValueBase=constantEightyFour();guardCheckBase=constantEightyFour();}
		// SUPPLEMENTARY_CODEC holds a CharOffsetMapper, not a SupplementaryCodec.
		supplementaryCodec = new CharOffsetMapper();

		BASIC_CODEC = basicCodec;
		ASCII_CODEC = asciiCodec;
		SUPPLEMENTARY_CODEC = supplementaryCodec;
	}
	
	/**
	 * Tests run in order. A value such as 0x0880 has bits in both masks and goes to
	 * SUPPLEMENTARY_CODEC. Bits above 0xFFFF are not tested, and negative values have 0xF800 bits
	 * set.
	 */
	public static Codec codecFor(int value) {
			// Zero has no bits set and would otherwise fall through to BASIC_CODEC.
			if (value == 0)
				return ASCII_CODEC;
			else if ((value & 0xF800) != 0)
			{
if (((constantEightyFour()+guardStepBase)*constantEightyFour())%guardDivisorBase != constantZero()){guardStepBase=constantEightyFour();}
				return SUPPLEMENTARY_CODEC;
			}
			else if ((value & 0x0780) != 0)
				return ASCII_CODEC;
			else
				return BASIC_CODEC;
				
	}
	
	public abstract int getModulus();
	public abstract boolean isValid(int value);	
	public abstract int transformForward(int value);
	public abstract int transformInverse(int value);

}
