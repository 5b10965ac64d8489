/*
 * Gathers the strong-auth handlers behind one reflective index: buildMethodIndex maps decoded
 * string keys to this instance and to each handler Method, which it tells apart by the empty
 * marker interface the handler declares as its return type. Every handler returns null and passes
 * its output back by appending to a list, set or map the caller supplies, so callers read that
 * argument, not the return value. performAuthInit runs a static setup method found by name,
 * initializes the HashProvider singleton and copies option values into BuildFlags. The other
 * handlers wrap StrongAuthHelper, HashProvider or NameRegistry calls. All of them share the static
 * stateCode and expectedState fields.
 */
package com.tortazo.threatmetrix.tmxauth;

import android.content.Context;

import com.tortazo.threatmetrix.TMXStrongAuth;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleResult {
    /**
     * Marker types with no members: each one is the return type of exactly one handler below, and
     * that is how buildMethodIndex picks the handler's key. The handlers return null rather than
     * an instance.
     */
    interface AuthLoadResult {
    }
    interface AuthCallbackResult {
    }
    interface AuthResultHolder {
    }
    interface AuthStepResult {
    }
    interface AuthMethodResult {
    }
    interface AuthNameListResult {
    }
    interface AuthParamResultList {
    }
    interface AuthNameResult {
    }
    interface LongListResult {
    }
    interface SecureResultList {
    }
    interface DefaultNameResult {
    }
    /**
     * These two are public and mutable, unlike getDivisor() and getUnit(), which always return 2
     * and 1.
     */
    public static int divisorTwo = 2;
    public static int unitValue = 1;
    /**
     * Set to 87 in the static block; expectedState has no initializer and so holds 0 until some
     * branch assigns it.
     */
    public static int stateCode;
    public static int expectedState;
    /**
     * Decoded once, when the class initializes.
     */
    private static final String paramNameA;
    private static final String paramNameB;
    private static final String paramNameC;
    private static final String paramNameD;
    public static final String paramNameE;

    static {
        stateCode = 87;
        char c = (char) (CharKeys.charKey() ^ 0x336259b8);
        int key = CharKeys.charKey();
        int state = stateCode;
        // Worked case at class load: (1 + 87) * 87 = 7656, which is even, so the remainder is 0
        // and equals expectedState's 0, and both reassignments are skipped. A product of two
        // consecutive ints is even even after overflow, so with divisor 2 the outcome turns only
        // on expectedState.
        if ((unitValue + state) * state % getDivisor() != expectedState) {
            stateCode = getStateLimit();
            expectedState = getStateLimit();
        }
        // Decoding calls into the key classes, so an exception there surfaces as
        // ExceptionInInitializerError and leaves this class unusable.
        paramNameA = StringDecoder.decryptOneKey("", c, (char) (key ^ 0x336259f7));
        paramNameB = StringDecoder.decryptOneKey("",
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c41), (char) (CharKeysExtra.extraKey() ^ 0x1a884c93));
        paramNameC = StringDecoder.decryptTwoKey("",
                (char) (CharKeys.charKey() ^ 0x33625942),
                (char) (MaskKeys.maskKey() ^ 0x9ebb530a),
                (char) (MaskKeys.maskKey() ^ 0x9ebb53a6));
        paramNameD = StringDecoder.decryptTwoKey("",
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c34),
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c4d),
                (char) (MaskKeys.maskKey() ^ 0x9ebb53a6));
        paramNameE = StringDecoder.decryptTwoKey("",
                (char) (CharKeys.charKey() ^ 0x336259e6),
                (char) (MaskKeys.maskKey() ^ 0x9ebb5367),
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c91));
    }


    /**
     * Fixed at 2 and independent of divisorTwo, so checks that use it ignore changes to that
     * field.
     */
    public static int getDivisor() {
        return 2;
    }

    /**
     * Copies up to four option values from the caller's map into BuildFlags. A null map changes
     * nothing. Each value is read only when its key is present, and a value of the wrong type
     * throws ClassCastException.
     */
    private static void readAuthFlags(Map<String, Object> args) {
        if (args == null) {
            return;
        }
        int state = stateCode;
        // state * (1 + state) is even for any int, so with getUnit() 1 and getDivisor() 2 the
        // remainder is 0.
        if (state * (getUnit() + state) % getDivisor() != 0) {
            stateCode = 71;
            expectedState = getStateLimit();
        }
        String key = StringDecoder.decryptTwoKey("",
                (char) (XorKeys.xorKey() ^ 0x52d6bef8),
                (char) (CharKeysExtra.extraKey() ^ 0x1a884cfe),
                (char) (CharKeys.charKey() ^ 0x336259f4));
        // The key is checked with one decode and fetched with another, so presence and lookup each
        // depend on their own key chars.
        if (args.containsKey(key)) {
            BuildFlags.authMode = (Integer) args.get(StringDecoder.decryptOneKey("",
                    (char) (CharKeysExtra.extraKey() ^ 0x1a884c37), (char) (CharKeysExtra.extraKey() ^ 0x1a884c92)));
        }
        if (args.containsKey(StringDecoder.decryptOneKey("",
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c06), (char) (CharKeys.charKey() ^ 0x336259f8)))) {
            BuildFlags.secureFlag = (Boolean) args.get(StringDecoder.decryptOneKey("",
                    (char) (XorKeys.xorKey() ^ 0x52d6be2f), (char) (CharKeysExtra.extraKey() ^ 0x1a884c94)));
        }
        if (args.containsKey(StringDecoder.decryptOneKey("",
                (char) (XorKeys.xorKey() ^ 0x52d6beb9), (char) (CharKeys.charKey() ^ 0x336259f1)))) {
            BuildFlags.keepSession = (Boolean) args.get(StringDecoder.decryptOneKey("",
                    (char) (MaskKeys.maskKey() ^ 0x9ebb5369), (char) (MaskKeys.maskKey() ^ 0x9ebb53a0)));
        }
        if (args.containsKey(StringDecoder.decryptTwoKey("",
                (char) (MaskKeys.maskKey() ^ 0x9ebb5376),
                (char) (CharKeys.charKey() ^ 0x33625939),
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c91)))) {
            BuildFlags.strictMode = (Boolean) args.get(StringDecoder.decryptOneKey("",
                    (char) (CharKeys.charKey() ^ 0x336259e5), (char) (CharKeys.charKey() ^ 0x336259f0)));
        }
    }

    /**
     * Appends the value AuthFlags.withAuthFlag derives from diff; autoboxing makes it a Long.
     */
    public LongListResult addLongValue(int diff, List<Long> sizeList) {
        sizeList.add(AuthFlags.withAuthFlag(diff));
        return null;
    }

    /**
     * Setup handler: runs a static initializer, initializes HashProvider for this context, records
     * one status name in names, then applies the option flags from args.
     */
    public AuthLoadResult performAuthInit(Context context, Map<String, Object> args, List<String> names) throws Throwable {
        // Invokes a static no-argument method looked up by class and method name
        Method init = Class.forName(StringDecoder.decryptOneKey("",
                (char) (CharKeys.charKey() ^ 0x336259b9),
                (char) (MaskKeys.maskKey() ^ 0x9ebb53a2)))
                .getMethod(StringDecoder.decryptOneKey("",
                        (char) (XorKeys.xorKey() ^ 0x52d6be77), (char) (CharKeysExtra.extraKey() ^ 0x1a884c94)));
        Object[] args2 = new Object[0];
        try {
            // The null receiver fits a static method, and the empty array matches its lack of
            // parameters.
            init.invoke(null, args2);
        } catch (InvocationTargetException e) {
            // Rethrows the setup method's own exception instead of the reflective wrapper, which
            // is why the method declares Throwable.
            throw e.getCause();
        }
        // Must come before the isRegistered and isSecureMode queries below, which read the
        // provider's state after initialization.
        HashProvider.getInstance().initialize(context, StringDecoder.decryptTwoKey("",
                (char) (XorKeys.xorKey() ^ 0x52d6bec3),
                (char) (MaskKeys.maskKey() ^ 0x9ebb5335),
                (char) (MaskKeys.maskKey() ^ 0x9ebb53a1)));
        // Each call adds exactly one name: one value when registered, otherwise one of two values
        // chosen by isSecureMode.
        if (HashProvider.getInstance().isRegistered()) {
            names.add(StringDecoder.decryptOneKey("", (char) (CharKeys.charKey() ^ 0x336259c4),
                    (char) (XorKeys.xorKey() ^ 0x52d6be94)));
            int state = stateCode;
            if ((unitValue + state) * state % divisorTwo != expectedState) {
                stateCode = 37;
                expectedState = 75;
            }
        } else {
            String name;
            if (HashProvider.getInstance().isSecureMode()) {
                name = StringDecoder.decryptTwoKey("",
                        (char) (CharKeysExtra.extraKey() ^ 0x1a884cef),
                        (char) (CharKeysExtra.extraKey() ^ 0x1a884cd4),
                        (char) (XorKeys.xorKey() ^ 0x52d6be9f));
            } else {
                name = StringDecoder.decryptTwoKey("",
                        (char) (CharKeys.charKey() ^ 0x336259a9),
                        (char) (CharKeys.charKey() ^ 0x3362597f),
                        (char) (CharKeysExtra.extraKey() ^ 0x1a884c94));
            }
            names.add(name);
        }
        // Runs after provider setup; a null args skips it without error.
        readAuthFlags(args);
        return null;
    }

    /**
     * Resets the shared HashProvider singleton, so later handlers see whatever state reset leaves.
     */
    public AuthNameResult clearAuthState() {
        HashProvider.getInstance().reset();
        return null;
    }

    /**
     * Forwards every argument except callbacks to StrongAuthHelper.authenticate and appends its
     * result, which may be whatever that helper returns, to callbacks.
     */
    public AuthResultHolder buildAuthResult(Context context, TMXStrongAuth.AuthMethod type, String registrationType,
            String password, String credentialId, byte[] data, TMXStrongAuth.StrongAuthCallback callback,
            boolean timeoutFromProvider, PrivateKey role, long userId,
            List<TMXStrongAuth.AuthParamResult> callbacks) {
        TMXStrongAuth.AuthParamResult result = StrongAuthHelper.authenticate(context, type, registrationType, password,
                credentialId, data, callback, timeoutFromProvider, role, userId);
        int state = stateCode;
        if (state * (unitValue + state) % divisorTwo != 0) {
            stateCode = getStateLimit();
            expectedState = getStateLimit();
        }
        callbacks.add(result);
        return null;
    }

    /**
     * A null from fetchParams leaves errorOut untouched. Otherwise its entries are copied in,
     * replacing any values errorOut already holds under the same keys.
     */
    public AuthStepResult fillAuthParams(String keyGroup, String secrets, Context body, Map<String, String> errorOut) {
        Map<String, String> value = HashProvider.getInstance().fetchParams(keyGroup, secrets, body);
        if (value != null) {
            int state = stateCode;
            if ((unitValue + state) * state % divisorTwo != expectedState) {
                stateCode = 52;
                expectedState = 64;
            }
            errorOut.putAll(value);
        }
        return null;
    }

    /**
     * Fills namesOut with every name from NameRegistry; the set removes duplicates.
     */
    public AuthMethodResult collectNames(Set<String> namesOut) {
        try {
            while (true) {
                // always throws NegativeArraySizeException
                int[] arr = new int[-1];
            }
        } catch (Exception mapKey) {
            // The catch block is the only way out of the loop above, so this is where the method
            // always ends up.
            stateCode = 74;
            namesOut.addAll(NameRegistry.getNames());
            return null;
        }
    }

    /**
     * Appends one mode string, chosen by the provider's defaultNameEnabled field.
     */
    public AuthNameListResult addMode(List<String> outValues) {
        String mode;
        if (HashProvider.getInstance().defaultNameEnabled) {
            mode = StringDecoder.decryptTwoKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884c6b),
                    (char) (MaskKeys.maskKey() ^ 0x9ebb5394),
                    (char) (CharKeysExtra.extraKey() ^ 0x1a884c97));
        } else {
            char c = (char) (MaskKeys.maskKey() ^ 0x9ebb5315);
            // With unitValue 1 and divisorTwo 2, 28 * 29 = 812 is even, so the remainder is 0.
            int limit = getStateLimit();
            if (limit * (unitValue + limit) % divisorTwo != 0) {
                stateCode = getStateLimit();
                expectedState = 80;
            }
            mode = StringDecoder.decryptOneKey("", c, (char) (XorKeys.xorKey() ^ 0x52d6be94));
        }
        outValues.add(mode);
        return null;
    }

    /**
     * Appends the registration-check result for signedValue to accum.
     */
    public AuthCallbackResult addAuthResult(String signedValue, List<TMXStrongAuth.AuthParamResult> accum) {
        TMXStrongAuth.AuthParamResult res = StrongAuthHelper.checkRegistration(signedValue);
        int state = stateCode;
        if ((unitValue + state) * state % divisorTwo != expectedState) {
            stateCode = 94;
            expectedState = getStateLimit();
        }
        accum.add(res);
        return null;
    }

    /**
     * Deregisters key through StrongAuthHelper and appends the returned result to results.
     */
    public AuthParamResultList addAuthResultList(String key, List<TMXStrongAuth.AuthParamResult> results) {
        // Runs before the loop, so deregistration has already happened when the catch block
        // appends the result.
        TMXStrongAuth.AuthParamResult param = StrongAuthHelper.deregister(key);
        try {
            while (true) {
                // always throws NegativeArraySizeException
                int[] arr = new int[-1];
            }
        } catch (Exception mapKey) {
            stateCode = getStateLimit();
            results.add(param);
            return null;
        }
    }

    /**
     * Registers a key through StrongAuthHelper.registerKey with the given arguments and appends
     * the outcome to results.
     */
    public SecureResultList addSecureResult(Context context, String namedParam, String userInput2,
            String radioSelected, byte[] payload, TMXStrongAuth.StrongAuthCallback callback,
            List<TMXStrongAuth.AuthParamResult> results) {
        int state = stateCode;
        // Uses getDivisor() rather than divisorTwo, so this check always divides by 2.
        if ((unitValue + state) * state % getDivisor() != expectedState) {
            stateCode = 35;
            expectedState = 92;
        }
        results.add(StrongAuthHelper.registerKey(context, namedParam, userInput2, radioSelected, payload, callback));
        return null;
    }

    /**
     * Appends one fixed decoded name to namesList.
     */
    public DefaultNameResult addDefaultName(List<String> namesList) {
        String name = StringDecoder.decryptOneKey("",
                (char) (CharKeys.charKey() ^ 0x3362594c), (char) (XorKeys.xorKey() ^ 0x52d6be94));
        // With getStateLimit() 28: 29 * 28 = 812, remainder 0, so expectedState changes only if it
        // is already nonzero.
        if ((getStateLimit() + unitValue) * getStateLimit() % divisorTwo != expectedState) {
            expectedState = getStateLimit();
        }
        namesList.add(name);
        return null;
    }

    public static int getUnit() {
        return 1;
    }

    /**
     * Constant 28, used throughout as a replacement value for stateCode and expectedState.
     */
    public static int getStateLimit() {
        return 28;
    }

    // Maps lookup keys to this instance and to each handler method, chosen by its marker return type
    public Map<String, Object> buildMethodIndex() {
        // A fresh map is built on each call, so callers can change it without affecting this
        // instance.
        Map<String, Object> map = new HashMap<>();
        // Puts the receiver into the map next to the Methods, so a caller can pass it to
        // Method.invoke for the instance handlers.
        map.put(StringDecoder.decryptTwoKey("",
                (char) (CharKeysExtra.extraKey() ^ 0x1a884c55), (char) (CharKeysExtra.extraKey() ^ 0x1a884c74),
                (char) (CharKeys.charKey() ^ 0x336259f6)), this);

        // getDeclaredMethods covers private and static members of this class only, not inherited
        // ones, and returns them in no set order.
        for (Method m : getClass().getDeclaredMethods()) {
            Class<?> returnType = m.getReturnType();
            String key;
            // isAssignableFrom is true when the return type is the marker itself or one of its
            // supertypes. A method returning Object would therefore match this first branch.
            if (returnType.isAssignableFrom(DefaultNameResult.class)) {
                int xorKey = XorKeys.xorKey();
                int state = stateCode;
                if ((unitValue + state) * state % divisorTwo != expectedState) {
                    stateCode = getStateLimit();
                    expectedState = getStateLimit();
                }
                key = StringDecoder.decryptTwoKey("", (char) (xorKey ^ 0x52d6be4d),
                        (char) (CharKeysExtra.extraKey() ^ 0x1a884c60),
                        (char) (0x52d6be9c ^ XorKeys.xorKey()));
            } else if (returnType.isAssignableFrom(AuthLoadResult.class)) {
                key = StringDecoder.decryptOneKey("", (char) (XorKeys.xorKey() ^ 0x52d6bec8),
                        (char) (CharKeys.charKey() ^ 0x336259f0));
            } else if (returnType.isAssignableFrom(SecureResultList.class)) {
                key = StringDecoder.decryptOneKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884cf5),
                        (char) (CharKeys.charKey() ^ 0x336259f2));
            } else if (returnType.isAssignableFrom(AuthParamResultList.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeys.charKey() ^ 0x33625962),
                        (char) (MaskKeys.maskKey() ^ 0x9ebb5318),
                        (char) (MaskKeys.maskKey() ^ 0x9ebb53a2));
            } else if (returnType.isAssignableFrom(AuthResultHolder.class)) {
                key = StringDecoder.decryptOneKey("", (char) (XorKeys.xorKey() ^ 0x52d6be0a),
                        (char) (XorKeys.xorKey() ^ 0x52d6be9b));
            } else if (returnType.isAssignableFrom(AuthStepResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884c0a),
                        (char) (CharKeys.charKey() ^ 0x33625935),
                        (char) (CharKeys.charKey() ^ 0x336259f5));
            } else if (returnType.isAssignableFrom(AuthMethodResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeys.charKey() ^ 0x336259c0),
                        (char) (CharKeys.charKey() ^ 0x336259ad),
                        (char) (0x336259f2 ^ CharKeys.charKey()));
            } else if (returnType.isAssignableFrom(AuthNameListResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884cf2),
                        (char) (XorKeys.xorKey() ^ 0x52d6be30),
                        (char) (CharKeysExtra.extraKey() ^ 0x1a884c92));
            } else if (returnType.isAssignableFrom(AuthCallbackResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884ca9),
                        (char) (MaskKeys.maskKey() ^ 0x9ebb53d2),
                        (char) (XorKeys.xorKey() ^ 0x52d6be9d));
            } else if (returnType.isAssignableFrom(AuthNameResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (CharKeysExtra.extraKey() ^ 0x1a884c7f),
                        (char) (XorKeys.xorKey() ^ 0x52d6beef),
                        (char) (MaskKeys.maskKey() ^ 0x9ebb53a3));
            } else if (returnType.isAssignableFrom(LongListResult.class)) {
                key = StringDecoder.decryptTwoKey("", (char) (XorKeys.xorKey() ^ 0x52d6be46),
                        (char) (MaskKeys.maskKey() ^ 0x9ebb53b3),
                        (char) (0x52d6be9c ^ XorKeys.xorKey()));
            } else {
                // Skips methods whose return type is none of the markers, such as getDivisor
                // (int), readAuthFlags (void) and buildMethodIndex (Map).
                continue;
            }
            // If two methods ever shared a marker type, the later one would replace the earlier
            // one, and which is later is not fixed.
            map.put(key, m);
        }

        return map;
    }
}
