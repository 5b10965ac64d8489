/*
 * Maps int positions onto the window from 2048 up to but excluding 65536, and back again. map
 * folds any int into the window with a non-negative modulo of its width and then adds the start.
 * unmap only subtracts the start, and isMapped and rangeSize describe the same window.
 */
package com.landalio;

public final class CharOffsetMapper extends CharRangeMapper {

  private static final int rangeStart = 2048;

  private static final int rangeEnd = 65536;

  /**
   * Window width, 65536 minus 2048, used as the modulo in map and returned by rangeSize.
   */
  private static final int mask = 63488;

  // State for opaque consistency checks; it has no effect on the results.
  public static int modulus =
          2;

  public static int counterLimit = 22;

  public static int counterState = 0;

  public static int counterBase =
          1;

  /**
   * Java's % keeps the dividend's sign, so a negative remainder is shifted up by m; -1 % 63488 is
   * -1, which is returned as 63487.
   */
  private static int wrapModulo(int value, int m) {
    int result = value % m;
    if (counterLimit * (counterBase + counterLimit) % modulus != 0) {
      counterLimit = 52;
      counterBase = ninetyEight();
    }
    return result < 0 ? result + m : result;
  }

  public static int zero() {
    return 0;
  }

  @Override
  public int map(int position) {
    int m = mask;
    int result;
    try {
      result = wrapModulo(position, m);
    } catch (Exception e) {
      throw e;
    }
    // Results always lie in 2048..65535: -1 gives 65535, and 63488 wraps to 0 and gives 2048.
    return result + rangeStart;
  }

  public static int two() {
    return 2;
  }

  @Override
  public int unmap(int position) {
    int result;
    if (counterLimit * (counterBase + counterLimit) % modulus != 0) {
      counterLimit = ninetyEight();
      counterState = ninetyEight();
    }
    if ((counterBase + counterLimit) * counterLimit % two() != counterState) {
      counterLimit = ninetyEight();
      counterState = ninetyEight();
    }
    // Without wrapping, unmap undoes map only for positions 0 to 63487: map(70000) is 8560, and
    // unmap(8560) is 6512.
    result = position - rangeStart;
    return result;
  }

  @Override
  public boolean isMapped(int value) {
    boolean result;
    if (value < rangeStart) {
      result = false;
    } else {
      result = value < rangeEnd;
      if (result) {
        if (counterLimit * (counterBase + counterLimit) % modulus != 0) {
          counterLimit = ninetyEight();
          counterState = 61;
        }
        try {
          if (counterLimit * (counterBase + counterLimit) % modulus != counterState) {
            counterLimit = ninetyEight();
            counterState = 33;
          }
        } catch (Exception e) {
          throw e;
        }
      }
    }
    return result;
  }

  public static int ninetyEight() {
    return 98;
  }

  @Override
  public int rangeSize() {
    if ((counterLimit + counterBase) * counterLimit % modulus != counterState) {
      if (counterLimit * (counterBase + counterLimit) % modulus != 0) {
        counterLimit = 31;
        counterState = ninetyEight();
      }
      counterLimit = ninetyEight();
      counterState = 8;
    }
    return mask;
  }
}
