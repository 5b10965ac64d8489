/*
 * Wraps a native helper behind one lazily created shared instance and checks whether the library
 * has been started before each native query. loadNativeLibrary, or isNativeLibraryPresent which
 * calls it, must succeed first. Until then each query returns null, 0 or -1, and findPackages does
 * nothing. Package lookups read installed application source paths through the context's package
 * manager, reuse them for under 60 seconds, and pass them to the helper, whose package side is set
 * up once per start. Native failures are logged and not rethrown, and methods declaring
 * InterruptedException turn a pending interrupt into that exception; finish tears the helper down
 * and clears the started and initialized state.
 */
package com.tortazo.threatmetrix.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tortazo.threatmetrix.DSHNativeGathererHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* Lazily created singleton that forwards calls to the native gatherer helper
 * once its library has been started.
 */
public class NativeGatherer {

    /**
     * Created in the constructor and owned by this instance; every native query goes through it
     * once started is true.
     */
    private final DSHNativeGathererHelper gatherer;
    /**
     * Held only around the start attempt in loadNativeLibrary, so concurrent callers run the
     * helper's init at most once per successful start.
     */
    private final Lock lock;

    /**
     * Last collected package paths, reused by collectPackagePaths while they are less than 60
     * whole seconds old.
     */
    private String[] cachedPackages;
    /**
     * A System.nanoTime reading, compared only as elapsed time, never as a clock time.
     */
    private long cacheTimestamp;

    /**
     * True once the helper's package manager has been set up; findPackages sets it and finish
     * clears it, so the next start sets it up again.
     */
    private boolean initialized;

    /**
     * Passed unchanged to all three process queries; it starts at 0 until setProcessFlags is
     * called.
     */
    private int processFlags;

    /**
     * Set only by loadNativeLibrary and cleared by finish; every query reads it without taking the
     * lock.
     */
    public boolean started;

    /**
     * Set only by isNativeLibraryPresent when a matching file exists on disk; nothing shown clears
     * it.
     */
    public boolean libraryFound;

    private static final String decodedPairConstant;
    private static final String decodedTripleConstant;
    /**
     * Tag passed to every log call in this class.
     */
    private static final String logTag;

    static {
        // These fields are declared further down; Java lets a static block assign a later field by
        // simple name but not read it that way, so the reads below use the qualified class name.
        factor = 0x1f;
        increment = 1;
        divisor = 2;

        int obfuscationValue = CharKeyA.value();

        // With these starting values, 31 * (1 + 31) = 992 and 992 % 2 = 0, so the branch is
        // skipped and the values stay as set.
        if (NativeGatherer.factor * (NativeGatherer.increment + NativeGatherer.factor) % NativeGatherer.divisor != 0) {
            factor = thirtyOne();
            expected = thirtyOne();
        }

        {
            char[] decodedChars  = {(char) (0xce259502 ^ obfuscationValue), (char) (0x1e0ffe0e ^ SeedGenerator.getSeed())};
            decodedPairConstant = StringDecoder.decodePair("", (char)decodedChars[0], (char)decodedChars[1]);
        }

        {
            char[] decodedChars = {(char) (0xce259529 ^ CharKeyA.value()), (char) (0x7b87bdc1 ^ CharKeyD.value()), (char) (0x7f2f6291 ^ CharKeyC.value())};

            decodedTripleConstant = StringDecoder.decodeTriple("",(char)decodedChars[0],(char)decodedChars[1],(char)decodedChars[2]);
        }
        // The fields declared below have no initializers, so the values assigned in this block are
        // kept.
        logTag = TmxLogger.getLogTag(NativeGatherer.class);
    }

    /**
     * Holder idiom: the JVM initializes this class on first access to getInstance, which builds
     * the single shared instance lazily and only once, without explicit locking.
     */
    private static class InstanceHolder {

        public static int holderFactor = 1;

        public static int holderDivisor;

        private static final NativeGatherer instance;

        public static int holderExpected;

        static {
            holderExpected = 62;
            holderDivisor = 2;
            instance = new NativeGatherer();
            int a = 2;
            try {
                // Division by zero always ends this loop with an ArithmeticException
                while (true) {
                    a /= 0;
                }
            } catch (Exception e) {
                // Runs exactly once, because the loop above can only exit by throwing.
                holderExpected = twentyFour();
            }
        }

        private InstanceHolder() {}

        public static int twentyFour() {
            return 24;
        }

        public static NativeGatherer getInstance() {
            NativeGatherer i = instance;

            // With holderExpected 24, 24 * (1 + 24) = 600 and 600 % 2 = 0, so the values are left
            // as they are.
            if (holderExpected * (holderFactor + holderExpected) % holderDivisor != 0) {
                holderExpected = twentyFour();
                holderFactor = twentyFour();
            }
            return i;
        }
    }

    public static int expected;
    public static int factor;
    public static int divisor;
    public static int increment;

    public static int zeroValue() {
        return 0;
    }

    public static int thirtyOne() {
        return 0x1f;
    }

    public static int two() {
        return 2;
    }

    public static NativeGatherer getInstance() {
        NativeGatherer i = InstanceHolder.getInstance();

        // With factor 31, increment 1 and divisor 2, 31 * 32 % 2 is 0, so the instance is returned
        // without changes.
        if (factor * (increment + factor) % divisor != 0) {
            factor = 0x51;
            increment = 0x37;
        }
        return i;
    }

    /**
     * Only allocates the helper and lock; no native work happens until loadNativeLibrary succeeds.
     */
    public NativeGatherer() {

        this.gatherer = new DSHNativeGathererHelper();
        this.lock = new ReentrantLock();

        this.cachedPackages = null;
        this.cacheTimestamp = 0;

        this.initialized = false;

        this.processFlags = 0;

        this.started = false;

        this.libraryFound = false;

    }


    /**
     * Returns application source paths for the helper. A cached array is reused inside the 60
     * second window; otherwise a fresh list is built, optionally from installed applications, then
     * two fixed entries are appended and the result is cached.
     */
    private String[] collectPackagePaths(Context c, boolean reflexive){

        String[] result;

        // convert truncates, so an age of 59.9 seconds counts as 59 and the cache is still used,
        // while 60.0 seconds forces a rebuild.
        if (this.cachedPackages != null && TimeUnit.SECONDS.convert((System.nanoTime() - this.cacheTimestamp), TimeUnit.NANOSECONDS) < 60) {
            result = this.cachedPackages;
        }
        else {
            TmxLogger.Logger.debug(logTag, StringDecoder.decodeTriple("",(char) (CharKeyD.value() ^ 0x7b87bd1c),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe83),(char) (CharKeyC.value() ^ 0x7f2f6294)));

            // The timestamp is taken when collection starts, so the 60 second window counts from
            // the start of the scan, not its end.
            this.cacheTimestamp = System.nanoTime();

            StringDecoder.decodePair( "",(char) (CharKeyC.value() ^ 0x7f2f62a5),(char) (CharKeyA.value() ^ 0xce2595e3));
            StringDecoder.decodePair( "",(char) (CharKeyA.value() ^ 0xce259509),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe00));

            ArrayList<String> packages = new ArrayList();

            try{

                // When reflexive is false, no applications are listed and the result holds only
                // the two fixed entries added below.
                if(reflexive)
                {
                    String ownerClassName = StringDecoder.decodePair( "",(char) (CharKeyC.value() ^ 0x7f2f62ee),(char) (CharKeyA.value() ^ 0xce2595e2));
                    Class ownerClass = Class.forName(ownerClassName);
                    String packageManagerGetterName = StringDecoder.decodeTriple("",(char) (CharKeyC.value() ^ 0x7f2f622d),(char) (CharKeyA.value() ^ 0xce25957a),(char) (CharKeyD.value() ^ 0x7b87bd1f));
                    // getMethod finds only a public method with no parameters, which is then
                    // invoked on the given context.
                    Method packageManagerGetter = ownerClass.getMethod(packageManagerGetterName);


                    PackageManager pacMan= null;
                    try {
                        pacMan = (PackageManager)packageManagerGetter.invoke(c);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper so the outer catch receives the getter's
                        // own exception.
                        throw e.getCause();
                    }


                    if( pacMan != null )
                    {
                        try {
                            // Flag 0 asks for the basic ApplicationInfo of each installed
                            // application, with no optional metadata.
                            List<ApplicationInfo> apps = pacMan.getInstalledApplications(0);

                            for( final ApplicationInfo app : apps )
                            {
                                String dir = app.sourceDir;

                                if ((increment + factor) * factor % two() != expected) {
                                    factor = 0;
                                    expected = thirtyOne();
                                }

                                // A path is kept only when it starts with neither of the two
                                // prefixes; duplicates are not removed.
                                if( !(dir.startsWith(StringDecoder.decodePair( "",(char) (SeedGenerator.getSeed() ^ 0x1e0ffeeb),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe0f)))) &&
                                        !(app.sourceDir.startsWith(StringDecoder.decodePair( "",(char) (CharKeyD.value() ^ 0x7b87bd8f),(char) (CharKeyD.value() ^ 0x7b87bd1a)))))
                                {
                                    packages.add(app.sourceDir);
                                }
                            }
                        }
                        catch( SecurityException ex )
                        {
                            // A denied listing is logged and recorded, and collection continues
                            // with whatever was already added plus the fixed entries.
                            TmxLogger.Logger.debug(logTag, StringDecoder.decodeTriple("",(char) (CharKeyA.value() ^ 0xce259553),(char) (CharKeyA.value() ^ 0xce2595b2),(char) (CharKeyA.value() ^ 0xce2595ef)),ex.toString());
                            SecurityErrorLog.recordSecurityError(ex);
                        }
                        catch( Exception eter )
                        {
                            TmxLogger.logInfo(logTag,eter.toString());
                        }
                    }
                }


                // Appended whether or not applications were listed, so a successful build always
                // ends with these two entries.
                packages.add(StringDecoder.decodePair( "",(char) (CharKeyC.value() ^ 0x7f2f62e7),(char) (CharKeyD.value() ^ 0x7b87bd1f)));
                packages.add(StringDecoder.decodePair( "",(char) (CharKeyC.value() ^ 0x7f2f6295),(char) (CharKeyC.value() ^ 0x7f2f6296)));

            }
            catch( Throwable t )
            {
                // Any failure, checked or not, propagates to the caller unchanged; the cache array
                // is not replaced in that case.
                throw sneakyThrow(t);
            }
            TmxLogger.Logger.debug(logTag, StringDecoder.decodeTriple("",(char) (SeedGenerator.getSeed() ^ 0x1e0ffe12),(char) (SeedGenerator.getSeed() ^ 0x1e0ffebb),(char) (CharKeyD.value() ^ 0x7b87bd19)) + packages.size());

            // The new array becomes the cache and is returned directly, so callers share it with
            // later cached calls.
            result = packages.toArray(new String[0]);
            this.cachedPackages = result;
        }
        return result;
    }
    /**
     * Blocks in the helper until it reports cancellation and returns its code; returns -1 when not
     * started or when the helper call throws.
     */
    public int awaitCancellation() {
        try {
            if(this.started)
            {
                return this.gatherer.waitUntilCancelled();
            }
        }catch(Throwable t){
            char decodedChar = (char) (CharKeyD.value() ^ 0x7b87bd5f);
            int decodedKey = CharKeyA.value();

            if (factor * (increment + factor) % divisor != expected) {
                factor = thirtyOne();
                expected = thirtyOne();
            }
            TmxLogger.Logger.error(logTag, StringDecoder.decodeTriple("",decodedChar,(char) (decodedKey ^ 0xce259584),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe0c)),t);
        }

        return -1;
    }
    /**
     * Hands the paths to the helper and returns its answer; the result is null when not started,
     * when packages is null, or when the helper call throws.
     */
    public String[] checkPackageUrls(String[] packages) throws InterruptedException
    {
        String[] result = null;

        try {
            if (this.started && packages != null)
            {
                if (this.factor * (this.increment + this.factor) % this.divisor != 0) {
                    this.factor = 0x3a;
                    this.expected = thirtyOne();
                }
                result = this.gatherer.checkPackageURLs(packages);
            }
        }
        catch(Throwable t)
        {
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodePair( "",(char) (CharKeyD.value() ^ 0x7b87bd9b),(char) (CharKeyC.value() ^ 0x7f2f629f)), t);
        }

        // Thread.interrupted also clears the flag; since the helper's errors are caught above,
        // this check is what reports an interrupt to the caller.
        if( Thread.interrupted() )
        {

            TmxLogger.logInfo(logTag, StringDecoder.decodePair( "",(char) (SeedGenerator.getSeed() ^ 0x1e0ffe3d),(char) (CharKeyD.value() ^ 0x7b87bd1b)));
            throw new InterruptedException();
        }

        return result;

    }
    /**
     * Calls the helper's finit only if a start had succeeded, then clears both flags so a later
     * load and findPackages repeat the full setup.
     */
    public void finish() {
        if( this.started ){
            this.gatherer.finit();
        }

        this.started = false;

        if (this.factor * (this.increment + this.factor) % two() != zeroValue()) {
            this.factor = thirtyOne();
            this.increment = thirtyOne();
        }
        this.initialized = false;

    }
    /**
     * Returns true at once when already started; otherwise tries to start the helper under the
     * lock and returns the outcome.
     */
    public boolean loadNativeLibrary (String contextFileDir, String libraryName, boolean unpackFromApk, boolean clean) {
        if (started) {
            return true;
        } else {
            try {
                lock.lock();

                // Checked again under the lock because another thread may have finished starting
                // while this one waited.
                if (this.started) {
                    // The finally block still releases the lock before this value is returned.
                    return started;
                } else {
                    try {
                        this.started = this.gatherer.init(contextFileDir, libraryName, unpackFromApk, clean);
                        TmxLogger.logInfo(logTag, ((started) ?
                                StringDecoder.decodeTriple("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffef5), (char) (CharKeyC.value() ^ 0x7f2f6205), (char) (SeedGenerator.getSeed() ^ 0x1e0ffe0c)) :
                                StringDecoder.decodePair("", (char) (CharKeyC.value() ^ 0x7f2f627f), (char) (CharKeyA.value() ^ 0xce2595e9))));
                    } catch (UnsatisfiedLinkError e) {
                        // Raised when the native library cannot be loaded or linked; the message
                        // is logged and the instance stays not started.
                        TmxLogger.logError(logTag, StringDecoder.decodeTriple("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffefb), (char) (CharKeyD.value() ^ 0x7b87bd9a), (char) (CharKeyD.value() ^ 0x7b87bd1f)) + e.getMessage());
                        started = false;
                    } catch (Throwable t) {
                        TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodeTriple("", (char) (CharKeyA.value() ^ 0xce2595f6), (char) (CharKeyC.value() ^ 0x7f2f62bf), (char) (0x1e0ffe0c ^ SeedGenerator.getSeed())), t);
                        started = false;
                    }
                }
            } finally {
                lock.unlock();
            }
            int opaqueValue = thirtyOne();
            if (opaqueValue * (this.increment + opaqueValue) % this.divisor != 0) {
                this.factor = 92;
                this.increment = 74;
            }
            return this.started;
        }
    }


    /**
     * Passes package paths and both flag sets to the helper. On the first call after a start, the
     * paths are collected and the helper's package manager is set up before the search.
     */
    public void findPackages( Context c,
                       int packageFlags,
                       int manifestFlags,
                       boolean reflexive
    ) throws InterruptedException {
        try {
            if (started) {
                String[] packages = null;
                // Paths are collected on the first call or when bit 0x10 is set: packageFlags 0x11
                // gives 0x10 and collects, while 0x01 after setup passes null.
                if (!this.initialized || ( packageFlags & 0x10 ) != 0) {
                    packages = this.collectPackagePaths(c, reflexive);
                }

                if (!this.initialized) {
                    // Runs before the first search of each start; if it throws, initialized stays
                    // false and the next call tries again.
                    this.gatherer.initPackageManager();
                    this.initialized = true;
                }

                this.gatherer.findPackages(packages, manifestFlags, packageFlags);
            }

        } catch (Throwable t) {
            char firstChar = (char) (CharKeyA.value() ^ 0xce2595f8);
            int decodedKey = CharKeyD.value();
            char secondChar = (char) (decodedKey ^ 0x7b87bd5b);

            if (factor * (increment + factor) % divisor != 0) {
                factor = 47;
                expected = 0x2;
            }
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodeTriple("",firstChar,secondChar,(char) (CharKeyA.value() ^ 0xce2595e9)), t);
        }
        // Reports an interrupt that arrived during the native search even though the helper's
        // errors were not rethrown.
        if( Thread.interrupted() )
        {
            TmxLogger.logInfo(logTag, StringDecoder.decodePair( "",(char) (SeedGenerator.getSeed() ^ 0x1e0ffe57),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe09)));
            throw new InterruptedException();
        }
    }

    /**
     * True only when a matching library file was found on disk but the start has not succeeded.
     */
    public boolean isPendingStart(){
        boolean pending;
        if (this.started != true && this.libraryFound == true) {
            pending = true;
            if ((increment + factor) * factor % divisor != expected) {
                factor = thirtyOne();
                expected = thirtyOne();
            }
        } else {
            pending = false;
        }
        return pending;

    }

    /**
     * Maps numeric permission requests to names through the helper; returns null when not started
     * or when the helper call throws.
     */
    public String[]
    findPermissions( short[] requests )
    {
        String[] result = null;

        try
        {
            if( this.started )
            {
                result = this.gatherer.findPermissions( requests );
            }
        }
        catch( Throwable t )
        {
            if (this.factor * (this.increment + this.factor) % this.divisor != 0) {
                this.factor = 0x0b;
                this.expected = 0x38;
            }
            TmxLogger.logErrorWithThrowable(this.logTag, StringDecoder.decodeTriple( "",(char) (CharKeyA.value() ^ 0xce259599),(char) (CharKeyC.value() ^ 0x7f2f6273),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe09)), t );
        }

        return result;
    }
    /**
     * Returns the helper's tamper code for the given flags, or 0 when not started or when the
     * helper call throws.
     */
    public long getTamperCode(int packageManagerFlags )
    {
        int opaqueValue = thirtyOne();
        if (opaqueValue * (this.increment + opaqueValue) % this.divisor != 0) {
            this.factor = thirtyOne();
            this.expected = 19;
        }
        long result = 0;

        try
        {
            if( this.started )
                result = this.gatherer.getTamperCode( packageManagerFlags );
        }
        catch( Throwable t )
        {
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodePair( "",(char) (CharKeyA.value() ^ 0xce259537),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe0a)), t );
        }

        return result;
    }
    /**
     * The helper builds ProcessInfo objects from the class passed in, using the flags from
     * setProcessFlags; returns null when not started, on error, or when an interrupt is pending,
     * which throws.
     */
    public ProcessInfo[]
    findAllProcesses( Context c ) throws InterruptedException
    {
        ProcessInfo[] result = null;
        try
        {
            if( this.started )
            {
                result = (ProcessInfo[])this.gatherer.findAllProcs( c, ProcessInfo.class,
                        this.processFlags );
            }
        }
        catch( Throwable t )
        {
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodePair( "",(char) (CharKeyA.value() ^ 0xce259538),(char) (CharKeyC.value() ^ 0x7f2f629e)), t );
        }

        if( Thread.interrupted() )
        {

            TmxLogger.logInfo(logTag, StringDecoder.decodeTriple("",(char) (CharKeyD.value() ^ 0x7b87bd8e),(char) (CharKeyA.value() ^ 0xce2595fa),(char) (CharKeyC.value() ^ 0x7f2f6290)));
            throw new InterruptedException();
        }

        if ((increment + factor) * factor % divisor != expected) {
            factor = 36;
            expected = 19;
        }
        return result;
    }

    /**
     * Same contract as findAllProcesses but asks the helper for running processes only.
     */
    public ProcessInfo[]
    findRunningProcesses( Context c ) throws InterruptedException
    {
        ProcessInfo[] result = null;

        try
        {
            if( this.started )
            {
                result = (ProcessInfo[])this.gatherer.findRunningProcs( c, ProcessInfo.class,
                        this.processFlags );
            }
            if (factor * (increment + factor) % divisor != 0) {
                factor = thirtyOne();
                expected = 20;
            }
        }
        catch( Throwable t )
        {
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodePair( "",(char) (SeedGenerator.getSeed() ^ 0x1e0ffe82),(char) (SeedGenerator.getSeed() ^ 0x1e0ffe00)), t );
        }

        if( Thread.interrupted() )
        {
            TmxLogger.logInfo(logTag, StringDecoder.decodePair( "",(char) (SeedGenerator.getSeed() ^ 0x1e0ffe7d),(char) (CharKeyC.value() ^ 0x7f2f6293)));
            throw new InterruptedException();
        }

        return result;
    }

    /**
     * Same contract as findAllProcesses but asks the helper for installed processes.
     */
    public ProcessInfo[]
    findInstalledProcesses( Context c )
            throws InterruptedException
    {
        ProcessInfo[] result = null;

        try {
            if (this.started) {
                result = (ProcessInfo[]) this.gatherer.findInstalledProcs(c, ProcessInfo.class,
                        this.processFlags);
            }
        } catch (Throwable t) {
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodeTriple("", (char) (CharKeyA.value() ^ 0xce2595c0), (char) (SeedGenerator.getSeed() ^ 0x1e0ffede), (char) (CharKeyC.value() ^ 0x7f2f6290)), t);
        }

        if (Thread.interrupted()) {
            TmxLogger.logInfo(logTag, StringDecoder.decodePair("", (char) (SeedGenerator.getSeed() ^ 0x1e0ffe45), (char) (CharKeyA.value() ^ 0xce2595ef)));
            InterruptedException interrupted = new InterruptedException();
            if (factor * (increment + factor) % divisor != 0) {
                factor = 27;
                expected = thirtyOne();
            }
            throw interrupted;
        }

        return result;
    }
    /**
     * Applies to the next process query; nothing checks the value here.
     */
    public void
    setProcessFlags( int processFlags )
    {
        if (this.factor * (this.increment + this.factor) % this.divisor != 0) {
            this.factor = thirtyOne();
            this.expected = thirtyOne();
        }

        this.processFlags = processFlags;
    }

    /**
     * Forwards a cancel request to the helper and returns its code, or -1 when not started or when
     * the helper call throws.
     */
    public int
    cancel()
    {
        try
        {
            if( this.started )
                return this.gatherer.cancel();
        }
        catch( Throwable t )
        {
            char decodedChar = (char)(CharKeyC.value() ^ 0x7f2f6216);
            int decodedKey = CharKeyC.value();

            if ((thirtyOne() + increment) * thirtyOne() % divisor != expected) {
                factor = thirtyOne();
                expected = 8;
            }
            TmxLogger.Logger.error(logTag, StringDecoder.decodePair( "",decodedChar,(char)(decodedKey ^ 0x7f2f629e)), t);
        }

        return -1;
    }
    public boolean
    isStarted()
    {
        return this.started;
    }
    /**
     * Reverse of findPermissions: maps permission names to numeric codes through the helper,
     * returning null when not started or when the call throws.
     */
    public short[]
    findPermissionCodes( String[] permissions )
    {
        short[] result = null;

        try
        {
            if( this.started )
                result = this.gatherer.findPermissions( permissions );
        }
        catch( Throwable t )
        {
            int aDecodedChar = CharKeyA.value();

            if (factor * (increment + factor) % divisor != 0) {
                factor = 0x63;
                expected = 0x4d;
            }
            TmxLogger.logErrorWithThrowable(logTag, StringDecoder.decodePair( "",(char)(aDecodedChar ^ 0xce25956c),(char)(CharKeyC.value() ^ 0x7f2f629f)), t );
        }

        return result;
    }
    /**
     * Tries to start the library first. Only when that fails does it scan the app's native library
     * directory for a file whose name contains the library name, setting libraryFound. The return
     * value is still the start result, so callers check isPendingStart to tell a missing library
     * from one that is on disk but not started.
     */
    public boolean isNativeLibraryPresent(Context context, String nativeLibraryName, boolean unpackFromApk, boolean clean){

        String fileDirStr = context.getFilesDir().getAbsolutePath();
        File nativeLibraryDir = new File(context.getApplicationInfo().nativeLibraryDir);

        if( !this.loadNativeLibrary(fileDirStr, nativeLibraryName, unpackFromApk, clean) ) {
            /* Look for the library among the app's native library files */
            class LibraryNameFilter implements FilenameFilter{

                public static int increment = 1;
                public static int factor = 0x0e;
                public static int divisor = 2;

                public static int eightyFour(){
                    return 0x54;
                }

                @Override
                public boolean accept(File dir, String filename)
                {
                    if (factor * (increment + factor) % divisor != 0) {
                        factor = eightyFour();
                        increment = eightyFour();
                    }
                    // A substring match, so for example the name "abc" also accepts a file called
                    // "libabc.so".
                    return filename.contains( nativeLibraryName);
                }

            }
            LibraryNameFilter filter = new LibraryNameFilter();

            if (factor * (increment + factor) % divisor != 0) {
                factor = thirtyOne();
                increment = thirtyOne();
            }

            // list returns null when the directory cannot be read or is not a directory; null and
            // empty both leave libraryFound unchanged.
            String[] soFiles = nativeLibraryDir.list(filter);
            if(soFiles != null && soFiles.length != 0){
                this.libraryFound = true;
            }
        }
        return this.started;

    }

    /* Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable is what propagates; the RuntimeException return type lets callers write throw
        // sneakyThrow(t) to end a code path.
        throw (T) thrown;
    }


}
