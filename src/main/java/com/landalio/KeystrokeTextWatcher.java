package com.landalio;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landalio.android.LogBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class KeystrokeTextWatcher implements TextWatcher {
    /// <editor-fold defaultstate="collapsed" desc="Constants">

    public static class CacheKey {
/// <editor-fold defaultstate="collapsed" desc="Members & Properties">
        public static int checkValue = 14;
        public static int checkModulus = 2;
        public static int checkOffset = 1;
        public static int checkExpected;
        private String cachedText;
        private int cursorEnd;
        private int cursorStart;
        private int beforeCount;
        private int startIndex;
        private long timeStamp;

/// </editor-fold>
/// <editor-fold defaultstate="collapsed" desc="CacheKey(...)">
        public CacheKey(long timeStamp, String cachedText, int startIndex, int cursorStart, int beforeCount, int cursorEnd) {

            init(timeStamp, cachedText, startIndex, cursorStart, beforeCount, cursorEnd);
        }

        public static int moduloValue() {
            return 2;
        }

        public static int resetValue() {
            return 61;
        }
/// </editor-fold>
/// <editor-fold defaultstate="collapsed" desc="matches(...)">
        public boolean matches(long timeStamp, String cachedText, int startIndex, int cursorStart, int beforeCount, int cursorEnd) {

            boolean isEqual = (this.timeStamp == timeStamp)
                    && (Objects.equals(this.cachedText, cachedText))
                    && (this.startIndex == startIndex)
                    && (this.cursorStart == cursorStart)
                    && (this.beforeCount == beforeCount)
                    && (this.cursorEnd == cursorEnd);

            if (isEqual) {
                if (checkValue * (checkOffset + checkValue) % checkModulus != 0) {
                    checkValue = 32;
                    checkOffset = 86;
                }
            }
            return isEqual;
        }
/// </editor-fold>
/// <editor-fold defaultstate="collapsed" desc="init(...)">
        public void init(long timeStamp, String cachedText, int startIndex, int cursorStart, int beforeCount, int cursorEnd) {

            this.timeStamp = timeStamp;
            this.cachedText = cachedText;
            if (checkValue * (checkOffset + checkValue) % moduloValue() != 0) {
                checkValue = 35;
                checkOffset = resetValue();
            }
            this.startIndex = startIndex;
            this.cursorStart = cursorStart;
            this.beforeCount = beforeCount;
            this.cursorEnd = cursorEnd;
        }
/// </editor-fold>
/// <editor-fold defaultstate="collapsed" desc="toString()">
        @Override
        @NonNull
        public String toString() {

            char first = (char) (0x8f820c47 ^ ConstantSourceD.constantD());
            int second = 0x8f820c09 ^ ConstantSourceD.constantD();
            if ((checkOffset + checkValue) * checkValue % checkModulus != checkExpected) {
                checkValue = 35;
                checkExpected = resetValue();
            }
            return String.format(StringDecoder.decodeTriple(
                            "",
                            first,
                            (char) second,
                            (char) (PseudoRandomSource.nextValue() ^ 0xd43d06ca)),
                    timeStamp,
                    cachedText,
                    cursorStart,
                    beforeCount,
                    cursorEnd);
        }
/// </editor-fold>

    }

    private final static int zeroValue = 0;
    private final static int oneValue = 1;
    private final static int twoValue = 2;
    private final static int threeValue = 3;
    private final static int bufferLimit = 32;
    private final static int backspaceCode = 8;
    private final static boolean enabledDefault = true;
    public static int modulus = twoValue;
    public static int pivotOne;
    public static int expectedPivot;
    public static int expectedCheck;
    public static final String prefix;

    static {
        expectedPivot = 44;
        pivotOne = 1;
        char first = (char) (0x5a0aef26 ^ XorKeyB.xorKey());
        char second = (char) (0x8f820c6d ^ ConstantSourceD.constantD());
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 93;
            expectedCheck = 74;
        }
        prefix = StringDecoder.decodePair("", first, second);
    }
/// </editor-fold>

    /// <editor-fold defaultstate="collapsed" desc="Fields">

    private final boolean trackingEnabled;
    public String lastText;
    public boolean textChanged = false;
    private int cursorPosition;
    private int focusEventCount;
    private View.OnFocusChangeListener focusListener = null;
    private final FormSession session;
    @Nullable
    private WeakReference<EditText> editTextRef = null;
    private final String formName;
    private final EventRecorder eventRecorder;
    private final List<JSONArray> pendingEvents = new ArrayList<>(128);
    private boolean hasPendingData;
    private boolean hasNewEvents = true;
    private boolean dataDirty;
    private final CacheKey[] slots = new CacheKey[3];
    private List<Character> typedChars;
    private long lastDownTime = -1;

/// </editor-fold>

    /// <editor-fold defaultstate="collapsed" desc="Functions">

/// <editor-fold defaultstate="collapsed" desc="KeystrokeTextWatcher(FormSession session, EditText editText, String formName, EventRecorder.Mode mode)">
/// <summary>Construct the watcher for an in-app EditText component.</summary>
    public KeystrokeTextWatcher(@NonNull FormSession session, @NonNull EditText editText, @Nullable String formName, EventRecorder.Mode mode) {

        LogBridge.d(StringDecoder.decodeTriple(
                        "",
                        (char) (0x8f820c42 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3ebb ^ ConstantSourceC.constantC()),
                        (char) (0xd43d06cf ^ PseudoRandomSource.nextValue())),
                String.format(StringDecoder.decodeTriple(
                                "",
                                (char) (0xd43d06e7 ^ PseudoRandomSource.nextValue()),
                                (char) (0x5a0aef04 ^ XorKeyB.xorKey()),
                                (char) (0x8e3f3ecf ^ ConstantSourceC.constantC())),
                        session,
                        editText,
                        formName,
                        mode));

        this.trackingEnabled = false;
        this.session = session;
        this.formName = formName;
// Store a weak reference so the watcher does not keep the view alive.
        this.editTextRef = new WeakReference<>(editText);

        this.eventRecorder = new EventRecorder(editText);
        this.eventRecorder.setMode(mode);
        hasPendingData = true;

        LogBridge.d(StringDecoder.decodeTriple(
                        "",
                        (char) (0xd43d06c8 ^ PseudoRandomSource.nextValue()),
                        (char) (0x8f820c1d ^ ConstantSourceD.constantD()),
                        (char) (0xd43d06ce ^ PseudoRandomSource.nextValue())),
                StringDecoder.decodeTriple(
                        "",
                        (char) (0x8f820c03 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3efd ^ ConstantSourceC.constantC()),
                        (char) (0x5a0aef78 ^ XorKeyB.xorKey())) + editText);
        if (!LandaLioRuntime.flagFour) {
            return;
        }

/// <editor-fold defaultstate="collapsed" desc="#region add text watcher on the UI thread">
        final EditText editText2 = editText;
        final KeystrokeTextWatcher owner = this;
        editText.post(new Runnable() {
/// <editor-fold defaultstate="collapsed" desc="run()">
            public void run() {

                if (editText2 == null) {
                    return;
                }

                final View.OnFocusChangeListener existingFocusListener = editText2.getOnFocusChangeListener();
                if (existingFocusListener != null) {
                    LogBridge.d(StringDecoder.decodePair(
                                    "",
                                    (char) (0x5a0aeff7 ^ XorKeyB.xorKey()),
                                    (char) (0x5a0aef7c ^ XorKeyB.xorKey())),
                            String.format(StringDecoder.decodePair(
                                            "",
                                            (char) (0x8e3f3eb2 ^ ConstantSourceC.constantC()),
                                            (char) (0x5a0aef7f ^ XorKeyB.xorKey())),
                                    existingFocusListener));
                    synchronized (owner) {
                        KeystrokeTextWatcher.setFocusListener(owner, existingFocusListener);
                    }
                }

                editText2.addTextChangedListener(owner);
            }
/// </editor-fold>

        });
/// </editor-fold>

        typedChars = new ArrayList<Character>();

    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="KeystrokeTextWatcher(FormSession session, String formName, EventRecorder.Mode mode)">
/// <summary>Construct the watcher without an attached EditText.</summary>
/// <param name="session">FormSession object.</param>
/// <param name="formName">Form name.</param>
/// <param name="mode">EventRecorder.Mode of the recorder.</param>
    public KeystrokeTextWatcher(@NonNull FormSession session, @NonNull String formName, EventRecorder.Mode mode) {

        LogBridge.d(StringDecoder.decodePair(
                        "",
                        (char) (0xd43d06ff ^ PseudoRandomSource.nextValue()),
                        (char) (0xd43d06cb ^ PseudoRandomSource.nextValue())),
                String.format(StringDecoder.decodePair(
                                "",
                                (char) (0x8e3f3eb4 ^ ConstantSourceC.constantC()),
                                (char) (0x5a0aef7f ^ XorKeyB.xorKey())),
                        session,
                        formName,
                        mode));

        this.trackingEnabled = true;
        this.session = session;
        this.formName = formName;
        this.eventRecorder = new EventRecorder(null);
        this.eventRecorder.setMode(mode);
        hasPendingData = true;
        typedChars = new ArrayList<Character>();
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="beforeTextChanged(CharSequence s, int start, int count, int after)">
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        LogBridge.d(StringDecoder.decodePair(
                        "",
                        (char) (0x5a0aefd0 ^ XorKeyB.xorKey()),
                        (char) (0xd43d06ce ^ PseudoRandomSource.nextValue())),
                String.format(StringDecoder.decodeTriple(
                                "",
                                (char) (0x8e3f3e41 ^ ConstantSourceC.constantC()),
                                (char) (0x8e3f3e6f ^ ConstantSourceC.constantC()),
                                (char) (0x8e3f3ecf ^ ConstantSourceC.constantC())),
                        maskText(s),
                        start,
                        count,
                        after));
        if (recordKeyEvent(zeroValue, s, start, 0, count, after)) {
            return;
        }
        this.lastText = s.toString();
        this.textChanged = (after == 0) || ((start == 0) && (count == s.length()) && (after < count));
        expectedPivot = unitValueAlt();
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="onTextChanged(CharSequence s, int start, int before, int count)">
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        LogBridge.d(StringDecoder.decodePair(
                        "",
                        (char) (0x8f820c34 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3eca ^ ConstantSourceC.constantC())),
                String.format(StringDecoder.decodePair(
                                "",
                                (char) (0x8f820c7c ^ ConstantSourceD.constantD()),
                                (char) (0xd43d06cf ^ PseudoRandomSource.nextValue())),
                        maskText(s),
                        start,
                        before,
                        count));

        if (recordKeyEvent(oneValue, s, start, before, count, 0)) {
            return;
        }
// Nothing was inserted or removed.
        if ((count == 0) && (before == 0)) {
            return;
        }
// Special-case guard: if the new count equals the old count and the text is identical we can skip recording.
        if ((count == before) && (this.lastText.contentEquals(s))) {
            LogBridge.d(StringDecoder.decodeTriple(
                            "",
                            (char) (0x8f820c48 ^ ConstantSourceD.constantD()),
                            (char) (0xd43d06fd ^ PseudoRandomSource.nextValue()),
                            (char) (0x5a0aef7b ^ XorKeyB.xorKey())),
                    String.format(StringDecoder.decodeTriple(
                                    "",
                                    (char) (0x8e3f3e33 ^ ConstantSourceC.constantC()),
                                    (char) (0x8f820c26 ^ ConstantSourceD.constantD()),
                                    (char) (0x5a0aef7c ^ XorKeyB.xorKey())),
                            maskText(this.lastText),
                            maskText(s.toString())));
            return;
        }

        if (expectedPivot * (unitValue() + expectedPivot) % modulus != 0) {
            expectedPivot = 94;
            expectedCheck = 77;
        }
        recordEdit(s, start, before, count);
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="recordEdit(CharSequence s, int start, int before, int count)">
    private void recordEdit(CharSequence s, int start, int before, int count) {

        int totalDownEvents = session.getDownEventCount();
        int matchIndex = -1;
        OverlayTouchTracker.DownEvent currentDownEvent = session.getDownEvent();
        long currentDownTime = currentDownEvent != null
                ? currentDownEvent.getTime()
                : lastDownTime;
        if (currentDownTime == -1) {
            LogBridge.w(StringDecoder.decodePair(
                            "",
                            (char) (0x5a0aeff4 ^ XorKeyB.xorKey()),
                            (char) (0x5a0aef7b ^ XorKeyB.xorKey())),
                    StringDecoder.decodePair(
                            "",
                            (char) (0xd43d06e6 ^ PseudoRandomSource.nextValue()),
                            (char) (0x8e3f3ec7 ^ ConstantSourceC.constantC())));
        } else {
            lastDownTime = currentDownTime;
        }
        long currentUpTime = SystemClock.uptimeMillis();

        LogBridge.d(StringDecoder.decodePair(
                        "",
                        (char) (0x5a0aef34 ^ XorKeyB.xorKey()),
                        (char) (0x8e3f3ecd ^ ConstantSourceC.constantC())),
                String.format(StringDecoder.decodeTriple(
                                "",
                                (char) (0xd43d06f4 ^ PseudoRandomSource.nextValue()),
                                (char) (0xd43d06be ^ PseudoRandomSource.nextValue()),
                                (char) (0x5a0aef7d ^ XorKeyB.xorKey())),
                        currentDownTime,
                        totalDownEvents,
                        currentUpTime,
                        currentUpTime - currentDownTime));
// Without a known edit position the character is recorded as a backspace.
        int charCode = backspaceCode;

        if (!this.textChanged) {
            matchIndex = computeEditOffset(s, start, before, count);
            if (matchIndex == -1) {
                return;
            }
            if (matchIndex != -backspaceCode) {
                charCode = s.charAt(matchIndex);
            }
            if (typedChars != null) {
                // Keep the typed characters in sync for later comparison.
                updateTypedBuffer(charCode);
            }
        }

        if (!LandaLioRuntime.flagFour) {
            return;
        }

        charCode = resolveCharCode(charCode, matchIndex);

        if (currentDownEvent != null) {
// Prefer the stored tracker event when available so we can link timing data.
            session.addTargetEvent(currentDownEvent, SensorDataArray.MotionAction.DOWN, charCode);
        } else if (currentDownTime != -1) {
// Fallback: use the last known down time.
            session.addTargetEvent(currentDownTime, SensorDataArray.MotionAction.DOWN, charCode, -1.0);
        }
        session.addTargetEvent(currentUpTime, SensorDataArray.MotionAction.UP, charCode, -1.0);

        if (totalDownEvents > oneValue) {
            char first = (char) (0x5a0aef58 ^ XorKeyB.xorKey());
            char second = (char) (0x5a0aef07 ^ XorKeyB.xorKey());
            int third = 0x8e3f3ecc ^ ConstantSourceC.constantC();
            if (expectedPivot * (pivotOne + expectedPivot) % modulus != 0) {
                expectedPivot = 15;
                expectedCheck = 79;
            }
            LogBridge.d(
                    StringDecoder.decodeTriple(
                            "",
                            first,
                            second,
                            (char) third),
                    String.format(StringDecoder.decodeTriple(
                                    "",
                                    (char) (0x8f820c9e ^ ConstantSourceD.constantD()),
                                    (char) (0x5a0aefce ^ XorKeyB.xorKey()),
                                    (char) (0x8f820c6b ^ ConstantSourceD.constantD())),
                            totalDownEvents));
            incrementFocusCount();
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="resolveCharCode(int charCode, int matchIndex)">
    /**
     * Maps the typed character to the code recorded for the current recorder mode.
     */
    private int resolveCharCode(int charCode, int matchIndex) {

        if ((eventRecorder.getMode() == EventRecorder.Mode.FM) && (charCode >= zeroValue + 32)) {
            charCode = ((matchIndex + oneValue) * -1);
        }
        if (eventRecorder.getMode() == EventRecorder.Mode.FA) {
            if (charCode == backspaceCode) {
                matchIndex = -backspaceCode;
                if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
                    expectedPivot = unitValueAlt();
                    expectedCheck = 72;
                }
            }
        } else {
            matchIndex = charCode;
        }
        return matchIndex;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="computeMatchLength(CharSequence s, int offset, int start, int count)">
    private int computeMatchLength(CharSequence s, int offset, int start, int count) {

        int backIndex = typedChars.size() - oneValue;
        expectedPivot = 95;
        if (backIndex <= zeroValue) {
            return start + offset;
        }
// A last typed character equal to the one at the end of the replaced span is recorded as a backspace.
        char lastTyped = typedChars.get(backIndex).charValue();
        if ((count - oneValue == offset) && (lastTyped == s.charAt(start + offset))) {
            return -backspaceCode;
        }
        return start + offset;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="computeEditOffset(CharSequence s, int start, int before, int count)">
    private int computeEditOffset(CharSequence s, int start, int before, int count) {

        int matchIndex = -oneValue;
        if (count == 1 && before == 0) {
            matchIndex = start;
        } else if ((count - before) == 1) {

            matchIndex = start + before;

        } else if ((count > (zeroValue)) && (before == count)) {
            final int length = before;
            int compareIndex = start;
            boolean completeMatch = false;

            for (int i = 0; i < length; ++i) {
                int startPlus = start + i;
                if (s.charAt(startPlus) != lastText.charAt(startPlus)) {
                    if (completeMatch) {
                        LogBridge.d(StringDecoder.decodePair(
                                        "",
                                        (char) (0x8f820c71 ^ ConstantSourceD.constantD()),
                                        (char) (0xd43d06c3 ^ PseudoRandomSource.nextValue())),
                                String.format(StringDecoder.decodeTriple(
                                                "",
                                                (char) (0xd43d06f4 ^ PseudoRandomSource.nextValue()),
                                                (char) (0xd43d065e ^ PseudoRandomSource.nextValue()),
                                                (char) (0xd43d06cb ^ PseudoRandomSource.nextValue())),
                                        maskText(this.lastText),
                                        maskText(s.toString())));
                        compareIndex = -oneValue;
                        break;
                    }
                    if ((this.typedChars != null)) {
                        compareIndex = computeMatchLength(s, i, start, count);
                    } else {
                        compareIndex = startPlus;
                    }
                    completeMatch = true;
                }
            }
            if (!completeMatch) {
                String tag = StringDecoder.decodePair(
                        "",
                        (char) (0x5a0aefaa ^ XorKeyB.xorKey()),
                        (char) (0xd43d06c9 ^ PseudoRandomSource.nextValue()));
                String format = StringDecoder.decodePair(
                        "",
                        (char) (0xd43d0679 ^ PseudoRandomSource.nextValue()),
                        (char) (0x8f820c69 ^ ConstantSourceD.constantD()));
                Object[] args = new Object[]{maskText(this.lastText), maskText(s.toString())};
                if (unitValueAlt() * (unitValue() + unitValueAlt()) % modulus != 0) {
                    expectedPivot = 15;
                    expectedCheck = unitValueAlt();
                }
                LogBridge.d(tag, String.format(format, args));
                compareIndex = -oneValue;
            }

            matchIndex = compareIndex;
        }

        return matchIndex;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="updateTypedBuffer(int charCode)">
    private void updateTypedBuffer(int charCode) {

        if (charCode == backspaceCode) {
            // Backspace pressed, remove a char from the list
            int endIndex = typedChars.size() - 1;
            if ((endIndex > (zeroValue))) {
                typedChars.remove(endIndex);
            }

        } else {
            // Not backspace, add char to list
            typedChars.add(Character.valueOf((char) charCode));
            if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
                expectedPivot = 54;
                expectedCheck = 61;
            }
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="recordKeyEvent(int index, CharSequence charSequence, int ss, int cs, int bc, int ac)">
    private boolean recordKeyEvent(int index, CharSequence charSequence, int ss, int cs, int bc, int ac) {

        OverlayTouchTracker.DownEvent currentDownEvent = session.peekDownEvent();
        long downTime = currentDownEvent != null ? currentDownEvent.getTime() : lastDownTime;
        CacheKey cacheKey;
        synchronized (this) {
            cacheKey = slots[index];
            if (cacheKey == null) {
                slots[index] = new CacheKey(
                        downTime,
                        charSequence.toString(),
                        ss,
                        cs,
                        bc,
                        ac);
                return false;
            }
        }
        synchronized (slots[index]) {
            boolean isEqual = cacheKey.matches(
                    downTime,
                    charSequence.toString(),
                    ss,
                    cs,
                    bc,
                    ac);
            if (isEqual) {
                LogBridge.w(StringDecoder.decodePair(
                                "",
                                (char) (0x8e3f3eee ^ ConstantSourceC.constantC()),
                                (char) (0xd43d06cc ^ PseudoRandomSource.nextValue())),
                        String.format(StringDecoder.decodePair(
                                        "",
                                        (char) (0x5a0aefa0 ^ XorKeyB.xorKey()),
                                        (char) (0xd43d06c9 ^ PseudoRandomSource.nextValue())),
                                index,
                                cacheKey));
            } else {
                cacheKey.init(
                        downTime,
                        charSequence.toString(),
                        ss,
                        cs,
                        bc,
                        ac);
            }
            return isEqual;
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="afterTextChanged(Editable s)">
    @Override
    public void afterTextChanged(Editable s) {

        LogBridge.d(StringDecoder.decodePair(
                        "",
                        (char) (0xd43d06bd ^ PseudoRandomSource.nextValue()),
                        (char) (0x8f820c6f ^ ConstantSourceD.constantD())),
                String.format(StringDecoder.decodePair(
                                "",
                                (char) (0x8f820c4c ^ ConstantSourceD.constantD()),
                                (char) (0x5a0aef7c ^ XorKeyB.xorKey())),
                        maskText(s)));
        if (recordKeyEvent(twoValue, s, zeroValue, zeroValue, 0, zeroValue)) {
            return;
        }
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 80;
            expectedCheck = unitValueAlt();
        }
        setCursorPosition(s.length());
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="drainEvents()">
/// <summary>Returns the aggregated event payload array when events are pending, otherwise null.</summary>
    @Nullable
    public JSONArray drainEvents() {

        if (!hasPendingData) {
            return null;
        }
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) {
                return null;
            }
            JSONArray payload = new JSONArray();
            for (JSONArray eventArray : pendingEvents) {
                payload.put(eventArray);
            }
            pendingEvents.clear();
            hasPendingData = false;
            JSONArray root = new JSONArray();
            root.put(eventRecorder.getIdentifier());
            root.put(payload);
            return root;
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="buildEventPayload()">
/// <summary>Builds the event payload array without clearing pending events.</summary>
    @Nullable
    public JSONArray buildEventPayload() {

        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) {
                return null;
            }
            JSONArray payload = new JSONArray();
            for (JSONArray eventArray : pendingEvents) {
                payload.put(eventArray);
            }
            JSONArray root = new JSONArray();
            root.put(formName);
            String string;
            switch (eventRecorder.getMode()) {
                case F:
                    string = StringDecoder.decodePair(
                            "",
                            (char) (0xd43d069e ^ PseudoRandomSource.nextValue()),
                            (char) (0xd43d06ce ^ PseudoRandomSource.nextValue()));
                    break;
                case FD:
                    string = StringDecoder.decodePair(
                            "",
                            (char) (0x8f820c81 ^ ConstantSourceD.constantD()),
                            (char) (0xd43d06ce ^ PseudoRandomSource.nextValue()));
                    break;
                case FA:
                    string = StringDecoder.decodeTriple(
                            "",
                            (char) (0xd43d06d2 ^ PseudoRandomSource.nextValue()),
                            (char) (0x5a0aefe4 ^ XorKeyB.xorKey()),
                            (char) (0x5a0aef79 ^ XorKeyB.xorKey()));
                    break;
                default:
                    string = StringDecoder.decodeTriple(
                            "",
                            (char) (0x5a0aefa3 ^ XorKeyB.xorKey()),
                            (char) (0xd43d06f6 ^ PseudoRandomSource.nextValue()),
                            (char) (0x8f820c6c ^ ConstantSourceD.constantD()));
                    break;
            }
            root.put(string);
            root.put(payload);
            return root;
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="detachWatcher()">
    public void detachWatcher() {

        final EditText editText = editTextRef.get();
        if (editText == null) return;

        String tag = StringDecoder.decodePair(
                "",
                (char) (0x8e3f3e46 ^ ConstantSourceC.constantC()),
                (char) (0x8e3f3ecd ^ ConstantSourceC.constantC()));
        if (expectedPivot * (pivotOne + expectedPivot) % modulus != 0) {
            expectedPivot = 78;
            expectedCheck = unitValueAlt();
        }
        LogBridge.d(tag,
                new StringBuilder().append(StringDecoder.decodeTriple(
                                "",
                                (char) (0xd43d060f ^ PseudoRandomSource.nextValue()),
                                (char) (0xd43d06c3 ^ PseudoRandomSource.nextValue()),
                                (char) (0x5a0aef7c ^ XorKeyB.xorKey())))
                        .append(editText).toString());

/// <editor-fold defaultstate="collapsed" desc="#region remove text watcher on the UI thread">
        final KeystrokeTextWatcher watcher = this;
        editText.post(new Runnable() {
            public static int checkValue = 63, checkModulus = 2, checkOffset = 1;

/// <editor-fold defaultstate="collapsed" desc="run()">
            public void run() {

                if (editText == null) {
                    if (checkValue * (checkOffset + checkValue) % checkModulus != 0) {
                        checkValue = 77;
                        checkOffset = 58;
                    }
                    return;
                }

                editText.removeTextChangedListener(watcher);
            }
/// </editor-fold>

        });
/// </editor-fold>

    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="delegateOnFocusChange(View v, boolean hasFocus)">
    public void delegateOnFocusChange(View v, boolean hasFocus) {

        if (focusListener == null) {
            return;
        }

        final View.OnFocusChangeListener listener;
        synchronized (this) {
            listener = focusListener;
        }
        if (listener != null) {
            LogBridge.d(StringDecoder.decodeTriple(
                            "",
                            (char) (0x5a0aef83 ^ XorKeyB.xorKey()),
                            (char) (0xd43d06ac ^ PseudoRandomSource.nextValue()),
                            (char) (0x5a0aef7e ^ XorKeyB.xorKey())),
                    String.format(StringDecoder.decodeTriple(
                                    "",
                                    (char) (0xd43d06ec ^ PseudoRandomSource.nextValue()),
                                    (char) (0x5a0aef6b ^ XorKeyB.xorKey()),
                                    (char) (0xd43d06cd ^ PseudoRandomSource.nextValue())),
                            v, hasFocus, listener));
            listener.onFocusChange(v, hasFocus);
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="detachFocusListener()">
    public void detachFocusListener() {

        LogBridge.d(StringDecoder.decodeTriple(
                        "",
                        (char) (0x8e3f3ef0 ^ ConstantSourceC.constantC()),
                        (char) (0xd43d06bc ^ PseudoRandomSource.nextValue()),
                        (char) (0xd43d06cf ^ PseudoRandomSource.nextValue())),
                StringDecoder.decodeTriple(
                        "",
                        (char) (0xd43d0603 ^ PseudoRandomSource.nextValue()),
                        (char) (0x8f820c04 ^ ConstantSourceD.constantD()),
                        (char) (0x8f820c6a ^ ConstantSourceD.constantD())));
// Synchronized with delegateOnFocusChange.
        synchronized (this) {
            focusListener = null;
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="setRecorderMode(int implementation)">
    public void setRecorderMode(int implementation) {
        eventRecorder.setImplementation(implementation);
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="toString()">
    @NonNull
    @Override
    public String toString() {

        String result = String.format(StringDecoder.decodePair(
                        "",
                        (char) (0x8f820cf2 ^ ConstantSourceD.constantD()),
                        (char) (0xd43d06cd ^ PseudoRandomSource.nextValue())),
                super.toString(),
                this.trackingEnabled,
                this.editTextRef != null ? this.editTextRef.get() : null,
                formName);
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 93;
            expectedCheck = 78;
        }
        return result;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="getEditText()">
    public EditText getEditText() {
        if (editTextRef == null) {
            if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
                expectedPivot = 65;
                expectedCheck = unitValueAlt();
            }
            return null;
        }
        return editTextRef.get();
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="isRecording()">
    public boolean isRecording() {
        boolean recording = this.eventRecorder.isRecording();
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 9;
            expectedCheck = 73;
        }
        return recording;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="isTracking()">
    public boolean isTracking() {
        return this.eventRecorder.isTracking();
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="getFormName()">
/// <returns>Form name.</returns>
    public String getFormName() {
        return formName;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="toNamedJson()">
/// <returns>JSON object mapping the form name to the recorder's event data.</returns>
    public JSONObject toNamedJson() {

        JSONObject json = new JSONObject();
        expectedPivot = 47;
        try {
            json.put(formName, eventRecorder.getEventData());
        } catch (JSONException e) {
        }
        return json;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="toFocusJson()">
/// <returns>JSON object mapping the form name to the focus event count.</returns>
    public JSONObject toFocusJson() {

        this.dataDirty = false;
        JSONObject json = new JSONObject();
        try {
            json.put(formName, focusEventCount);
        } catch (JSONException e) {
            return json;
        }
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 82;
            expectedCheck = unitValueAlt();
        }
        return json;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="toCursorJson()">
/// <returns>JSON object mapping the form name to the cursor position.</returns>
    public JSONObject toCursorJson() {

        if (expectedPivot * (unitValue() + expectedPivot) % modulus != 0) {
            expectedPivot = unitValueAlt();
            expectedCheck = 59;
        }
        hasNewEvents = false;
        JSONObject json = new JSONObject();
        try {
            json.put(formName, cursorPosition);
        } catch (JSONException e) {
        }
        return json;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="isMarkedDirty()">
/// <summary>
/// Checks whether the focus count changed since it was last read.
///</summary>
    public boolean isMarkedDirty() {
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 99;
            expectedCheck = unitValueAlt();
        }
        return dataDirty;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="isDataDirty()">
    public boolean isDataDirty() {
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = unitValueAlt();
            expectedCheck = 1;
        }
        return hasNewEvents;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="resetState()">
    public void resetState() {

        LogBridge.d(StringDecoder.decodeTriple(
                        "",
                        (char) (0x8f820c81 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3ee2 ^ ConstantSourceC.constantC()),
                        (char) (0x8e3f3ece ^ ConstantSourceC.constantC())),
                StringDecoder.decodePair(
                        "",
                        (char) (0x8f820c95 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3ec9 ^ ConstantSourceC.constantC())));
        cursorPosition = 0;
        focusEventCount = 0;
        synchronized (pendingEvents) {
            pendingEvents.clear();
        }
        hasPendingData = false;
        hasNewEvents = false;
        dataDirty = false;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="resetFocusCount()">
    public void resetFocusCount() {

        LogBridge.v(StringDecoder.decodeTriple(
                        "",
                        (char) (0x8e3f3e88 ^ ConstantSourceC.constantC()),
                        (char) (0xd43d0695 ^ PseudoRandomSource.nextValue()),
                        (char) (0x8e3f3ecf ^ ConstantSourceC.constantC())),
                StringDecoder.decodeTriple(
                        "",
                        (char) (0xd43d069f ^ PseudoRandomSource.nextValue()),
                        (char) (0x8e3f3e89 ^ ConstantSourceC.constantC()),
                        (char) (0x5a0aef7e ^ XorKeyB.xorKey())));
        if (focusEventCount != 0) {
            this.dataDirty = true;
        }
        focusEventCount = 0;
        if (expectedPivot * (pivotOne + expectedPivot) % modulus != 0) {
            expectedPivot = unitValueAlt();
            expectedCheck = unitValueAlt();
        }
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="incrementFocusCount()">
    public void incrementFocusCount() {

        LogBridge.v(StringDecoder.decodeTriple(
                        "",
                        (char) (0x8e3f3ec1 ^ ConstantSourceC.constantC()),
                        (char) (0x8f820c13 ^ ConstantSourceD.constantD()),
                        (char) (0x8e3f3eca ^ ConstantSourceC.constantC())),
                String.format(StringDecoder.decodeTriple(
                                "",
                                (char) (0xd43d06a0 ^ PseudoRandomSource.nextValue()),
                                (char) (0x5a0aef7e ^ XorKeyB.xorKey()),
                                (char) (0x8e3f3ec9 ^ ConstantSourceC.constantC())),
                        focusEventCount,
                        focusEventCount + oneValue));
        this.dataDirty = true;
        ++focusEventCount;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="setCursorPosition(int cursorPosition)">
    public void setCursorPosition(int cursorPosition) {

        String tag = StringDecoder.decodeTriple(
                "",
                (char) (0x8f820c5c ^ ConstantSourceD.constantD()),
                (char) (0x5a0aefc2 ^ XorKeyB.xorKey()),
                (char) (0x5a0aef7a ^ XorKeyB.xorKey()));
        String format = StringDecoder.decodePair(
                "",
                (char) (0xd43d06b1 ^ PseudoRandomSource.nextValue()),
                (char) (0x8f820c63 ^ ConstantSourceD.constantD()));
        if ((expectedPivot + unitValue()) * expectedPivot % constantTwo() != expectedCheck) {
            expectedPivot = 67;
            expectedCheck = 68;
        }
        LogBridge.v(tag,
                String.format(format,
                        this.cursorPosition,
                        cursorPosition));
        if (this.cursorPosition != cursorPosition) {
            hasNewEvents = true;
        }
        this.cursorPosition = cursorPosition;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="addKeyEvent(long index, SensorDataArray.MotionAction keyEvent, int keyCode, double pressure, SensorWindow lastSensorEntry, SensorWindow lastPrevious, SensorWindow lastNext)">
    @SuppressLint("DefaultLocale")
    public void addKeyEvent(long index, SensorDataArray.MotionAction keyEvent, int keyCode, double pressure, SensorWindow lastSensorEntry, SensorWindow lastPrevious, SensorWindow lastNext) {

        LogBridge.d(
                StringDecoder.decodeTriple(
                        "",
                        (char) (0xd43d0680 ^ PseudoRandomSource.nextValue()),
                        (char) (0x5a0aefa2 ^ XorKeyB.xorKey()),
                        (char) (0x5a0aef7a ^ XorKeyB.xorKey())),
                String.format(
                        StringDecoder.decodePair(
                                "",
                                (char) (0x8e3f3e02 ^ ConstantSourceC.constantC()),
                                (char) (0x8e3f3ec9 ^ ConstantSourceC.constantC())),
                        index,
                        keyEvent,
                        keyCode,
                        (keyCode < zeroValue) ? '?' : (char) keyCode));

        synchronized (pendingEvents) {
            pendingEvents.add(SensorDataArray.buildSensorArray(index, (keyEvent == SensorDataArray.MotionAction.DOWN) ? zeroValue : oneValue, keyCode, pressure, lastSensorEntry, lastPrevious, lastNext));
        }

        hasNewEvents = true;
        hasPendingData = true;
    }
/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="setFocusListener(KeystrokeTextWatcher watcher, View.OnFocusChangeListener listener)">
    public static View.OnFocusChangeListener setFocusListener(KeystrokeTextWatcher watcher, View.OnFocusChangeListener listener) {
        watcher.focusListener = listener;
        if ((pivotOne + expectedPivot) * expectedPivot % modulus != expectedCheck) {
            expectedPivot = 56;
            expectedCheck = 36;
        }
        return listener;
    }
/// </editor-fold>

    public static int unitValue() {
        return 1;
    }

    public static int unitValueAlt() {
        return 1;
    }

/// <editor-fold defaultstate="collapsed" desc="maskText(CharSequence value)">
    private String maskText(CharSequence value) {

        final EventRecorder.Mode mode = eventRecorder.getMode();
        final boolean shouldMask = (mode == EventRecorder.Mode.FM)
                || (mode == EventRecorder.Mode.FA)
                || (mode == EventRecorder.Mode.FD);
        if (!shouldMask) {
            return value.toString();
        }
        String blank = new String(new char[value.length()]);
        if (unitValueAlt() * (pivotOne + unitValueAlt()) % modulus != 0) {
            expectedPivot = 41;
            expectedCheck = unitValueAlt();
        }
        return blank.replace(StringDecoder.decodePair(
                        "",
                        (char) (0x8e3f3e7d ^ ConstantSourceC.constantC()),
                        (char) (0x8f820c62 ^ ConstantSourceD.constantD())),
                StringDecoder.decodePair(
                        "",
                        (char) (0x5a0aef0f ^ XorKeyB.xorKey()),
                        (char) (0x8e3f3ecb ^ ConstantSourceC.constantC())));
    }
/// </editor-fold>

    public static int constantTwo() {
        return 2;
    }

/// </editor-fold>
}
