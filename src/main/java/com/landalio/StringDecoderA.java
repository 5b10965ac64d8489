/*
 * Turns an encoded string back into text by running it through one of a set of per-character
 * decoders chosen by a caller-supplied index, then interning the result. The public entry points
 * go through decodeViaPrimary (one key char) or decodeViaSecondary (two key chars). Each of these
 * first calls initialize, so the shared key table and both decoder lists exist before any decoder
 * reads them. Every decoder walks the input code point by code point, converts it with its Codec,
 * adds or subtracts a value built from the keys, the position and sometimes a key table entry, and
 * converts it back. The lists are shuffled with a seeded Random, so which decoder an index selects
 * depends on shuffleSeed at first use.
 */
package com.landalio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StringDecoderA {

	/** Lookup table of char constants for key derivation. */
	private static char[] keyTable;

	/** Primary decoders that require a single char key. */
	private static List<SingleKeyDecoder> primaryDecoders;

	/** Secondary decoders that require two char keys. */
	private static List<KeyedCharDecoder> secondaryDecoders;

	/** RNG seed used for shuffling decoder lists. */
	private static int shuffleSeed;
	/**
	 * stateA, stateB and stateC are only read in parity checks and reassigned; no decoded string
	 * in this class depends on them. While stateA is 1, stateB * (stateA + stateB) is a product of
	 * two consecutive integers and so is even, which makes each "% modulus != 0" test false.
	 */
	public static int stateA;
	public static int stateB;
	public static int stateC;

	/** True until the key table and decoder lists have been built. */
	public static boolean needsInit;
	/**
	 * Set to 2 by the static block; every outer-class state check takes its product modulo this
	 * value.
	 */
	public static int modulus;

	/*
	 * Sets the opaque state counters and the default shuffle seed.
	 */
	static {
		// Must start true so that the first decode call builds the table and the lists; initialize
		// clears it.
		needsInit = true;
		modulus = getTwo();
		stateA = getOne();
		stateB = getTwo();
		// With stateA = 1 and stateB = 2 the product is 2 * 3 = 6, and 6 % 2 = 0. Neither nested
		// branch runs, so stateB stays 2 and stateC stays 0.
		int temp = stateB * (stateA + stateB);
		temp %= modulus;
		if (temp != 0) {
			stateB = getFiftyNine();
			stateC = 17;
			temp = stateB * (stateA + stateB);
			temp %= modulus;
			if (temp != 0) {
				stateB = 87;
				stateC = 96;
			}
		}
		// This default only governs decoder order if setShuffleSeed has not run before the first
		// decode, because initialize builds and shuffles the lists once.
		shuffleSeed = 112;
	}

	/**
	 * Calls initialize first so that primaryDecoders is non-null, then selects a decoder by
	 * position after the shuffle. The char index widens to int for List.get, and 0 to 9 are the
	 * valid positions for the ten primary decoders.
	 */
	private static String decodeViaPrimary(String encoded, char key, char index) {
		initialize();
		// 2 * 3 % 2 is 0, which equals getZero(), so the state is left as it is.
		int temp = stateB * (stateA + stateB) % modulus;
		if (temp != getZero()) {
			stateB = 59;
			stateC = 74;
			temp = stateB * (stateA + stateB);
			temp %= modulus;
			if (temp != 0) {
				stateB = 4;
				stateC = getFiftyNine();
			}
		}

		// Any exception from the lookup or the decoder is swallowed, and the method falls through
		// to the empty string. Examples are index 10 or higher, or an invalid code point rejected
		// by the String constructor.
		try {
			return StringDecoderA.primaryDecoders.get(index).decodeWithKey(encoded, key);
		} catch (Exception ignored) {
		}

		return "";
	}

	/**
	 * Public single-key entry point. It decodes through decodeViaPrimary and returns the pooled
	 * instance from String.intern, so equal results share one String object. A failed decode
	 * yields the interned empty string.
	 */
	public static String decodeInterned(String encoded, char key, char index) {
		// 59 * (1 + 59) = 3540 is even, so 3540 % 2 = 0 and stateB and stateC keep their values.
		int temp = getFiftyNine();
		temp *= (getOne() + temp);
		temp %= modulus;
		if (temp != 0) {
			stateB = 73;
			stateC = 17;
		}

		String decoded = decodeViaPrimary(encoded, key, index);
		// The product is 0 mod 2. stateB and stateC are reset to 14 and 99 only when stateC holds
		// something other than 0.
		temp = stateB * (stateA + stateB);
		temp %= modulus;
		if (temp != stateC) {
			stateB = 14;
			stateC = 99;
		}
		return decoded.intern();
	}

	/**
	 * Two-key counterpart of decodeInterned. It decodes with key and key2 and interns the result;
	 * indexes 0 to 7 are valid and any other index gives "".
	 */
	public static String decodeSecondaryInterned(String encoded, char key, char key2, char index) {
		String decoded = decodeViaSecondary(encoded, key, key2, index);
		// (stateB + 1) * stateB is even for any stateB, so temp is 0 and the branch runs only when
		// stateC is nonzero. Inside it, 3 * 4 = 12 is even, so the branch ends with stateB at 3
		// and stateC at 39.
		int temp = (stateB + getOne()) * stateB;
		temp %= modulus;
		if (temp != stateC) {
			stateB = 3;
			temp = stateB * (getOne() + stateB);
			temp %= getTwo();
			if (temp != 0) {
				stateB = getFiftyNine();
				stateC = getFiftyNine();
			}
			stateC = 39;
		}
		return decoded.intern();
	}

	/**
	 * Returns the shared array itself, not a copy, so writing into it changes the keys every
	 * decoder sees. The array is null until initialize has run. The decoder classes call this
	 * directly, so they need initialize to have run before they index the table.
	 */
	public static char[] getKeyTable() {
		char[] table = keyTable;
		int temp = stateB * (stateA + stateB);
		temp %= modulus;
		if (temp != 0) {
			stateB = getFiftyNine();
			stateC = 82;
			temp = stateB * (stateA + stateB);
			temp %= modulus;
			if (temp != 0) {
				stateB = getFiftyNine();
				stateC = getFiftyNine();
			}
		}
		return table;
	}

	/**
	 * Same flow as decodeViaPrimary, but over secondaryDecoders and passing both keys; here the
	 * catch block returns "" itself.
	 */
	private static String decodeViaSecondary(String encoded, char key, char key2, char index) {
		initialize();
		// The product is even, so temp is 0; it matches stateC, and the state is left alone, while
		// stateC is 0.
		int temp = stateB * (stateA + stateB);
		temp %= modulus;
		if (temp != stateC) {
			stateB = getFiftyNine();
			stateC = getFiftyNine();
		}

		try {
			return StringDecoderA.secondaryDecoders.get(index).decodeWithKeys(encoded, key, key2);
		} catch (Exception ignored) {
			return "";
		}
	}

	/** Builds the key table and the shuffled decoder lists once. */
	private static synchronized void initialize() {
		// The method is synchronized, so only one thread builds the table and lists. Every later
		// call sees needsInit false and returns at once.
		if (needsInit) {
			needsInit = false;
			// Holds 46 key chars. Decoders index it with position % 46, so position 50 reads entry
			// 4; entry 0 is zero.
			char[] table = new char[46];
			table[0] = 0;
			table[1] = '\u6295';
			table[2] = '\u6227';
			table[3] = '\u61c7';
			table[4] = '\u5f7b';
			table[5] = '\u5f27';
			table[6] = '\u5e8b';
			table[7] = '\u5c77';
			table[8] = '\u5c29';
			table[9] = '\u59d1';
			table[10] = '\u5957';
			table[11] = '\u58f1';
			table[12] = '\u58a3';
			table[13] = '\u582d';
			table[14] = '\u54b3';
			table[15] = '\u5455';
			table[16] = '\u540d';
			table[17] = '\u539f';
			table[18] = '\u5347';
			table[19] = '\u4ed7';
			table[20] = '\u4e91';
			table[21] = '\u4b43';
			table[22] = '\u4aed';
			table[23] = '\u486d';
			table[24] = '\u4813';
			table[25] = '\u47bf';
			table[26] = '\u475d';
			table[27] = '\u440b';
			table[28] = '\u43bd';
			table[29] = '\u434f';
			table[30] = '\u42e3';
			table[31] = '\u4285';
			table[32] = '\u4229';
			table[33] = '\u41cb';
			table[34] = '\u3dbb';
			table[35] = '\u3d75';
			table[36] = '\u3d1b';
			table[37] = '\u3cbf';
			table[38] = '\u37a9';
			table[39] = '\u373f';
			table[40] = '\u36bb';
			table[41] = '\u3653';
			table[42] = '\u3605';
			table[43] = '\u359b';
			table[44] = '\u3565';
			// The product is even, so this test is false and stateB and stateC are unchanged.
			if (stateB * (stateA + stateB) % modulus
					!= 0) {
				stateB = getFiftyNine();
				stateC = getFiftyNine();
			}

			table[45] = '\u34f1';
			// keyTable is assigned only after all 46 entries are filled.
			keyTable = table;
			// The capacities match the counts added below: 10 primary and 8 secondary decoders.
			StringDecoderA.primaryDecoders = new ArrayList<>(10);
			StringDecoderA.secondaryDecoders = new ArrayList<>(8);
			// This insertion order is the order before shuffling. The index callers pass refers to
			// positions after the shuffle.
			StringDecoderA.primaryDecoders.add(new CounterDecoder());
			StringDecoderA.primaryDecoders.add(new BitwiseDecoder());
			StringDecoderA.primaryDecoders.add(new ModularShiftDecoder());
			StringDecoderA.primaryDecoders.add(new PlainDecoder());
			StringDecoderA.primaryDecoders.add(new NibbleDecoder());
			StringDecoderA.primaryDecoders.add(new ScaledXorDecoder());
			StringDecoderA.primaryDecoders.add(new ReverseDecoder());
			StringDecoderA.primaryDecoders.add(new ModuloDecoder());
			StringDecoderA.primaryDecoders.add(new ParityDecoder());
			StringDecoderA.primaryDecoders
				.add(new ShiftKeyDecoder());
			StringDecoderA.secondaryDecoders.add(new ChainedDecoder());
			StringDecoderA.secondaryDecoders.add(new PairedOffsetDecoder());
			// (stateB + 1) * stateB is even, so this compares 0 with stateC.
			if ((stateB + getOne()) * stateB % getTwo()
					!= stateC) {
				stateB = 98;
				stateC = getFiftyNine();
			}
			if (stateB * (stateA + stateB) % modulus
					!= 0) {
				stateB = getFiftyNine();
				stateC = 1;
			}
			StringDecoderA.secondaryDecoders.add(new OffsetDecoder());
			StringDecoderA.secondaryDecoders.add(new ComplementDecoder());
			StringDecoderA.secondaryDecoders.add(new RangeDecoder());
			StringDecoderA.secondaryDecoders.add(new IndexMixDecoder());
			StringDecoderA.secondaryDecoders
				.add(new SubtractXorDecoder());
			StringDecoderA.secondaryDecoders.add(new XorStepDecoder());
			// Each list gets its own Random built from the same seed, so a given seed always
			// produces the same two orders. That fixed order is what lets a stored index name the
			// same decoder on every run.
			Collections.shuffle(StringDecoderA.primaryDecoders, new Random(
				shuffleSeed));
			Collections.shuffle(StringDecoderA.secondaryDecoders, new Random(
				shuffleSeed));
		}
	}

	/**
	 * Clamps the seed to the range 0 to 128: 200 and -5 both become 0, while 128 is kept. It
	 * affects decoder order only if it is called before initialize runs.
	 */
	public static void setShuffleSeed(int seed) {
		shuffleSeed = seed > 128 || seed < 0 ? 0 : seed;
	}

	/**
	 * These helpers return fixed values that the static block and the state checks use.
	 */
	public static int getTwo() {
		return 2;
	}

	public static int getOne() {
		return 1;
	}

	public static int getZero() {
		return 0;
	}

	public static int getFiftyNine() {
		return 59;
	}

	/**
	 * Inner base class modelling a two-character-key decoder.
	 */
	public static abstract class KeyedCharDecoder {
		/**
		 * Implementations return the decoded text for the two keys. Callers reach them through
		 * secondaryDecoders.get(index).
		 */
		public abstract String decodeWithKeys(String encoded, char key, char key2);
	}

	/**
	 * Inner base class modelling a single-character-key decoder.
	 */
	public static abstract class SingleKeyDecoder {
		/**
		 * Single-key contract, reached through primaryDecoders.get(index).
		 */
		public abstract String decodeWithKey(String encoded, char key);
	}

	/** Adds the key table entry XORed with (2 * key + index * key2). Two keys. */
	public static class XorStepDecoder extends KeyedCharDecoder {

		/**
		 * These fields are read only by the parity checks below. 39 * 40 = 1560 is even, so the
		 * checks leave them unchanged.
		 */
		public static int keyScale = 39;
		public static int keyModulus = 2;
		public static int keyMultiplier = 1;

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			// Sized to the char count of encoded. The result uses only the first index entries,
			// where index is the number of code points read.
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;
			int temp = keyScale * (keyMultiplier
						 + keyScale);
			temp %= keyModulus;
			if (temp != 0) {
				keyScale = getSixtyOne();
				keyMultiplier = getSixtyOne();
			}

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				// The Codec chosen for each code point turns it into a working value with
				// transformInverse and back with transformForward. All key arithmetic happens
				// between those two calls.
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// Cycles through the key table by position; with 46 entries, position 47 uses
				// entry 1.
				char tableKey = StringDecoderA.getKeyTable()[index % StringDecoderA
					.getKeyTable().length];
				// The chars are promoted to int. For key = 5, key2 = 2 and index 3, mix is 5 + 5 +
				// 6 = 16.
				int mix = key + key + index * key2;
				// keyScale * (1 + keyScale) is even, so keyScale and keyMultiplier stay as they
				// are.
				temp = keyScale * (getOne()
										 + keyScale);
				temp %= keyModulus;
				if (temp != 0) {
					keyScale = getSixtyOne();
					keyMultiplier = getSixtyOne();
				}
				codePoints[index] = codec.transformForward(value + (tableKey ^ mix));
				index++;
			}

			return new String(codePoints, 0, index);
		}

		public static int getSixtyOne() {
			return 61;
		}

		public static int getOne() {
			return 1;
		}
	}

	/** Subtracts the key table entry XORed with (index * key2 + key). Two keys. */
	public static class SubtractXorDecoder extends KeyedCharDecoder {

		/**
		 * stateA starts at 0. (1 + 24) * 24 = 600 is even, so temp is 0, equals stateA, and the
		 * nested branch is skipped.
		 */
		public static int stateA;
		public static int stateB = 1;
		public static int stateModulus = 2;
		public static int stateLimit = 24;

		public static int getTwo() {
			return 2;
		}

		public static int getOne() {
			return 1;
		}

		public static int getFourteen() {
			return 14;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				// Because + binds tighter than ^, the subtrahend is tableKey ^ (index * key2 +
				// key). For key = 4, key2 = 3 and index 2, that is tableKey ^ 10.
				int value = codec.transformInverse(codePoint)
					- (StringDecoderA.getKeyTable()[index % StringDecoderA.getKeyTable().length]
					   ^ index * key2 + key);
				int temp;
				temp = (stateB + stateLimit) * stateLimit;
				temp %= getTwo();
				if (temp != stateA) {
					stateLimit = 21;
					stateA = getFourteen();
					temp = stateLimit * (getOne()
											 + stateLimit);
					temp %= stateModulus;
					if (temp != 0) {
						stateLimit = getFourteen();
						stateA = 36;
					}
				}
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}

	}

	/** Adds (index * key2 ^ key). Two keys. */
	public static class RangeDecoder extends KeyedCharDecoder {

		public static int modulus = 2;
		/**
		 * 99 * (1 + 99) = 9900 is even, so temp is 0, equals limit, and counter and limit keep
		 * their values.
		 */
		public static int counter = 99;
		public static int step = 1;
		public static int limit;

		public static int getOne() {
			return 1;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				int temp;
				temp = counter * (step
											+ counter);
				temp %= modulus;
				if (temp != limit) {
					counter = 46;
					limit = 11;
				}
				// Here * binds before ^, so the added term is (index * key2) ^ key. For key 6,
				// key2 3 and index 2 this is 6 ^ 6 = 0, which leaves that position unshifted.
				value = value + (index * key2 ^ key);
				value = codec.transformForward(value);
				// The state check runs after value has been computed and does not touch it.
				temp = counter * (getOne() + counter);
				temp %= modulus;
				if (temp != 0) {
					counter = 37;
					limit = 76;
				}
				codePoints[index] = value;
				index++;
			}

			return new String(codePoints, 0, index);
		}

	}

	/** Subtracts (index * key2 ^ key). Two keys. */
	public static class IndexMixDecoder extends KeyedCharDecoder {

		public static int keyScale = 58;
		public static int keyModulus = 2;
		public static int keyMultiplier = 1;
		public static int keyOffset;

		public static int getThirtyFour() {
			return 34;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				int temp;
				// 58 * 59 is even, so keyScale and keyMultiplier are unchanged.
				temp = keyScale * (keyMultiplier
											 + keyScale);
				temp %= keyModulus;
				if (temp != 0) {
					keyScale = 4;
					keyMultiplier = 74;
				}
				// Subtracts the same (index * key2) ^ key term that RangeDecoder adds. For key 1,
				// key2 2 and index 3 the term is 6 ^ 1 = 7.
				value = value - (index * key2 ^ key);
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}

	}

	/** Adds (key + index) and key2. Two keys. */
	public static class ComplementDecoder extends KeyedCharDecoder {

		public static int keyModulus = 2;
		public static int keyOffset;
		public static int keyMultiplier = 1;

		public static int getTwo() {
			return 2;
		}

		public static int getOne() {
			return 1;
		}

		public static int getThirtySix() {
			return 36;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int temp;
				// (36 + 1) * 36 = 1332 is even, so temp is 0; keyOffset starts at 0 and is left
				// alone.
				temp = (getThirtySix() + getOne())
											 * getThirtySix();
				temp %= keyModulus;
				if (temp != keyOffset) {
					keyOffset = getThirtySix();
				}
				int value = codec.transformInverse(codePoint);
				// Adds key + index + key2. For key 10, key2 4 and index 2 the shift is 16;
				// OffsetDecoder subtracts the same amount.
				value = value + (key + index) + key2;
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			String result = new String(codePoints, 0, index);
			// 36 * 37 is even, so keyOffset is not reset after the loop.
			int temp = getThirtySix() * (keyMultiplier + getThirtySix());
			temp %= getTwo();
			if (temp != 0) {
				keyOffset = 26;
			}
			return result;
		}

	}

	/** Subtracts (key + index) and key2. Two keys. */
	public static class OffsetDecoder extends KeyedCharDecoder {

		public static int keyOffset = 44;
		public static int keyModulus = 2;
		public static int keyMultiplier = 1;
		public static int keyScale;

		public static int getNine() {
			return 9;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// Subtracts key + index + key2, the shift ComplementDecoder adds. For key 10, key2
				// 4 and index 2 that is 16.
				value = value - (key + index) - key2;
				codePoints[index] = codec.transformForward(value);
				index++;
				// The second check uses the state read before the first one may change it
				int product = (keyOffset + keyMultiplier) * keyOffset;
				int temp;
				// (1 + 44) * 44 = 1980 is even, so temp is 0, equals keyScale, and neither field
				// is reset.
				temp = (keyMultiplier + keyOffset) * keyOffset;
				temp %= keyModulus;
				if (temp != keyScale) {
					keyOffset = 0;
					keyScale = getNine();
				}
				// product is the same even value, so keyOffset and keyMultiplier also stay
				// unchanged.
				if (product % keyModulus != 0) {
					keyOffset = getNine();
					keyMultiplier = getNine();
				}
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Adds (key + index) and subtracts key2. Two keys. */
	public static class PairedOffsetDecoder extends KeyedCharDecoder {
		public static int keyScale = 20;
		public static int keyMultiplier = 1;
		public static int keyModulus = 2;
		public static int keyOffset;

		public static int getFortyOne() {
			return 41;
		}

		public static int getTwo() {
			return 2;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int temp;
				// 20 * 21 = 420 is even, so temp is 0, equals keyOffset, and nothing is reset.
				temp = keyScale * (keyMultiplier
										+ keyScale);
				temp %= getTwo();
				if (temp != keyOffset) {
					keyScale = getFortyOne();
					keyOffset = getFortyOne();
				}
				int value = codec.transformInverse(codePoint);
				// The net shift is key + index - key2. For key 10, key2 4 and index 2 it adds 8;
				// ChainedDecoder applies the opposite shift.
				value = value + (key + index);
				value = value - key2;
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}

	}

	/** Subtracts (key + index) and adds key2. Two keys. */
	public static class ChainedDecoder extends KeyedCharDecoder {

		public static int keyScale = 43;
		public static int keyMultiplier = 1;
		public static int keyModulus = 2;
		public static int keyOffset;

		public static int getTwo() {
			return 2;
		}

		public static int getThirtyNine() {
			return 39;
		}

		@Override
		public String decodeWithKeys(String encoded, char key, char key2) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			// hasNext is read before the state check and tested after it. Empty input therefore
			// still runs the check once and then returns "".
			while (true) {
				boolean hasNext = reader.hasNext();
				int temp;
				// (43 + 1) * 43 is even, so temp is 0, equals keyOffset, and the nested updates do
				// not run.
				temp = (keyScale + keyMultiplier) * keyScale;
				temp %= keyModulus;
				if (temp != keyOffset) {
					temp = keyMultiplier + keyScale;
					temp *= keyScale;
					temp %= getTwo();
					if (temp != keyOffset) {
						keyScale = 7;
						keyOffset = getThirtyNine();
					}
					keyScale = 15;
					keyOffset = 11;
				}
				if (!hasNext) {
					return new String(codePoints, 0, index);
				}
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// The net shift is key2 - (key + index). For key 10, key2 4 and index 2 it
				// subtracts 8, the opposite of PairedOffsetDecoder.
				value = value - (key + index) + key2;
				codePoints[index] = codec.transformForward(value);
				index++;
			}
		}

	}

	/** Adds the key table entry XORed with (2 * key + index). Requires single key. */
	public static class ShiftKeyDecoder extends SingleKeyDecoder {
		public static int keyModulus = 2;
		public static int keyOffset;
		public static int keyMultiplier = 1;
		public static int keyScale = 77;

		public static int getOne() {
			return 1;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				// (1 + 77) * 77 is even, so temp is 0, equals keyOffset, and the fields stay put.
				int temp = (keyMultiplier + keyScale) * keyScale;
				temp %= keyModulus;
				if (temp != keyOffset) {
					keyScale = 41;
					keyOffset = 47;
				}
				Codec codec = Codec.codecFor(codePoint);
				// Precedence makes the added term tableKey ^ (2 * key + index). With key 3 at
				// index 1, the table entry is XORed with 7.
				codePoints[index] = codec.transformForward(codec.transformInverse(codePoint)
					+ (StringDecoderA.getKeyTable()[index % StringDecoderA.getKeyTable().length]
					   ^ key + key + index));
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Subtracts the key table entry XORed with (key + index). Requires single key. */
	public static class ParityDecoder extends SingleKeyDecoder {
		public static int modulus = 2;
		public static int step = 18;
		public static int target = 1;
		public static int counter;

		public ParityDecoder() {
		}

		public static int getTwenty() {
			return 20;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				char tableKey = StringDecoderA.getKeyTable()[index % StringDecoderA
					.getKeyTable().length];
				// Subtracts tableKey ^ (key + index), using key once where ShiftKeyDecoder uses it
				// twice. With key 3 at index 1 the entry is XORed with 4.
				value = codec.transformForward(value - (tableKey ^ key + index));
				int temp;
				// 18 * 19 = 342 is even, so step and target are unchanged.
				temp = step
					   * (
					             target
					             + step);
				temp %= modulus;
				if (temp != 0) {
					step = 75;
					target = 25;
				}
				codePoints[index] = value;
				index++;
			}

			String result = new String(codePoints, 0, index);
			int temp;
			// (1 + 18) * 18 is even, so temp is 0, equals counter, and the reset is skipped.
			temp = (target + step) * step;
			temp %= modulus;
			if (temp != counter) {
				step = getTwenty();
				counter = 8;
			}

			return result;
		}
	}

	/** Subtracts (2 * key + index). Requires single key. */
	public static class BitwiseDecoder extends SingleKeyDecoder {
		public static int keyOffset = 0;
		/**
		 * This class declares no getTwo or getOne, so these calls resolve to the outer
		 * StringDecoderA methods and give 2 and 1.
		 */
		public static int keyModulus = getTwo();
		public static int keyScale = 28;
		public static int keyMultiplier = getOne();

		public BitwiseDecoder() {
		}

		public static int getFifty() {
			return 50;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;
			// 28 * 29 is even, so keyScale and keyOffset keep their initial values.
			int temp = keyScale
					   * (keyMultiplier
										+ keyScale);
			temp %= keyModulus;
			if (temp != 0) {
				keyScale = 71;
				keyOffset = 24;
			}
			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// Subtracts 2 * key + index. Key 4 at index 1 subtracts 9; NibbleDecoder adds the
				// same amount.
				value = value - (key + key
							   + index);
				value = codec.transformForward(value);
				temp = keyScale * (keyMultiplier
										 + keyScale);
				temp %= keyModulus;
				// The product stays even, so temp is 0 and matches keyOffset's value of 0.
				if (temp != keyOffset) {
					keyScale = 60;
					keyOffset = getFifty();
				}
				codePoints[index] = value;
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Adds (3 * key + index). Requires single key. */
	public static class ScaledXorDecoder extends SingleKeyDecoder {
		public static int keyModulus = 2;
		public static int keyScale = 86;
		public static int keyMultiplier = 1;

		public ScaledXorDecoder() {
		}

		public static int getTwo() {
			return 2;
		}

		public static int getFortyFive() {
			return 45;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			// The state check runs before hasNext is tested. 86 * 87 is even, so nothing changes,
			// and empty input returns "".
			while (true) {
				int temp;
				temp = keyScale * (keyMultiplier
											 + keyScale);
				temp %= keyModulus;
				if (temp != 0) {
					keyScale = getFortyFive();
					keyMultiplier = 66;
				}
				if (!reader.hasNext()) {
					return new String(codePoints, 0, index);
				}
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				temp = keyScale * (keyMultiplier
											 + keyScale);
				temp %= getTwo();
				if (temp != 0) {
					keyScale = 86;
					keyMultiplier = 24;
				}
				// Adds 3 * key + index. Key 2 at index 5 adds 11; ModularShiftDecoder subtracts
				// the same amount.
				value = value + (key + key + key
							   + index);
				codePoints[index] = codec.transformForward(value);
				index++;
			}
		}
	}

	/** Subtracts (key + index). Requires single key. */
	public static class CounterDecoder extends SingleKeyDecoder {
		public CounterDecoder() {
		}

		public static int keyScale = 30;
		public static int keyOffset = 0;
		/**
		 * getTwo here resolves to the outer StringDecoderA.getTwo and yields 2.
		 */
		public static int keyModulus = getTwo();
		public static int keyMultiplier = 1;

		public static int getFiftyNine() {
			return 59;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int temp;
			// 30 * 31 is even, so keyScale and keyMultiplier are unchanged.
			temp = keyScale * (keyMultiplier + keyScale);
			temp %= keyModulus;
			if (temp != 0) {
				keyScale = 49;
				keyMultiplier = 69;
			}
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				// Subtracts key + index. Key 7 at index 3 subtracts 10; PlainDecoder adds the same
				// amount.
				int value = codec.transformInverse(codePoint) - (key
													  + index);
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Adds (2 * key + index). Requires single key. */
	public static class NibbleDecoder extends SingleKeyDecoder {
		public NibbleDecoder() {
		}

		public static int keyMultiplier = 1;
		public static int keyScale = 90;
		public static int keyOffset = 0;
		public static int keyModulus = 2;

		public static int getEightyThree() {
			return 83;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			// 83 * (1 + 83) = 6972 is even, so the outer test fails and the nested check never
			// runs.
			int temp = getEightyThree();
			temp *= (keyMultiplier + temp);
			temp %= keyModulus;
			if (temp != 0) {
				keyMultiplier = getEightyThree();
				temp = keyMultiplier + keyScale;
				temp *= keyScale;
				temp %= keyModulus;
				if (temp != keyOffset) {
					keyScale = getEightyThree();
					keyOffset = 75;
				}
			}
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// Adds 2 * key + index, the shift that BitwiseDecoder subtracts. Key 4 at index 1
				// adds 9.
				value = value + (key + key + index);
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Adds (key ^ index). Requires single key. */
	public static class ReverseDecoder extends SingleKeyDecoder {
		public ReverseDecoder() {
		}

		public static int keyModulus = 2;
		public static int keyScale = 8;
		public static int keyMultiplier = 1;

		public static int getTwo() {
			return 2;
		}

		public static int getThirtySix() {
			return 36;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int temp;
				// 36 * 37 is even, so keyMultiplier is not replaced.
				temp = getThirtySix() * (keyMultiplier
										 + getThirtySix());
				temp %= keyModulus;
				if (temp != 0) {
					keyMultiplier = getThirtySix();
				}
				int value = codec.transformInverse(codePoint);
				temp = keyScale * (keyMultiplier
										 + keyScale);
				temp %= getTwo();
				if (temp != 0) {
					keyScale = 35;
					keyMultiplier = getThirtySix();
				}
				// The shift is an XOR, not a sum: key 5 at index 3 adds 5 ^ 3 = 6. ModuloDecoder
				// subtracts the same term.
				value = value + (key ^ index);
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Subtracts (3 * key + index). Requires single key. */
	public static class ModularShiftDecoder extends SingleKeyDecoder {
		public ModularShiftDecoder() {
		}

		public static int keyMultiplier = 1;
		public static int keyScale = 56;
		public static int keyOffset = 0;
		public static int keyModulus = 2;

		public static int getThree() {
			return 3;
		}

		public static int getTwo() {
			return 2;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int temp;
			// 56 * 57 is even, so temp is 0, equals keyOffset, and keyScale stays 56.
			temp = keyScale * (keyMultiplier
										 + keyScale);
			temp %= getTwo();
			if (temp != keyOffset) {
				keyScale = getThree();
				keyOffset = 0;
			}
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				// Subtracts 3 * key + index. Key 2 at index 5 subtracts 11, the amount
				// ScaledXorDecoder adds.
				int value = codec.transformInverse(codePoint) - (key + key + key
													  + index);
				temp = keyScale * (keyMultiplier
										 + keyScale);
				temp %= keyModulus;
				if (temp != keyOffset) {
					keyScale = getThree();
					keyOffset = getThree();
				}
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Adds (key + index). Requires single key. */
	public static class PlainDecoder extends SingleKeyDecoder {
		public PlainDecoder() {
		}

		public static int keyMultiplier = 1;
		public static int keyScale = 8;
		public static int keyOffset = 0;
		public static int keyModulus = 2;

		public static int getZero() {
			return 0;
		}

		public static int getFiftyNine() {
			return 59;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			// (1 + 8) * 8 = 72 is even, so temp is 0, equals keyOffset, and nothing is reset.
			int temp = (keyMultiplier + keyScale) * keyScale;
			temp %= keyModulus;
			if (temp != keyOffset) {
				keyScale = 8;
				keyOffset = 17;
			}
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				Codec codec = Codec.codecFor(codePoint);
				int value = codec.transformInverse(codePoint);
				// The shift is key + index; key 7 at index 3 adds 10, the amount CounterDecoder
				// subtracts.
				int offset = key + index;
				temp = keyScale
					  * (keyMultiplier
											+ keyScale);
				temp %= keyModulus;
				if (temp
					!= getZero()) {
					keyScale = 72;
					keyOffset = getFiftyNine();
				}
				codePoints[index] = codec.transformForward(value + offset);
				index++;
			}

			return new String(codePoints, 0, index);
		}
	}

	/** Subtracts (key ^ index). Requires single key. */
	public static class ModuloDecoder extends SingleKeyDecoder {
		public ModuloDecoder() {
		}

		public static int keyScale = 65;
		public static int keyMultiplier = 1;
		public static int keyModulus = 2;
		public static int keyOffset;

		public static int getSixty() {
			return 60;
		}

		@Override
		public String decodeWithKey(String encoded, char key) {
			int[] codePoints = new int[encoded.length()];
			CharSequenceReader reader = new CharSequenceReader(encoded);
			int index = 0;

			while (reader.hasNext()) {
				int codePoint = reader.nextChar();
				int temp;
				// 65 * 66 is even, so temp is 0, equals keyOffset, and keyScale stays 65.
				temp = keyScale * (keyMultiplier
										 + keyScale);
				temp %= keyModulus;
				if (temp != keyOffset) {
					keyScale = 85;
					keyOffset = getSixty();
				}
				Codec codec = Codec.codecFor(codePoint);
				// (60 + 1) * 60 = 3660 is even, so this check also leaves the fields alone.
				temp = (getSixty() + keyMultiplier)
					   * getSixty();
				temp %= keyModulus;
				if (temp
					!= keyOffset) {
					keyScale = getSixty();
					keyOffset = getSixty();
				}
				// Subtracts key ^ index. Key 5 at index 3 subtracts 6, the term ReverseDecoder
				// adds.
				int value = codec.transformInverse(codePoint) - (key ^ index);
				codePoints[index] = codec.transformForward(value);
				index++;
			}

			return new String(codePoints, 0, index);
		}

	}

}
