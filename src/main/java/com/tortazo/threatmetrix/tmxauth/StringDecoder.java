/*
 * Decodes encoded strings by sending each one to one of eighteen keyed decoders: ten take one key
 * and eight take two. decryptOneKey and decryptTwoKey are the entry points. Each calls a lookup
 * method that first runs initTables, which builds the shared key table and the two decoder lists
 * once and shuffles both lists with the current seed. The lookup then uses a selector character as
 * a list index. Each decoder reads the text code point by code point and maps it through a
 * ProtectionLevel picked from that code point. It then adds or subtracts a term built from the
 * keys, the position and sometimes a key table entry, and maps the value back. Any exception
 * during lookup or decoding yields an empty string, and the returned strings are interned.
 */
package com.tortazo.threatmetrix.tmxauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Decodes encoded string constants. The state fields only feed checks that take no part in the decoding itself.
 */
public class StringDecoder {

	// true until initTables has run
	public static boolean initialized = true;
	
	public static int stateA = 66;
	public static int stateB = 1;
	public static int stateC = 2;
	public static int stateD;
	
	// seed for shuffling the decoder lists
	private static int stateE = 24;
	
	/**
	 * Read by the decoders that mix in a table entry, always through getKeyTable. It stays null
	 * until initTables fills it. Those decoders index it by position modulo its length, so text
	 * longer than the table wraps back to entry 0.
	 */
	private static char[] keyTable; 
	
	/**
	 * Built and shuffled once by initTables. The selector passed to lookupOneKey indexes it
	 * directly, so only selector values 0 to 9 reach a decoder.
	 */
	private static List<OneKeyDecoder> oneKeyDecoders;
	/**
	 * Same role as oneKeyDecoders but with eight entries, so only selector values 0 to 7 reach a
	 * decoder.
	 */
	private static List<TwoKeyDecoder> twoKeyDecoders;

	static {
		// With the declared values, (1+66)*66 = 4422 and 4422 % 2 = 0. That equals stateD's
		// default of 0, so this block is skipped at class load and the fields keep their declared
		// values.
		int a = stateA;
		if ((stateB + a) * a % stateC != stateD) {
			int k = getConst67();
			if (k * (stateB + k) % stateC != 0) {
				stateA = 91;
				stateD = 31;
			}
			stateA = getConst67();
			stateD = getConst67();
		}
	}
	
	/**
	 * The getConst methods stand in for literals in the state checks; the decoding arithmetic does
	 * not use them.
	 */
	public static int getConst1() {
		return 1;
	}
	
	public static int getConst67() {
		return 67;
	}
	
	public static int getConst0() {
		return 0;
	}
	
	public static int getConst2() {
		return 2;
	}
	
	/**
	 * Returns the table without building it, so a caller that reaches this before initTables has
	 * run gets null. The lookup methods call initTables before they dispatch, which covers the
	 * decoders reached through them. With the declared values the test is 68*67 % 2 = 0, which
	 * matches stateD, so the table comes back with the state unchanged.
	 */
	public static char[] getKeyTable() {
		if ((getConst67() + stateB) * getConst67() % stateC != stateD) {
			stateA = getConst67();
			stateD = 56;
		}
		return keyTable;
	}
	
	/**
	 * The t1 argument becomes the decoder's per-character key, and tableKey, despite its name,
	 * chooses the decoder slot. Interning makes equal decoded strings share one instance; a failed
	 * decode returns the interned empty string.
	 */
	public static String decryptOneKey(String encryptedData, char t1, char tableKey) {
		int check = (stateA + stateB) * stateA % stateC;
		int expected = stateD;
		if (stateA * (stateB + stateA) % stateC != 0) {
			stateA = getConst67();
			stateD = 77;
		}
		if (check != expected) {
			stateA = 41;
			stateD = getConst67();
		}
		return lookupOneKey(encryptedData, t1, tableKey).intern();
	}
	
	/**
	 * The parameter names are shifted against the caller: tableKey here holds the caller's t1, and
	 * serverKey holds the caller's slot selector.
	 */
	private static String lookupOneKey(String encryptedText, char tableKey, char serverKey) {
		// Must come before the list access below, because the lists are null until initTables
		// builds them.
		initTables();
		int check = stateA * (stateB + stateA) % stateC;
		int k = getConst67();
		if (k * (stateB + k) % stateC != 0) {
			stateA = getConst67();
			stateD = getConst67();
		}
		if (check != 0) {
			stateA = getConst67();
			stateD = getConst67();
		}
		try {
			// The char selector widens to an int index. Selector 3, for example, takes whichever
			// decoder the shuffle placed in slot 3, so the same selector can reach different
			// decoders under different seeds.
			return oneKeyDecoders.get(serverKey).decodeOneKey(encryptedText, tableKey);
		} catch (Exception e) {
			// A selector of 10 or more throws IndexOutOfBoundsException from get. A decoder
			// producing an invalid code point makes its String constructor throw. Both cases end
			// here as an empty string.
			return "";
		}
	}
	
	/**
	 * Two-key counterpart of decryptOneKey. t1 and t2 are passed to the decoder as its two keys,
	 * and tableKey selects one of eight slots. The state checks around the intern call do not
	 * change the returned value.
	 */
	public static String decryptTwoKey(String encryptedData, char t1, char t2, char tableKey) {
		String decrypted = lookupTwoKey(encryptedData, t1, t2, tableKey);
		if (stateA * (stateB + stateA) % getConst2() != 0) {
			stateA = 38;
			stateD = 67;
		}
		String interned = decrypted.intern();
		if ((stateB + stateA) * stateA % stateC != stateD) {
			stateA = 41;
			stateD = getConst67();
		}
		return interned;
	}
	
	/**
	 * Same parameter shift as lookupOneKey: serverKey is the caller's slot selector, and t1 and t2
	 * go on unchanged.
	 */
	private static String lookupTwoKey(String encryptedText, char t1, char t2, char serverKey) {
		initTables();
		if ((stateB + stateA) * stateA % stateC != getConst0()) {
			stateA = getConst67();
			stateD = getConst67();
			if (stateA * (stateB + stateA) % stateC != 0) {
				stateA = getConst67();
				stateD = getConst67();
			}
		}
		try {
			// Slot choice works as in lookupOneKey but over eight decoders. Selectors above 7, or
			// a throwing decoder, fall through to the empty result below.
			return twoKeyDecoders.get(serverKey).decodeTwoKey(encryptedText, t1, t2);
		} catch (Exception e) {}		
		return "";
	}
	
	/**
	 * Synchronized so that two first calls cannot build the lists at the same time. The flag is
	 * cleared before building, so every later call returns immediately. Setting the public
	 * initialized flag back to true makes the next lookup rebuild and reshuffle everything with
	 * the current seed.
	 */
	private static synchronized void initTables() {
		if (initialized) {
			initialized = false;
						
			// A fixed table read through getKeyTable by KeyedSubtractDecoder, StreamXorDecoder,
			// IndexKeyMaskDecoder and PairKeyedDecoder. The decoders index it by position modulo
			// its length.
			keyTable = new char[] {
							0, 0x6295, 0x6227, 0x61c7, 0x5f7b, 0x5f27,
							0x5e8b, 0x5c77, 0x5c29, 0x59d1, 0x5957,
							0x58f1, 0x58a3, 0x582d, 0x54b3, 0x5455,
							0x540d, 0x539f, 0x5347, 0x4ed7, 0x4e91,
							0x4b43, 0x4aed, 0x486d, 0x4813, 0x47bf,
							0x475d, 0x440b, 0x43bd, 0x434f, 0x42e3,
							0x4285, 0x4229, 0x41cb, 0x3dbb, 0x3d75,
							0x3d1b, 0x3cbf, 0x37a9, 0x373f, 0x36bb,
							0x3653, 0x3605, 0x359b, 0x3565, 0x34f1
			};

			// The insertion order below is only the starting order; the shuffle decides which slot
			// each decoder ends up in, and so which selector value reaches it.
			oneKeyDecoders = new ArrayList<OneKeyDecoder>(10);
			twoKeyDecoders = new ArrayList<TwoKeyDecoder>(8);

			oneKeyDecoders.add(new SequenceDecoder());
			oneKeyDecoders.add(new MaskedDecoder());
			oneKeyDecoders.add(new TableDecoder());
			oneKeyDecoders.add(new CodeStreamDecoder());
			oneKeyDecoders.add(new ArrayFillDecoder());
			if (stateA * (getConst1() + stateA) % stateC != 0) {
				stateA = getConst67();
				stateD = getConst67();
			}
			oneKeyDecoders.add(new CharOffsetDecoder());
			oneKeyDecoders.add(new ChainedDecoder());
			oneKeyDecoders.add(new PlainShiftDecoder());
			oneKeyDecoders.add(new KeyedSubtractDecoder());
			oneKeyDecoders.add(new StreamXorDecoder());

			twoKeyDecoders.add(new CollectingDecoder());
			twoKeyDecoders.add(new RunningOffsetDecoder());
			twoKeyDecoders.add(new IndexedSubtractDecoder());
			twoKeyDecoders.add(new AccumulatingDecoder());
			twoKeyDecoders.add(new OffsetKeyDecoder());
			twoKeyDecoders.add(new ShiftXorDecoder());
			twoKeyDecoders.add(new IndexKeyMaskDecoder());
			twoKeyDecoders.add(new PairKeyedDecoder());
			
			// the decoder order depends on the seed, so the lookup index selects a seed-specific decoder
			Collections.shuffle(oneKeyDecoders, new Random(stateE));
			// Each list gets its own Random built from the same seed. Collections.shuffle with a
			// seeded java.util.Random is deterministic, so a given seed reproduces the same two
			// orders on every run.
			Collections.shuffle(twoKeyDecoders, new Random(stateE));
			if (stateA * (stateB + stateA) % stateC != 0) {
				stateA = 59;
				stateD = getConst67();
			}
		}
	}

	// Sets the seed used to shuffle the decoder lists when they are built; values outside 0..128 become 0.
	public static void setSeed(int newseed) {
		int check = (stateA + stateB) * stateA % stateC;
		if (check != stateD) {
			if (stateA * (stateB + stateA) % stateC != 0) {
				stateA = 72;
				stateD = getConst67();
			}
			stateA = getConst67();
			stateD = 27;
		}
		// Out-of-range values collapse to 0, so setSeed(200) gives the same shuffle as setSeed(0).
		// The boundary values 0 and 128 are kept.
		if (newseed > 128 || newseed < 0) {
			newseed = 0;
		}
		
		// Takes effect only if called before the first decode, because initTables shuffles once
		// and skips all later calls.
		stateE = newseed;
	}

	/**
	 * Each implementation produces one output code point per code point read and returns only the
	 * filled prefix of its buffer.
	 */
	public abstract static class OneKeyDecoder {
		public abstract String decodeOneKey(String encodedText, char stringTableKey);
	}

	/**
	 * firstKey receives the caller's t1 and tableKey receives the caller's t2, as passed in by
	 * lookupTwoKey.
	 */
	public abstract static class TwoKeyDecoder {		
		public abstract String decodeTwoKey(String encodedText, char firstKey, char tableKey);
	}
	
	/**
	 * Subtracts tableKey plus the position from each mapped code point. With tableKey 5, the code
	 * point at index 2 loses 7 before computeOffset.
	 */
	public static class SequenceDecoder extends OneKeyDecoder {
	    public static int stateG = 13;
	    public static int stateH;
	    public static int stateJ = 2;
	    public static int stateK = 1;
		
		public static int getConst56() {
			return 56;
		}
		
		public static int getConst2() {
			return 2;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			// Sized by the text's char length. Only the first charIndex slots form the result, so
			// any unused tail of the buffer is ignored.
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				// The level is picked from the encoded value itself. That one level maps the input
				// through computeCode and then maps the shifted value back through computeOffset.
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// With stateK 1 the tested value is stateG*(stateG+1) % 2. For 13 that is 182 % 2
				// = 0, which equals stateH's default of 0, so the block is skipped.
				if ((stateK + stateG) * stateG % getConst2() != stateH) {
					if ((stateK + stateG) * stateG % stateJ != stateH) {
						stateG = getConst56();
						stateH = getConst56();
					}
					stateG = getConst56();
					stateH = getConst56();
				}
				int s = decodedChar - (tableKey + charIndex);
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				
				charIndex++;
			}
			// Empty input skips the loop and returns an empty string. A value that is not a valid
			// code point makes this constructor throw IllegalArgumentException, which the lookup
			// turns into an empty string.
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class MaskedDecoder extends OneKeyDecoder {
		public static int stateG = 27;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst1() {
			return 1;
		}
		
		public static int getConst0() {
			return 0;
		}
		
		public static int getConst58() {
			return 58;
		}
		
		public static int getConst2() {
			return 2;
		}
		
		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
	    	int s;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				if ((stateG + getConst1()) * stateG % getConst2() != getConst0()) {
					stateG = getConst58();
					stateH = 91;
				}
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
			    // Subtracts twice the key plus the position: tableKey 5 at index 2 subtracts 12.
			    s = protectionLevel.computeCode(encodedChar) - (tableKey + tableKey + charIndex);
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
			}
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class TableDecoder extends OneKeyDecoder {
		public static int stateG = 44;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst68() {
			return 68;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			if ((stateK + stateG) * stateG % stateJ != stateH) {
				stateG = 39;
				stateH = getConst68();
			}
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
	    	int s;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);

				// Subtracts three times the key plus the position: tableKey 5 at index 2 subtracts
				// 17.
				s =  decodedChar - (tableKey + tableKey + tableKey + charIndex);
				if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = 67;
					stateH = 58;
				}
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
			}
			return new String(decodedChars, 0, charIndex);
		}
	}

	 public static class CodeStreamDecoder extends OneKeyDecoder {
		    public static int stateG = 4;
		    public static int stateJ = 2;
		    public static int stateK = 1;

		    public static int getConst11() {
		        return 11;
		    }

		    @Override
		    public String decodeOneKey(String encodedText, char tableKey) {
		        int[] decodedChars = new int[encodedText.length()];
		        CodePointReader codePointReader = new CodePointReader(encodedText);
				if (stateG * (stateK + stateG) % stateJ != 0) {
				    stateG = getConst11();
				    stateK = 96;
				    if (stateG * (stateG + stateK) % stateJ != 0) {
				        stateG = 56;
				        stateK = 78;
				    }
				}
		        int charIndex = 0;
		        while (codePointReader.hasMore()) {
		            int encodedChar = codePointReader.nextCodePoint();
		            ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
		            int decodedChar = protectionLevel.computeCode(encodedChar);
		            // Adds the same term that SequenceDecoder subtracts: tableKey 5 at index 2
		            // adds 7.
		            decodedChars[charIndex] = protectionLevel.computeOffset(decodedChar + (tableKey + charIndex));
		            charIndex++;
		        }

		        return new String(decodedChars, 0, charIndex);
		    }
	}

	public static class ArrayFillDecoder extends OneKeyDecoder {
		public static int stateG = 78;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst1() {
			return 1;
		}
		
		public static int getConst25() {
			return 25;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = 56;
					stateK = getConst25();
				}
								
				// Adds twice the key plus the position, the opposite sign to MaskedDecoder:
				// tableKey 5 at index 2 adds 12.
				int t = decodedChar + (tableKey + tableKey + charIndex);
				decodedChars[charIndex] = protectionLevel.computeOffset(t);
				charIndex++;
				if (stateG * (getConst1() + stateG) % stateJ != 0) {
					stateG = getConst25();
					stateJ = getConst25();
				}
			}	
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class CharOffsetDecoder extends OneKeyDecoder {
		public static int stateG = 12;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst48() {
			return 48;
		}
		
		public static int getConst2() {
			return 2;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int o = protectionLevel.computeCode(encodedChar);
				
				if ((stateK + stateG) * stateG % getConst2() != stateH) {
					int v = getConst48();
					if (v * (stateK + v) % stateJ != 0) {
						stateG = getConst48();
						stateH = 11;
					}
					stateG = getConst48();
					stateH = getConst48();
				}
 				// Adds three times the key plus the position, the opposite sign to TableDecoder:
 				// tableKey 5 at index 2 adds 17.
 				decodedChars[charIndex] = protectionLevel.computeOffset(o + (tableKey + tableKey + tableKey + charIndex));
				charIndex++;	
			}
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class ChainedDecoder extends OneKeyDecoder {
		public static int stateG = 46;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst1() {
			return 1;
		}
		
		public static int getConst2() {
			return 2;
		}
		
		public static int getConst74() {
			return 74;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
			if (stateG * (stateK + stateG) % getConst2() != 0) {
				stateG = getConst74();
				stateK = 67;
			}
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				if ((getConst74() + getConst1()) * getConst74() % stateJ != stateH) {
					stateG = getConst74();
					stateH = 12;
				}
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// The position is XORed into the key instead of added. With tableKey 6, index 3
				// adds 6 ^ 3 = 5, and index 6 adds 0.
				int p = decodedChar + (tableKey ^ charIndex);
				decodedChars[charIndex] = protectionLevel.computeOffset(p);
				charIndex++;	
			}
			return new String(decodedChars, 0, charIndex);
		}
	}
	
	public static class PlainShiftDecoder extends OneKeyDecoder {
		public static int stateG = 34;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst2() {
			return 2;
		}
		
		public static int getConst84() {
			return 84;
		}

		@Override
		public String decodeOneKey(String encodedText, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	if (stateG * (stateK + stateG) % getConst2() != 0) {
				stateG = getConst84();
				stateK = 48;
	    	}
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				
				if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = 52;
					stateK = getConst84();
				}
				// Subtracts the XOR term that ChainedDecoder adds: tableKey 6 at index 3 subtracts
				// 5.
				int s = decodedChar - (tableKey ^ charIndex);
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;	
			}
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class KeyedSubtractDecoder extends OneKeyDecoder {
	    public static int stateG = 30;
	    public static int stateH;
	    public static int stateJ = 2;
	    public static int stateK = 1;

	    public static int getConst1() {
	        return 1;
	    }

	    public static int getConst0() {
	        return 0;
	    }
	    
	    @Override
	    public String decodeOneKey(String encodedText, char tableKey) {
	        int[] decodedChars = new int[encodedText.length()];
	        CodePointReader codePointReader = new CodePointReader(encodedText);
			if ((stateK + stateG) * stateG % stateJ != stateH) {
			    stateG = getConst1();
			    stateH = 53;
			}
	        int charIndex = 0;
	        while (codePointReader.hasMore()) {
	            int encodedChar = codePointReader.nextCodePoint();
	            ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
	            if ((stateK + stateG) * stateG % stateJ != getConst0()) {
		            stateG = 10;
		            stateK = 68;
	            }
	            int decodedChar = protectionLevel.computeCode(encodedChar);
	            // Subtracts a table entry XORed with tableKey plus the position. The entry index
	            // wraps, so the position equal to the table length reuses entry 0. getKeyTable
	            // runs its state check twice per code point, but it still returns the same table.
	            decodedChars[charIndex] = protectionLevel.computeOffset(decodedChar
	                    - (StringDecoder.getKeyTable()[charIndex % StringDecoder.getKeyTable().length] ^ (tableKey + charIndex)));
	            charIndex++;
	        }
	        return new String(decodedChars, 0, charIndex);
	    }
	}

	public static class StreamXorDecoder extends OneKeyDecoder {
	    public static int stateG = 58;
	    public static int stateH;
	    public static int stateJ = 2;
	    public static int stateK = 1;

	    public static int modulo() {
	        return 2;
	    }

	    public static int getConst46() {
	        return 46;
	    }

	    @Override
	    public String decodeOneKey(String encodedText, char tableKey) {
	        int[] decodedChars = new int[encodedText.length()];
	        CodePointReader codePointReader = new CodePointReader(encodedText);
	        int charIndex = 0;
	        while (codePointReader.hasMore()) {
	            if ((stateK + stateG) * stateG % stateJ != stateH) {
		            stateG = 68;
		            stateH = 3;
	            }
	            int encodedChar = codePointReader.nextCodePoint();
	            ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
	            int decodedChar = protectionLevel.computeCode(encodedChar);
	            // The entry is chosen by position modulo the table length, as in
	            // KeyedSubtractDecoder.
	            char keyChar = StringDecoder.getKeyTable()[charIndex % StringDecoder.getKeyTable().length];
	            if ((stateK + stateG) * stateG % modulo() != stateH) {
		            stateG = getConst46();
		            stateH = 81;
	            }
	            // Adds the entry XORed with twice the key plus the position. The XOR is taken
	            // after that sum, so carries in the sum change the result.
	            decodedChars[charIndex] = protectionLevel.computeOffset(decodedChar + (keyChar ^ (tableKey + tableKey + charIndex)));
	            charIndex++;
	        }

	        return new String(decodedChars, 0, charIndex);
	    }
	}

	public static class CollectingDecoder extends TwoKeyDecoder {
		public static int stateG = 10;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst93() {
			return 93;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				if ((stateK + stateG) * stateG % stateJ != stateH) {
					stateG = getConst93();
					stateH = getConst93();
				}
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// Subtracts t1 plus the position and then adds tableKey back. With t1 10 and
				// tableKey 4, index 1 gets a net shift of -7.
				int t = decodedChar - (t1 + charIndex) + tableKey;
				decodedChars[charIndex] = protectionLevel.computeOffset(t);
				charIndex++;
			}

			String s = new String(decodedChars, 0, charIndex);
			if (stateG * (stateK + stateG) % stateJ != 0) {
				stateG = 80;
				stateH = 17;
			}			
			return s;
		}
	}

	public static class RunningOffsetDecoder extends TwoKeyDecoder {
		public static int stateG = 36;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst0() {
			return 0;
		}

		public static int getConst74() {
			return 74;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			boolean checksOut;
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    		int charIndex = 0;
			while (true) {
			    // hasMore is read before the state check and tested only after it, so the check
			    // runs once more after the last code point.
			    checksOut = codePointReader.hasMore();
			    if ((stateK + stateG) * stateG % stateJ != stateH) {
			        stateG = 18;
			        stateH = getConst74();
			    }
			    if (!checksOut)
			        break;
			    int encodedChar = codePointReader.nextCodePoint();
			    ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				// Uses the opposite signs to CollectingDecoder: with t1 10 and tableKey 4, index 1
				// gets a net shift of +7.
				int decodedChar = protectionLevel.computeCode(encodedChar) + (t1 + charIndex) - tableKey;
			    decodedChars[charIndex] = protectionLevel.computeOffset(decodedChar);
			    if ((stateK + stateG) * stateG % stateJ != getConst0()) {
			        stateG = getConst74();
			        stateH = 67;
			    }
			    charIndex++;					
			}
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class IndexedSubtractDecoder extends TwoKeyDecoder {
		public static int stateG = 31;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst0() {
			return 0;
		}
		
		public static int getConst1() {
			return 1;
		}
		
		public static int getConst2() {
			return 2;
		}
		
		public static int getConst23() {
			return 23;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
		       int encodedChar2 = protectionLevel.computeCode(encodedChar);
		       if ((stateG + getConst1()) * stateG % getConst2() != stateH) {
		            stateG = getConst23();
		            stateH = getConst23();
		       }
				// Both keys are subtracted. With t1 10 and tableKey 4, index 1 loses 15.
				int s = encodedChar2 - (t1 + charIndex) - tableKey;
		        decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
	            if ((stateK + stateG) * stateG % stateJ != getConst0()) {
		            stateG = getConst23();
		            stateK = getConst23();
		       }
			}	
			return new String(decodedChars, 0, charIndex);
		}
	}

	public static class AccumulatingDecoder extends TwoKeyDecoder {
		public static int stateG = 89;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;

		public static int getConst1() {
			return 1;
		}
		
		public static int getConst9() {
			return 9;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
			if ((stateG + getConst1()) * stateG % stateJ != stateH) {
				stateG = getConst9();
				stateH = 1;
			}
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// Both keys and the position are added. With t1 10 and tableKey 4, index 1 gains
				// 15.
				decodedChar += (t1 + charIndex) + tableKey;
				int offset = protectionLevel.computeOffset(decodedChar);
				if (stateG * (stateK + stateG) % stateJ != 0) {			
					stateG = getConst9();
					stateH = 25;
				}
				decodedChars[charIndex] = offset;	
				charIndex++;
			}

			return new String(decodedChars, 0, charIndex);
		}
	}

	
	public static class ShiftXorDecoder extends TwoKeyDecoder {
		public static int stateG = 57;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst79() {
			return 79;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = 29;
					stateH = getConst79();
				}
				int encodedChar = codePointReader.nextCodePoint();
				if ((getConst79() + stateK) * getConst79() % stateJ != stateH) {
					stateH = getConst79();
				}
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// The position times tableKey is XORed with t1 and subtracted. At index 0 the term
				// is just t1, and with tableKey 3 at index 2 it is 6 ^ t1.
				int s = decodedChar - ((charIndex * tableKey) ^ t1);
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
			}
			return new String(decodedChars, 0, charIndex);
		}
	}
	
	
	public static class OffsetKeyDecoder extends TwoKeyDecoder {
		public static int stateG = 41;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst36() {
			return 36;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				int decodedChar = protectionLevel.computeCode(encodedChar);
				int check = (stateG + stateK) * stateG % stateJ;
				if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = getConst36();
					stateH = getConst36();
				}
				if (check != stateH) {
					stateG = 57;
					stateH = 38;
				}
				// Adds the same term that ShiftXorDecoder subtracts.
				int s = decodedChar + (t1 ^ (charIndex * tableKey));
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
			}

			return new String(decodedChars, 0, charIndex);
		}
	}
	
	public static class IndexKeyMaskDecoder extends TwoKeyDecoder {
		public static int stateG = 45;
		public static int stateH;
		public static int stateJ = 2;
		public static int stateK = 1;
		
		public static int getConst19() {
			return 19;
		}
			
		@Override
		public String decodeTwoKey(String encodedText, char t1, char tableKey) {
			if (stateG * (stateK + stateG) % stateJ != 0) {
					stateG = getConst19();
					stateK = getConst19();
			}
			int[] decodedChars = new int[encodedText.length()];
			CodePointReader codePointReader = new CodePointReader(encodedText);
	    	int charIndex = 0;
			while (codePointReader.hasMore()) {
				int encodedChar = codePointReader.nextCodePoint();
				ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
				if ((stateK + stateG) * stateG % stateJ != stateH) {
					stateG = 88;
					stateH = getConst19();
				}
				int decodedChar = protectionLevel.computeCode(encodedChar);
				// Subtracts a wrapped table entry XORed with the position times tableKey plus t1.
				// At index 0 this is entry 0 XOR t1.
				int s = decodedChar - (StringDecoder.getKeyTable()[charIndex % StringDecoder.getKeyTable().length] ^ (charIndex * tableKey + t1));
				decodedChars[charIndex] = protectionLevel.computeOffset(s);
				charIndex++;
			}	
			return new String(decodedChars, 0, charIndex);
		}
	}
	
	public static class PairKeyedDecoder extends TwoKeyDecoder {		
	    public static int stateG = 30;
	    public static int stateJ = 2;
	    public static int stateK = 1;

	    public static int getConst0() {
	        return 0;
	    }

	    public static int getConst2() {
	        return 2;
	    }

	    public static int getConst7() {
	        return 7;
	    }

	    @Override
	    public String decodeTwoKey(String encodedText, char t1, char tableKey) {
	        int length = encodedText.length();
	        if ((stateK + stateG) * stateG % stateJ != getConst0()) {
	            stateG = 78;
	            stateK = 83;
	        }
	        int[] decodedChars = new int[length];
	        CodePointReader codePointReader = new CodePointReader(encodedText);
	        int charIndex = 0;

	        while (codePointReader.hasMore()) {
	            int encodedChar = codePointReader.nextCodePoint();
	            ProtectionLevel protectionLevel = ProtectionLevel.forBits(encodedChar);
	            int decodedChar = protectionLevel.computeCode(encodedChar);
	            if (stateG * (stateK + stateG) % getConst2() != 0) {
	                stateG = getConst7();
	                stateK = 55;
	            }
	            // Adds a wrapped table entry XORed with twice t1 plus the position times tableKey.
	            // At index 0 this is entry 0 XOR (2*t1).
	            int v = protectionLevel.computeOffset(decodedChar + (StringDecoder.getKeyTable()[charIndex % StringDecoder.getKeyTable().length] ^ (t1 + t1 + (charIndex * tableKey))));
	            decodedChars[charIndex] = v;
	            charIndex++;
	        }
	        return new String(decodedChars, 0, charIndex);
	    }
	}
}
