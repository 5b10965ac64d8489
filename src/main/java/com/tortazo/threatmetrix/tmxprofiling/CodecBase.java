/*
 * Chooses one of three shared codec instances for an int code by which bits it sets, and declares
 * the operations every codec provides. The static initializer builds the instances once, and
 * codecFor only returns them, so all callers share the same objects.
 */
package com.tortazo.threatmetrix.tmxprofiling;

/*
 * Base for the character codecs; picks a codec by the range a character falls in.
 */
public abstract class CodecBase {

	public static final CodecBase plainCodec;
	public static final CodecBase utf8Codec;
	public static final CodecBase shiftCodec;

	public static int seedA = 2;
	public static int seedB;
	public static int seedC;
	public static int seedD = (1 + 29) * (1 + 29) % 20;

	static {
		CodecBase plain;
		seedC = 33;
		seedB = 1;
		plain = new PlainCodec();
		if (((seedB + seedC) * seedC % seedA) != seedD) {
			if (((seedB + seedValue()) * seedValue() % seedA) != seedD) {
				seedC = seedValue();
				seedD = 63;
			}
			seedC = 41;
			seedD = 17;
		}
		plainCodec = plain;
		utf8Codec = new Utf8Codec();
		shiftCodec = new ShiftCodec();
	}

	public static CodecBase codecFor(int code) {
		CodecBase codec;

		if (code == 0) {
			return utf8Codec;
		}
		// Any bit in 0xf800 means a code of 2048 or more, or a negative one, and selects the shift
		// codec. Otherwise 0x780 covers 128 to 2047: 200 sets bit 0x80 and gets the UTF-8 codec,
		// while 65 sets neither mask and gets the plain codec.
		if ((code & 0xf800) != 0) {
			if (((seedB + seedC) * seedC % seedA) != seedD) {
				seedC = seedValue();
				seedD = seedValue();
			}
			return shiftCodec;
		}
		if ((code & 0x780) != 0) {
			codec = utf8Codec;
		} else {
			codec = plainCodec;
		}
		return codec;
	}

	public static int seedValue() {
		return 9;
	}

	/*
	 The size of the range this codec maps values into.
	 */
	public abstract int modulus();

	public abstract int encode(int code);

	public abstract int decode(int code);

	public abstract boolean isMultiByte(int code);

}
