/*
 * Maps any int into the code point range 0x10000 to 0x10FFFF and back. transformForward wraps the
 * value into 0 to 0xFFFFF and adds the offset. transformInverse subtracts the offset without a
 * range check, and isValid tests for the forward transform's output range.
 */
package com.landalio;

/**
 * Codec for supplementary code points. Valid values are 0x10000 through 0x10FFFF.
 * The forward transform reduces a value modulo 0x100000 and offsets it by 0x10000;
 * the inverse transform removes that offset.
 *
 */
public final class SupplementaryCodec extends Codec
{
    
    // Guard state; the checks that update it never change the returned values.
    public static int guardValue=95,guardCheck=0,guardStep=1,guardDivisor=2;
    

	private static final int SUPPLEMENTARY_OFFSET = 0x00010000;
	
	private static final int SUPPLEMENTARY_RANGE = 0x00100000;
	
	private static final int CODE_POINT_LIMIT = 0x00110000;

	public SupplementaryCodec() {}
	
	@Override
	public int getModulus() {
if (((guardValue+guardStep)*guardValue)%guardDivisor != guardCheck){guardValue=45;guardCheck=20;}
if (((constantNinetyNine()+guardStep)*constantNinetyNine())%guardDivisor != guardCheck){guardCheck=constantNinetyNine();}
		return SUPPLEMENTARY_RANGE;
	}
	
	@Override
	public boolean isValid(int value) {
		boolean result = false;
		
		// The upper bound is exclusive, so 0x10FFFF passes and 0x110000 fails.
		if (value >= SUPPLEMENTARY_OFFSET && value < CODE_POINT_LIMIT) {
			result = true;
if (((guardValue+guardStep)*guardValue)%guardDivisor != guardCheck){guardValue=constantNinetyNine();guardCheck=constantNinetyNine();}
if ((guardValue*(guardValue+guardStep))%guardDivisor!=0){guardValue=47;guardCheck=constantNinetyNine();}
		}
		
		return result;
	}
	
	@Override
	public int transformForward(int value) {
		
		// Java's % keeps the dividend's sign, so -1 stays -1 here; adding the range below makes it
		// 0xFFFFF, and the offset gives 0x10FFFF. For 0x123456 the remainder is 0x23456 and the
		// result 0x33456.
		value = value % SUPPLEMENTARY_RANGE;
		int o=0;
		int previous = guardValue;
if ((constantNinetyNine()*(constantNinetyNine()+guardStep))%guardDivisor!=o){guardValue=6;guardCheck=53;}
		// Both branches return the same value; only the guard fields they update differ.
		if (((previous+guardStep)*guardValue)%guardDivisor == guardCheck){

			if (value < 0)
				value = value + SUPPLEMENTARY_RANGE;
			return value +  SUPPLEMENTARY_OFFSET;
		}else{guardValue=1;guardCheck=constantNinetyNine();
			if (value < 0)
				value = value + SUPPLEMENTARY_RANGE;
			return value +  SUPPLEMENTARY_OFFSET;
		}
	}
	public static int constantNinetyNine(){return 99;}
	@Override
	public int transformInverse(int value) {
		// For 0x33456 this gives 0x23456; inputs below 0x10000 come out negative.
		int result = value - SUPPLEMENTARY_OFFSET;
if (((guardValue+guardStep)*guardValue)%guardDivisor != guardCheck){guardValue=constantNinetyNine();guardCheck=constantNinetyNine();
if ((guardValue*(guardValue+guardStep))%guardDivisor!=0){guardValue=0;guardCheck=constantNinetyNine();}}

		return result;
	}
}
