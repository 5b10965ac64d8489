/*
 * Decrypts bytes read from the wrapped stream with the given cipher through CipherInputStream. It
 * overrides available to run two reflective static calls, each guarded by arithmetic on shared
 * static fields, before it reports a count from the wrapped stream.
 */
package com.tortazo.threatmetrix.background;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class DecryptingInputStream extends CipherInputStream {
   public static int tmp_Pos;
   public static int tmp_q;
   public static int tmp_s;
   public static int tmp_w;

   static {
      tmp_Pos = 30;
      tmp_q = 1;
      tmp_s = 2;
   }

   public DecryptingInputStream(InputStream inputStream, Cipher cipher) {
      super(inputStream, cipher);
   }

   public static int getEightySeven() {
      return 87;
   }

   public int available() throws IOException {
      try {
         // With the starting values, 30 * 31 % 2 is 0, which equals tmp_w's default of 0, so this
         // block is skipped. When it runs, it loads a class by a decoded name, invokes a
         // no-argument static method and casts the result to Integer, which throws
         // ClassCastException for any other type.
         if(tmp_Pos*(tmp_q+tmp_Pos) % tmp_s != tmp_w) {
            tmp_Pos = (Integer) Class.forName(
            		StringDecoder.decodeTwo(
            		        "",
            				( char )(SeedSource.seedValue() ^ 0xe8aab6cd),
            				( char )(SeedGenerator.getSeed() ^ 0x82a67327) ))
            								.getMethod(
            										StringDecoder.decodeTwo(
            												"",
            												( char )(SeedSource
            														.seedValue() ^ 0xe8aab624),
            												( char )(SeedGenerator
            														.getSeed() ^ 0x82a67320) ))
            														.invoke(null, new Object[ 0 ]);
            tmp_w = 25;
         }

         // While tmp_q is 1 and tmp_s is 2, tmp_Pos * (1 + tmp_Pos) is a product of consecutive
         // integers and is even, so this test is false.
         if(tmp_Pos*(tmp_q+tmp_Pos) % tmp_s != 0) {
            tmp_Pos = 74;
            tmp_w = (Integer) Class.forName(
            		StringDecoder.decodeThree("",
            		        ( char )(SeedGenerator.getSeed() ^ 0x82a6732c),
            				( char )(ConstantSourceD.getConstant() ^ 0xd729813a),
            				( char )(ConstantSourceD.getConstant() ^ 0xd729811b) ))
            								.getMethod(
            										StringDecoder.decodeThree(
            												"",
            												( char )(PseudoRandom
            														.nextInt() ^ 0x015a6cb4),
            												( char )(PseudoRandom
            														.nextInt() ^ 0x015a6c26),
            												( char )(SeedGenerator
            														.getSeed() ^ 0x82a67325) ))
            														.invoke(null, new Object[ 0 ]);
         }

         // Asks the raw stream held in in, so the count covers undecrypted bytes and not decrypted
         // bytes buffered by CipherInputStream.
         return this.in.available();
      } catch (InvocationTargetException ex) {
         // Unwraps the exception thrown inside the invoked method so the caller sees it directly,
         // even a checked one that available does not declare.
         throw rethrowUnchecked(ex.getCause());
      } catch (ReflectiveOperationException ex) {
         throw rethrowUnchecked(ex);
      }
   }

   // Rethrows any throwable unchanged, without wrapping checked exceptions.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // Never returns normally, and the RuntimeException return type only lets call sites write
      // throw.
      throw (T) thrown;
   }
}
