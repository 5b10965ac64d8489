/*
 * Runs work off the calling thread and hands its result to a Handler tied to the main looper.
 * execute() makes several reflective static calls whose integer results drive arithmetic checks on
 * the public static fields, then queues an ExecuteRunnable on this instance's single-thread
 * executor. On that thread, ExecuteRunnable calls a no-argument method on the worker by reflection
 * and fetches a Handler through a static reflective call that receives the worker. It then posts a
 * PostRunnable, which passes the captured result to a one-argument method of the worker. The
 * static counters are shared by all instances and by both threads. Each reflective call rethrows
 * the exception the invoked method threw, not the reflection wrapper.
 */
package com.tortazo.threatmetrix.logging;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task on a single background thread and hands its result to the main thread.
 */
public abstract class AsyncWorker<T> {

  /**
   * modulusA, checkValue, offsetA and stateFlag are mutable public statics that getMainHandler and
   * execute read and rewrite. With the starting values (offsetA 1, stateFlag 1, modulusA 2,
   * checkValue 0), the check (offsetA + stateFlag) * stateFlag % modulusA gives 2 * 1 % 2 = 0,
   * which matches checkValue.
   */
  public static int modulusA = 2;

  public static int checkValue;

  public static int offsetA = 1;

  public static int stateFlag = 1;

  /**
   * Each instance gets its own thread, so tasks from repeated execute() calls on one worker run
   * one at a time in submission order, while separate workers run side by side.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Bound to the main Looper at construction, so anything posted here runs on the main thread no
   * matter which thread created the worker.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Returns the given worker's mainHandler, but first runs two reflective parity checks that may
   * rewrite stateFlag and checkValue as a side effect.
   */
  public static Handler getMainHandler(AsyncWorker worker) {
    try {
      Method method = Class.forName(StringDecoder2.decodeTwo("",
          (char) (XorMasks.getConstantB() ^ 0x7b87bd1c), (char) (XorSeeds.getConstantC() ^ 0x1e0ffe09)))
          .getMethod(StringDecoder2.decodeTwo("",
          (char) (XorKeys.getConstantA() ^ 0xce2595db), (char) (XorMasks.getConstantB() ^ 0x7b87bd1e)));
      Object result;
      try {
        result = method.invoke(null);
      } catch (InvocationTargetException e) {
        // Unwraps InvocationTargetException so the caller sees the exception the invoked method
        // actually threw.
        throw e.getCause();
      }
      // The invoked method must return an Integer. Any other type fails the cast with
      // ClassCastException, and null fails the unboxing with NullPointerException; both leave
      // through sneakyThrow.
      int value = ((Integer) result).intValue() + offsetA;
      Method method1 = Class.forName(StringDecoder2.decodeTwo("",
          (char) (XorMasks.getConstantB() ^ 0x7b87bdaa), (char) (XorSeeds.getConstantC() ^ 0x1e0ffe0b)))
          .getMethod(StringDecoder2.decodeThree("",
          (char) (XorSeeds.getConstantC() ^ 0x1e0ffeb1), (char) (XorSeeds.getConstantC() ^ 0x1e0ffe73),
          (char) (XorMasks.getConstantB() ^ 0x7b87bd18)));
      Object result1;
      try {
        result1 = method1.invoke(null);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      // On a mismatch, stateFlag becomes 54 and checkValue is replaced by another reflective
      // result, which changes what the following check compares against.
      if (value * ((Integer) result1).intValue() % modulusA != checkValue) {
        stateFlag = 54;
        Method method2 = Class.forName(StringDecoder2.decodeThree("",
            (char) (XorMasks.getConstantB() ^ 0x7b87bd14),
            (char) (XorMasks.getConstantB() ^ 0x7b87bdeb), (char) (XorSalts.getConstantD() ^ 0x7f2f6290)))
            .getMethod(StringDecoder2.decodeTwo("",
            (char) (XorKeys.getConstantA() ^ 0xce259508), (char) (XorMasks.getConstantB() ^ 0x7b87bd1a)));
        Object result2;
        try {
          result2 = method2.invoke(null);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        checkValue = (Integer) result2;
      }
      int flag = stateFlag;
      // With offsetA 1, (stateFlag + 1) * stateFlag is a product of consecutive ints and stays
      // even even after overflow, so this branch needs a nonzero checkValue or a changed offsetA.
      // For example, after execute sets offsetA to 24 with stateFlag 1, 25 * 1 % 2 = 1.
      if ((offsetA + flag) * flag % modulusA != checkValue) {
        stateFlag = 45;
        Method method3 = Class.forName(StringDecoder2.decodeThree("",
            (char) (XorKeys.getConstantA() ^ 0xce25958e), (char) (XorKeys.getConstantA() ^ 0xce25950d),
            (char) (XorSalts.getConstantD() ^ 0x7f2f6292)))
            .getMethod(StringDecoder2.decodeThree("",
            (char) (XorKeys.getConstantA() ^ 0xce2595a2), (char) (XorKeys.getConstantA() ^ 0xce25952e),
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffe08)));
        Object result3;
        try {
          result3 = method3.invoke(null);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        checkValue = (Integer) result3;
      }
      // A null worker throws NullPointerException only here, after the checks have already run and
      // possibly changed the static fields.
      return worker.mainHandler;
    } catch (Throwable thrown) {
      // sneakyThrow lets checked exceptions such as ClassNotFoundException leave without a throws
      // clause. No RuntimeException is ever returned; the throw keyword only tells the compiler
      // this path ends.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Abstract hook a subclass implements to produce the result of type T; it may throw the three
   * reflection exceptions listed.
   */
  public abstract T doInBackground() throws ClassNotFoundException, IllegalAccessException,
      NoSuchMethodException;

  /**
   * Empty default, so a subclass overrides it only when it needs the result.
   */
  public void onPostExecute(T result) {}

  /**
   * All reflective lookups and calls here run on the caller's thread before the task is queued, so
   * any exception they throw leaves execute and nothing is submitted.
   */
  public void execute() throws Throwable {
    // flag holds stateFlag from before the reflective call, while the later factor rereads the
    // field, so the two can differ if stateFlag changes during that call.
    int flag = stateFlag;
    Method method = Class.forName(StringDecoder2.decodeTwo("",
        (char) (XorKeys.getConstantA() ^ 0xce259505), (char) (XorSalts.getConstantD() ^ 0x7f2f6295)))
        .getMethod(StringDecoder2.decodeTwo("",
        (char) (XorKeys.getConstantA() ^ 0xce259572), (char) (XorKeys.getConstantA() ^ 0xce2595ee)));
    Object result;
    try {
      result = method.invoke(null);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    int value = (flag + ((Integer) result).intValue()) * stateFlag;
    Method method1 = Class.forName(StringDecoder2.decodeTwo("",
        (char) (XorSalts.getConstantD() ^ 0x7f2f62fe), (char) (XorSeeds.getConstantC() ^ 0x1e0ffe01)))
        .getMethod(StringDecoder2.decodeThree("", (char) (XorKeys.getConstantA() ^ 0xce259526),
        (char) (XorSalts.getConstantD() ^ 0x7f2f622e), (char) (XorKeys.getConstantA() ^ 0xce2595ef)));
    Object result1;
    try {
      result1 = method1.invoke(null);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    // A result1 of 0 makes the % throw ArithmeticException out of execute. On a mismatch,
    // stateFlag becomes 39 and checkValue becomes 3, and later checks in getMainHandler compare
    // against these.
    if (value % ((Integer) result1).intValue() != checkValue) {
      stateFlag = 39;
      checkValue = 3;
    }
    Method method2 = Class.forName(StringDecoder2.decodeThree("",
        (char) (XorSeeds.getConstantC() ^ 0x1e0ffeb6), (char) (XorSeeds.getConstantC() ^ 0x1e0ffebd),
        (char) (XorSalts.getConstantD() ^ 0x7f2f6291)))
        .getMethod(StringDecoder2.decodeThree("",
        (char) (XorMasks.getConstantB() ^ 0x7b87bd7f), (char) (XorMasks.getConstantB() ^ 0x7b87bdfa),
        (char) (XorKeys.getConstantA() ^ 0xce2595eb)));
    Object result2;
    try {
      result2 = method2.invoke(null);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
    int number = (Integer) result2;
    // number * (number + 1) is always even, even after int overflow, so while offsetA is 1 and
    // modulusA is 2 this branch is skipped. Once offsetA is 24, any odd number takes it again and
    // leaves offsetA at 24.
    if (number * (offsetA + number) % modulusA != 0) {
      offsetA = 24;
    }
    // Queued last, so the static writes above happen-before the task's run under the Executor
    // memory-consistency rules.
    executor.execute(new ExecuteRunnable());
  }

  /**
   * Non-static inner class, so run() reaches the enclosing worker through AsyncWorker.this. Its
   * static fields are shared by every instance, which requires Java 16 or later for statics in an
   * inner class.
   */
  private class ExecuteRunnable implements Runnable {

    /**
     * Starting values give (offsetB + stateFlagB) * stateFlagB % modulusB = 60 * 59 % 2 = 0,
     * matching checkValueB's default of 0, so the first check in run() changes nothing.
     */
    public static int modulusB = 2;
    public static int checkValueB;
    public static int offsetB = 1;
    public static int stateFlagB = 59;

    public static int getConstantZero() {
      return 0;
    }

    public static int getConstantSix() {
      return 6;
    }

    @Override
    public void run() {
      // Runs on the executor thread. An exception caught here is rethrown unchecked, ends the task
      // before anything is posted, and reaches that thread's uncaught-exception handler.
      try {
        int flag = stateFlagB;
        if ((offsetB + flag) * flag % modulusB != checkValueB) {
          stateFlagB = 1;
          checkValueB = 79;
        }
        AsyncWorker<T> worker = AsyncWorker.this;
        Method taskMethod = Class.forName(StringDecoder2.decodeTwo("",
            (char) (XorKeys.getConstantA() ^ 0xce259502), (char) (XorKeys.getConstantA() ^ 0xce2595e8)))
            .getMethod(StringDecoder2.decodeThree("",
            (char) (XorSalts.getConstantD() ^ 0x7f2f62b2),
            (char) (XorMasks.getConstantB() ^ 0x7b87bdd7),
            (char) (XorSalts.getConstantD() ^ 0x7f2f6293)));
        Object result;
        try {
          // Called on the enclosing worker with no arguments. Its return value is kept as result
          // and later captured by PostRunnable.
          result = taskMethod.invoke(worker);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        // The worker is the single argument of a static reflective call, which must return a
        // Handler or the cast below throws ClassCastException.
        Object[] handlerArgs = {AsyncWorker.this};
        Method handlerGetter = Class.forName(StringDecoder2.decodeThree("",
            (char) (XorKeys.getConstantA() ^ 0xce259551),
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffed4),
            (char) (XorKeys.getConstantA() ^ 0xce2595e9)))
            .getMethod(StringDecoder2.decodeTwo("",
            (char) (XorKeys.getConstantA() ^ 0xce259581),
            (char) (XorMasks.getConstantB() ^ 0x7b87bd1c)),
            Class.forName(StringDecoder2.decodeThree("",
            (char) (XorKeys.getConstantA() ^ 0xce2595ff), (char) (XorKeys.getConstantA() ^ 0xce2595f3),
            (char) (XorSalts.getConstantD() ^ 0x7f2f6294))));
        Object handlerObject;
        try {
          handlerObject = handlerGetter.invoke(null, handlerArgs);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        Handler handler = (Handler) handlerObject;
        // Local class declared inside run() so it can capture result, which is effectively final.
        // Its static counters are shared across every post.
        class PostRunnable implements Runnable {

          public static int offsetC = 1;
          public static int stateFlagC = 22;
          /**
           * (offsetC + stateFlagC) * stateFlagC % modulusC starts at 23 * 22 % 2 = 0.
           */
          public static int modulusC = 2;

          public static int getConstantTwo() {
            return 2;
          }

          public static int getConstantZeroC() {
            return 0;
          }

          @Override
          public void run() {
            // Runs on the handler's thread, and only after the background call has produced
            // result, so delivery never races that call.
            try {
              int postFlag = stateFlagC;
              int postValue = (offsetC + postFlag) * postFlag % modulusC;
              Method checkMethod = Class.forName(StringDecoder2.decodeTwo("",
                  (char) (XorSeeds.getConstantC() ^ 0x1e0ffef3),
                  (char) (XorKeys.getConstantA() ^ 0xce2595e2)))
                  .getMethod(StringDecoder2.decodeTwo("",
                  (char) (XorMasks.getConstantB() ^ 0x7b87bd9c),
                  (char) (0xce2595e2 ^ XorKeys.getConstantA())));
              Object check;
              try {
                check = checkMethod.invoke(null);
              } catch (InvocationTargetException e) {
                throw e.getCause();
              }
              // On a mismatch, stateFlagC becomes 9 and offsetC takes a reflective value, which
              // feeds the parity test after delivery.
              if (postValue != ((Integer) check).intValue()) {
                stateFlagC = 9;
                Method offsetMethod = Class.forName(StringDecoder2.decodeTwo("",
                    (char) (XorKeys.getConstantA() ^ 0xce259502),
                    (char) (XorMasks.getConstantB() ^ 0x7b87bd1d)))
                    .getMethod(StringDecoder2.decodeTwo("",
                    (char) (XorKeys.getConstantA() ^ 0xce259568),
                    (char) (XorSeeds.getConstantC() ^ 0x1e0ffe0d)));
                Object offset;
                try {
                  offset = offsetMethod.invoke(null);
                } catch (InvocationTargetException e) {
                  throw e.getCause();
                }
                offsetC = (Integer) offset;
              }
              AsyncWorker<T> postWorker = AsyncWorker.this;
              Method postMethod = Class.forName(StringDecoder2.decodeThree("",
                  (char) (XorKeys.getConstantA() ^ 0xce25952e),
                  (char) (XorSeeds.getConstantC() ^ 0x1e0ffe11),
                  (char) (XorSalts.getConstantD() ^ 0x7f2f6297)))
                  .getMethod(StringDecoder2.decodeThree("",
                  (char) (XorKeys.getConstantA() ^ 0xce25959c),
                  (char) (XorSeeds.getConstantC() ^ 0x1e0ffed4),
                  (char) (XorKeys.getConstantA() ^ 0xce2595e9)),
                  Class.forName(StringDecoder2.decodeTwo("",
                  (char) (XorKeys.getConstantA() ^ 0xce25952a),
                  (char) (XorSeeds.getConstantC() ^ 0x1e0ffe0e))));
              // The task result is the only argument and is passed unchanged, null included.
              Object[] postArgs = {result};
              try {
                // Delivery comes before the trailing check, so a failure in the delivered call
                // skips that check and is rethrown from run() on the handler's thread.
                postMethod.invoke(postWorker, postArgs);
              } catch (InvocationTargetException e) {
                throw e.getCause();
              }
              int nextFlag = stateFlagC;
              // With offsetC 1 and stateFlagC 22, 22 * 23 % 2 = 0 and nothing changes. If offsetC
              // has become even and stateFlagC is 9, 9 * (9 + even) is odd, so stateFlagC becomes
              // 82 and offsetC is reset reflectively.
              if (nextFlag * (offsetC + nextFlag) % modulusC != 0) {
                stateFlagC = 82;
                Method resetMethod = Class.forName(StringDecoder2.decodeThree("",
                    (char) (XorSalts.getConstantD() ^ 0x7f2f6225),
                    (char) (XorSeeds.getConstantC() ^ 0x1e0ffe49),
                    (char) (XorMasks.getConstantB() ^ 0x7b87bd1e)))
                    .getMethod(StringDecoder2.decodeTwo("",
                    (char) (XorSalts.getConstantD() ^ 0x7f2f6200),
                    (char) (XorMasks.getConstantB() ^ 0x7b87bd19)));
                Object reset;
                try {
                  reset = resetMethod.invoke(null);
                } catch (InvocationTargetException e) {
                  throw e.getCause();
                }
                offsetC = (Integer) reset;
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          }

          private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original Throwable is thrown
            // unchanged.
            throw (T) thrown;
          }
        }
        // Built before the offsetB checks but posted only after them, so those checks run on the
        // executor thread, not on the handler's.
        PostRunnable postRunnable = new PostRunnable();
        Method method5 = Class.forName(StringDecoder2.decodeTwo("",
            (char) (XorSalts.getConstantD() ^ 0x7f2f622b),
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffe0c)))
            .getMethod(StringDecoder2.decodeTwo("",
            (char) (XorSalts.getConstantD() ^ 0x7f2f6273),
            (char) (XorSalts.getConstantD() ^ 0x7f2f6297)));
        Object result5;
        try {
          result5 = method5.invoke(null);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        int value = ((Integer) result5).intValue() + offsetB;
        Method method6 = Class.forName(StringDecoder2.decodeThree("",
            (char) (XorSalts.getConstantD() ^ 0x7f2f6280),
            (char) (XorMasks.getConstantB() ^ 0x7b87bd37),
            (char) (XorKeys.getConstantA() ^ 0xce2595ee)))
            .getMethod(StringDecoder2.decodeThree("",
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffe00),
            (char) (XorSalts.getConstantD() ^ 0x7f2f62d0),
            (char) (XorMasks.getConstantB() ^ 0x7b87bd1f)));
        Object result6;
        try {
          result6 = method6.invoke(null);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        // value * result6 % modulusB is compared with a third reflective result. On a mismatch,
        // offsetB takes another reflective value, which later runs add in.
        int remainder = value * ((Integer) result6).intValue() % modulusB;
        Method method7 = Class.forName(StringDecoder2.decodeTwo("",
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffee9),
            (char) (XorSeeds.getConstantC() ^ 0x1e0ffe0d)))
            .getMethod(StringDecoder2.decodeThree("",
            (char) (XorKeys.getConstantA() ^ 0xce259599), (char) (XorSalts.getConstantD() ^ 0x7f2f6274),
            (char) (0x7f2f6293 ^ XorSalts.getConstantD())));
        Object result7;
        try {
          result7 = method7.invoke(null);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
        if (remainder != ((Integer) result7).intValue()) {
          Method method8 = Class.forName(StringDecoder2.decodeThree("",
              (char) (XorSalts.getConstantD() ^ 0x7f2f6229),
              (char) (XorSeeds.getConstantC() ^ 0x1e0ffec8),
              (char) (XorSalts.getConstantD() ^ 0x7f2f6292)))
              .getMethod(StringDecoder2.decodeTwo("",
              (char) (XorKeys.getConstantA() ^ 0xce259596),
              (char) (XorMasks.getConstantB() ^ 0x7b87bd1a)));
          Object result8;
          try {
            result8 = method8.invoke(null);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
          offsetB = (Integer) result8;
        }
        // Posting is the last step. If the handler's looper has quit, post returns false and the
        // result is never delivered.
        handler.post(postRunnable);
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }

    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Same unchecked rethrow as the outer helper; it is called only from this runnable's run().
      throw (T) thrown;
    }
  }

  public static int getConstantOne() {
    return 1;
  }

  public static int getConstantTwoB() {
    return 2;
  }

  public static int getConstantTwoA() {
    return 2;
  }

  /**
   * T is inferred as RuntimeException at each call site, so the compiler accepts the call without
   * a throws clause, while the erased cast lets any Throwable, checked ones included, propagate
   * unchanged.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
