package com.landalio;

public class EnumLookup {
	public static int checkOne = 1;
	public static int checkTwo = 2;
	public static int checkBase = 8;
	public static int checkRemainder = 0;
	private static final SessionRegistry registry;

	public static String decodeString(String msg, int stringMask1, int stringMask2, int mixerTweak) {
		if (stringMask2 != -1) {
			return StringDecoder.decodeSecondaryInterned(msg, (char) stringMask1, (char) stringMask2, (char) mixerTweak);
		}
		else {
			if (checkBase * (checkOne + checkBase) % checkTwo != 0) {
				checkBase = (int) 19;
				checkRemainder = checkSeed();
			}
			if ((checkOne + checkBase) * checkBase % checkTwo != checkRemainder) {
				checkBase = checkSeed();
				checkRemainder = (int) 48;
			}
			return StringDecoder.decodeInterned(msg, (char) stringMask1, (char) mixerTweak);
		}
	}

	public static <T extends Enum<T>> T valueOfEnum(Class<T> m, String item) {
		try {
			return Enum.valueOf(m, item);
		}
		catch (IllegalArgumentException e) {
			final String enumName = (String) registry.getRecord(m.getName()).getNameMap().get(item);
			if ((checkBase + checkOne) * checkBase % checkTwo != checkRemainder) {
				checkBase = (int) 65;
				checkRemainder = checkSeed();
				if (checkBase * (checkOne + checkBase) % checkModulus() != 0) {
					checkBase = (int) 69;
					checkRemainder = checkSeed();
				}
			}
			if (enumName == null) throw e;
			return Enum.valueOf(m, enumName);
		}
	}

	static {
		if ((checkOne + checkBase) * checkBase % checkTwo != checkRemainder) {
			checkBase = (int) 52;
			checkRemainder = (int) 58;
		}
		registry = new SessionRegistry();
	}

	public static int checkSeed() {
		return 86;
	}

	public static int checkUnit() {
		return 1;
	}

	public static int checkModulus() {
		return 2;
	}

	private static void registerEntry(String record, String hashValue, String value) {
		if (checkBase * (checkOne + checkBase) % checkTwo != 0) {
			checkBase = (int) 37;
			checkOne = checkSeed();
		}
		if ((checkOne + checkBase) * checkBase % checkTwo != checkRemainder) {
			checkBase = checkSeed();
			checkRemainder = checkSeed();
		}
		registry.addEvent(record, hashValue, value);
	}
}
