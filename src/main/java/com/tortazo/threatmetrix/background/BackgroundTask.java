/*
 * Runs work off the main thread and returns its value on the main thread, in the manner of a
 * one-shot async task. startTask makes a few reflective calls that may rewrite shared static
 * counters, then submits a Worker to the task's own single-thread executor. The Worker calls a
 * method on the task reflectively to get a value, gets a Handler from a reflective static call
 * that is passed the task, and posts a ResultDelivery to it. ResultDelivery then passes the value
 * to a one-argument method invoked on the task, again reflectively. BackgroundTask, Worker and
 * ResultDelivery each keep their own static seed, step, modulus and lastResult, mostly tested in
 * the form seed * (seed + step) % modulus.
 */
package com.tortazo.threatmetrix.background;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Subclasses supply doInBackground and may override onResult, then call startTask to begin. Each
 * instance owns one executor and one main-thread handler, so repeated startTask calls on the same
 * instance queue Workers that run one after another.
 */
public abstract class BackgroundTask<T> {
    /**
     * Static state shared by every BackgroundTask instance. getMainHandler compares (step + seed)
     * * seed % modulus against lastResult and may overwrite seed and lastResult, and startTask may
     * set seed and lastResult.
     */
    public static int lastResult;
    public static int modulus = 2;
    public static int seed = 35;
    public static int step = 1;
    /**
     * One thread per instance; Workers submitted by startTask run on it in submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper, so anything posted here runs on the main thread whichever thread
     * built the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the task's main-thread handler, read before the check so the check never changes the
     * value returned. With the defaults seed 35, step 1 and modulus 2, the test is 36 * 35 % 2 =
     * 0, equal to lastResult 0, so the branch is skipped. Because seed * (seed + 1) is always
     * even, with step 1 and modulus 2 the branch runs only when lastResult is nonzero.
     */
    public static Handler getMainHandler(BackgroundTask task) throws Throwable {
        Handler handler = task.mainHandler;
        int currentSeed = BackgroundTask.seed;
        if ((step + currentSeed) * currentSeed % modulus != lastResult) {
            BackgroundTask.seed = 45;
            // Looks up a public no-argument method by class and method names that StringDecoder
            // builds from XOR-masked characters, calls it with a null target, and stores its
            // Integer result in lastResult; a non-Integer result throws ClassCastException.
            Method method = Class.forName(StringDecoder.decodePair("",
                    (char) (PseudoRandom.nextInt() ^ 0x15a6ce7), (char) (SeedGenerator.getSeed() ^ 0x82a67325)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (PseudoRandom.nextInt() ^ 0x15a6cbd), (char) (PseudoRandom.nextInt() ^ 0x15a6ce1)));
            Object[] os = new Object[0];
            Object o;
            try {
                o = method.invoke(null, os);
            } catch (InvocationTargetException e) {
                // Unwraps the exception the invoked method threw, so callers see it directly
                // rather than the reflection wrapper; the same pattern follows every invoke in
                // this document.
                throw e.getCause();
            }
            lastResult = (Integer) o;
            int currentSeed1 = BackgroundTask.seed;
            // With step 1 and modulus 2 this remainder is 0 for every seed, including the 45 just
            // set, so this nested call is reached only if step or modulus has been changed.
            if (currentSeed1 * (step + currentSeed1) % modulus != 0) {
                BackgroundTask.seed = 86;
                Method method1 = Class.forName(StringDecoder.decodePair("",
                        (char) (SeedGenerator.getSeed() ^ 0x82a67373),
                        (char) (SeedSource.seedValue() ^ 0xe8aab6ca)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (SeedSource.seedValue() ^ 0xe8aab6bc), (char) (PseudoRandom.nextInt() ^ 0x15a6ced)));
                Object[] os1 = new Object[0];
                Object o1;
                try {
                    o1 = method1.invoke(null, os1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                lastResult = (Integer) o1;
            }
        }
        return handler;
    }

    public static int constantOne() {
        return 1;
    }

    public static int maxvalue() {
        return 50;
    }

    /**
     * Makes up to three reflective static calls and then submits a Worker for this task. A throw
     * from any of those calls propagates before the Worker is submitted, so no background work
     * starts.
     */
    public void startTask() throws Throwable {
        Executor executor1 = this.executor;
        Method method = Class.forName(StringDecoder.decodeTriple("",
                (char) (ConstantSourceD.getValue() ^ 0xd7298113), (char) (PseudoRandom.nextInt() ^ 0x15a6cdf),
                (char) (PseudoRandom.nextInt() ^ 0x15a6cee)))
                .getMethod(StringDecoder.decodeTriple("",
                (char) (PseudoRandom.nextInt() ^ 0x15a6c5f), (char) (ConstantSourceD.getValue() ^ 0xd7298134),
                (char) (SeedSource.seedValue() ^ 0xe8aab6cb)));
        Object[] os = new Object[0];
        Object o;
        try {
            o = method.invoke(null, os);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Unboxing here throws NullPointerException if the call returned null.
        int result = (Integer) o;
        Method method1 = Class.forName(StringDecoder.decodeTriple("",
                (char) (PseudoRandom.nextInt() ^ 0x15a6cf9), (char) (SeedGenerator.getSeed() ^ 0x82a673c0),
                (char) (ConstantSourceD.getValue() ^ 0xd729811a)))
                .getMethod(StringDecoder.decodePair("",
                (char) (SeedSource.seedValue() ^ 0xe8aab604), (char) (SeedGenerator.getSeed() ^ 0x82a67324)));
        Object[] os1 = new Object[0];
        Object o1;
        try {
            o1 = method1.invoke(null, os1);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Takes the two returned values as a and b in a * (b + a) % modulus. For example, a 3 and
        // b 2 give 3 * 5 % 2 = 1, so seed becomes 50 and a third call sets lastResult. A 2 and b 3
        // give 10 % 2 = 0 and skip it.
        if (result * (((Integer) o1).intValue() + result) % modulus != 0) {
            seed = 50;
            Method method2 = Class.forName(StringDecoder.decodeTriple("",
                    (char) (SeedGenerator.getSeed() ^ 0x82a673c4),
                    (char) (ConstantSourceD.getValue() ^ 0xd72981ba), (char) (SeedSource.seedValue() ^ 0xe8aab6cf)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (ConstantSourceD.getValue() ^ 0xd729813c), (char) (SeedSource.seedValue() ^ 0xe8aab6c8)));
            Object[] os2 = new Object[0];
            Object o2;
            try {
                o2 = method2.invoke(null, os2);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            lastResult = (Integer) o2;
        }
        // Hands the Worker to this instance's executor. startTask returns without waiting, and the
        // value arrives later through the posted ResultDelivery.
        executor1.execute(new Worker(this));
    }

    /**
     * Default no-op for subclasses to override.
     */
    public void onResult(T result) {}

    /**
     * Abstract work for subclasses; it declares ClassNotFoundException, IllegalAccessException and
     * NoSuchMethodException so implementations may let those reflective lookup failures propagate
     * unwrapped.
     */
    public abstract T doInBackground() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    // Runs on the executor thread and posts a ResultDelivery to the handler.
    public static class Worker implements Runnable {
        /**
         * Static counters shared by all Worker instances; run reads seed and step and may
         * overwrite both with values from reflective calls.
         */
        public static int step = 1;
        public static int seed = 21;
        public static int lastResult;
        public static int modulus = 2;
        /**
         * The task that run invokes a method on; ResultDelivery reads it back through this field.
         */
        public final BackgroundTask task;

        public Worker(BackgroundTask task) {
            this.task = task;
        }

        public static int constantZero() {
            return 0;
        }

        public static int constantTwo() {
            return 2;
        }

        public static int constantFive() {
            return 5;
        }

        @Override
        public void run() {
            // Everything runs inside one catch-all, so checked throwables from reflection,
            // including causes unwrapped from InvocationTargetException, leave run() unchanged
            // through rethrow. Such a throw on this executor thread skips the post, so nothing is
            // delivered.
            try {
                BackgroundTask task1 = task;
                // Calls a public no-argument method with task1 as the target. Its return value,
                // which may be null or of any type, is what ResultDelivery will carry.
                Method method = Class.forName(StringDecoder.decodePair("",
                        (char) (PseudoRandom.nextInt() ^ 0x15a6cf2), (char) (SeedSource.seedValue() ^ 0xe8aab6c2)))
                        .getMethod(StringDecoder.decodeTriple("", (char) (PseudoRandom.nextInt() ^ 0x15a6cd1),
                        (char) (ConstantSourceD.getValue() ^ 0xd72981aa), (char) (SeedSource.seedValue() ^ 0xe8aab6ce)));
                Object[] os = new Object[0];
                Object result;
                try {
                    result = method.invoke(task1, os);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                BackgroundTask task2 = task;
                // Resolves a static method whose single parameter type is also looked up by name,
                // and passes the task to it. The return is cast to Handler and becomes the place
                // the delivery is posted.
                Method method1 = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getValue() ^ 0xd72981bb),
                        (char) (SeedGenerator.getSeed() ^ 0x82a67388),
                        (char) (SeedGenerator.getSeed() ^ 0x82a67325)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getValue() ^ 0xd7298146),
                        (char) (ConstantSourceD.getValue() ^ 0xd7298155), (char) (PseudoRandom.nextInt() ^ 0x15a6cef)),
                        Class.forName(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getValue() ^ 0xd7298110),
                        (char) (ConstantSourceD.getValue() ^ 0xd7298118))));
                Object[] os1 = {task2};
                Object o1;
                try {
                    o1 = method1.invoke(null, os1);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Handler handler = (Handler) o1;
                ResultDelivery delivery = new ResultDelivery(this, result);
                // With the default seed 21 and step 1, i is (1 + 21) * 21 = 462. It is then
                // reduced modulo a reflectively returned Integer and compared with another, and a
                // zero divisor would throw ArithmeticException.
                int currentSeed = Worker.seed;
                int i = (step + currentSeed) * currentSeed;
                Method method2 = Class.forName(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getValue() ^ 0xd7298151), (char) (SeedSource.seedValue() ^ 0xe8aab695),
                        (char) (0x15a6cef ^ PseudoRandom.nextInt())))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (SeedGenerator.getSeed() ^ 0x82a673e5),
                        (char) (SeedGenerator.getSeed() ^ 0x82a67326)));
                Object[] os2 = new Object[0];
                Object o3;
                try {
                    o3 = method2.invoke(null, os2);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int i1 = i % ((Integer) o3).intValue();
                Method method3 = Class.forName(StringDecoder.decodePair("",
                        (char) (PseudoRandom.nextInt() ^ 0x15a6cbb), (char) (SeedGenerator.getSeed() ^ 0x82a67322)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (ConstantSourceD.getValue() ^ 0xd7298137),
                        (char) (ConstantSourceD.getValue() ^ 0xd729815a), (char) (PseudoRandom.nextInt() ^ 0x15a6cee)));
                Object[] os3 = new Object[0];
                Object o4;
                try {
                    o4 = method3.invoke(null, os3);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // When the remainder differs, seed and step are replaced from two more calls,
                // which changes i for later Workers; delivery goes ahead in either case.
                if (i1 != ((Integer) o4).intValue()) {
                    Method method4 = Class.forName(StringDecoder.decodeTriple("",
                            (char) (PseudoRandom.nextInt() ^ 0x15a6c2b), (char) (PseudoRandom.nextInt() ^ 0x15a6c8f),
                            (char) (ConstantSourceD.getValue() ^ 0xd7298118)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (SeedGenerator.getSeed() ^ 0x82a67365),
                            (char) (ConstantSourceD.getValue() ^ 0xd729811d)));
                    Object[] os4 = new Object[0];
                    Object o5;
                    try {
                        o5 = method4.invoke(null, os4);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Worker.seed = (Integer) o5;
                    Method method5 = Class.forName(StringDecoder.decodeTriple("",
                            (char) (SeedGenerator.getSeed() ^ 0x82a673bf),
                            (char) (SeedSource.seedValue() ^ 0xe8aab62a), (char) (PseudoRandom.nextInt() ^ 0x15a6cec)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (SeedGenerator.getSeed() ^ 0x82a673a5),
                            (char) (SeedGenerator.getSeed() ^ 0x82a6732c)));
                    Object[] os5 = new Object[0];
                    Object o6;
                    try {
                        o6 = method5.invoke(null, os5);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    step = (Integer) o6;
                }
                // Posting last means the value reaches the handler's thread only after every check
                // above has finished without throwing.
                handler.post(delivery);
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Rethrows a checked throwable without declaring it.
        private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
            // The unchecked cast to E is erased, so the original throwable is thrown as is. E is
            // inferred at the call site as RuntimeException, which lets the throw statement
            // compile, and the method never returns normally.
            throw (E) thrown;
        }
    }

    // Runs on the main thread and hands the worker's result back to the task.
    public static class ResultDelivery implements Runnable {
        /**
         * Static state shared by every ResultDelivery; run compares (seed + step) * seed % modulus
         * with lastResult and may reset seed and lastResult.
         */
        public static int step = 1;
        public static int seed = 68;
        public static int lastResult;
        public static int modulus = 2;
        /**
         * Kept so run can reach the task through worker.task on the main thread.
         */
        public final Worker worker;
        /**
         * The value from the Worker's first call, passed on unchanged, null included.
         */
        public final Object result;

        public ResultDelivery(Worker worker, Object result) {
            this.worker = worker;
            this.result = result;
        }

        public static int constantThirtyFour() {
            return 34;
        }

        @Override
        public void run() {
            try {
                Worker worker1 = worker;
                BackgroundTask task1 = worker1.task;
                Object value = result;
                // Reads the statics once up front, so i and expected reflect the state before the
                // first branch below may change seed and lastResult. With the defaults seed 68,
                // step 1 and modulus 2, i is 69 * 68 % 2 = 0 and expected is 0.
                int currentSeed = ResultDelivery.seed;
                int currentStep = ResultDelivery.step;
                int currentModulus = ResultDelivery.modulus;
                int i = (currentSeed + currentStep) * currentSeed % currentModulus;
                int expected = ResultDelivery.lastResult;
                // Same product as i; with step 1 and modulus 2 it is always even, so this runs
                // only if those statics were changed. When it runs, it sets seed to 82 and
                // lastResult from a call.
                if (currentSeed * (currentStep + currentSeed) % currentModulus != 0) {
                    ResultDelivery.seed = 82;
                    Method method = Class.forName(StringDecoder.decodePair("",
                            (char) (SeedGenerator.getSeed() ^ 0x82a673c5),
                            (char) (SeedSource.seedValue() ^ 0xe8aab6cd)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (PseudoRandom.nextInt() ^ 0x15a6c9d),
                            (char) (SeedGenerator.getSeed() ^ 0x82a6732d)));
                    Object[] os = new Object[0];
                    Object o2;
                    try {
                        o2 = method.invoke(null, os);
                    } catch (InvocationTargetException e1) {
                        throw e1.getCause();
                    }
                    ResultDelivery.lastResult = (Integer) o2;
                }
                // Compares against the values captured before the branch above, so a lastResult
                // written there does not affect this test. On a mismatch, seed comes from a call
                // and lastResult becomes 81.
                if (i != expected) {
                    Method method = Class.forName(StringDecoder.decodePair("",
                            (char) (SeedGenerator.getSeed() ^ 0x82a67326),
                            (char) (SeedGenerator.getSeed() ^ 0x82a6732d)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (SeedSource.seedValue() ^ 0xe8aab67e),
                            (char) (SeedGenerator.getSeed() ^ 0x82a67323)));
                    Object[] os = new Object[0];
                    Object o2;
                    try {
                        o2 = method.invoke(null, os);
                    } catch (InvocationTargetException e1) {
                        throw e1.getCause();
                    }
                    ResultDelivery.seed = (Integer) o2;
                    ResultDelivery.lastResult = 81;
                }
                // Finds a public one-parameter method by decoded class and method names, with the
                // parameter type also looked up by name, and invokes it with task1 as the target
                // and the carried value as the argument.
                Method method = Class.forName(StringDecoder.decodePair("",
                        (char) (SeedSource.seedValue() ^ 0xe8aab634), (char) (SeedSource.seedValue() ^ 0xe8aab6ca)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (ConstantSourceD.getValue() ^ 0xd72981fe), (char) (SeedSource.seedValue() ^ 0xe8aab6cf)),
                        Class.forName(StringDecoder.decodePair("",
                        (char) (SeedSource.seedValue() ^ 0xe8aab6f2), (char) (0x82a6732d ^ SeedGenerator.getSeed()))));
                Object[] os = {value};
                try {
                    method.invoke(task1, os);
                } catch (InvocationTargetException e1) {
                    throw e1.getCause();
                }
            } catch (Throwable undeclared) {
                // Any throwable here escapes run() unchanged on the handler's thread.
                throw rethrow(undeclared);
            }
        }

        // Rethrows a checked throwable without declaring it.
        private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }
}
