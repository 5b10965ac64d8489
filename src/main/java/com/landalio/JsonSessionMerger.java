/*
 * Merges several JSON fragments of recorded sessions into one summary. Each fragment is a JSON
 * array of named entries. buildSummary parses the fragments in list order and reads each one's
 * session id from a required entry. It folds every entry into a map keyed by entry name: the first
 * fragment carrying a name supplies the base entry, and later fragments are merged into it
 * according to their kind. Keys are rewritten through buildKey so that values from different
 * sessions stay apart. assembleSession then lays the map's entries out in a fixed order as one
 * array.
 */
package com.landalio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSessionMerger {

    // format taking the session id and a key
    public static String keyFormat = StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06F4), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C8));
    // format taking the session id, a key and the occurrence number
    public static String numberedKeyFormat = StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820CBE),
            (char) (ConstantSourceD.nextValue() ^ 0x8F820C6C));

    /**
     * All members are static, and the private constructor stops instances from being created.
     */
    private JsonSessionMerger() {}

    /**
     * Builds the key a name is stored under once merged. The name is cut at the first occurrence
     * of a marker string. Then widgetId and the shortened name, plus num when prependNum is set,
     * are formatted with numberedKeyFormat or keyFormat. A name without the marker is used whole,
     * and a null name throws NullPointerException at indexOf.
     */
    private static String buildKey(String name, String widgetId, int num, boolean prependNum) {
        // Cut the name off at the marker, if present.
        int pos = name.indexOf(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E21), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECC)));
        if (pos != -1) {
            name = name.substring(0, pos);
        }

        String key;
        // With prependNum, the occurrence count keeps keys from repeated fragments of one session
        // distinct. Without it, every fragment of a session builds the same key, which is what
        // lets callers find an earlier entry and merge into it.
        if (prependNum) {
            key = String.format(numberedKeyFormat, widgetId, name, num);
        } else {
            key = String.format(keyFormat, widgetId, name);
        }
        return key;
    }

    /**
     * Rewrites in place the string at position 2 of each element of dists whose first item is one
     * of two type names, turning it into keyFormat(widgetId, value). Every element must be an
     * array, and a matching element without a string at position 2 throws. A second call on the
     * same array prefixes those keys again.
     */
    private static void prefixValues(JSONArray dists, String widgetId) throws JSONException {
        for (int i = 0; i < dists.length(); i++) {
            JSONArray dist = dists.getJSONArray(i);
            // optString avoids an exception when position 0 is absent.
            String type = dist.optString(0);
            if (type.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFA7), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EC9)))
                    || type.equals(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06B8), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CE)))) {
                String key = dist.getString(2);
                String prefixedKey = String.format(keyFormat, widgetId, key);
                dist.put(2, prefixedKey);
            }
        }
    }

    public static JSONArray loadResource(List<String> splitSessions, String sessionId, boolean prepend) throws Exception {
        JSONArray session = null;
        return session;
    }

    // Collects the summary entries into one array, in a fixed order.
    private static JSONArray assembleSession(Map<String, JSONArray> summary, String sessionId) throws JSONException {
        // taggedId, the session id plus a fixed suffix, is written into two of the entries below.
        String taggedId = sessionId + StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D0617), (char) (XorKeyB.nextValue() ^ 0x5A0AEFE4),
                (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CD));
        JSONArray session = new JSONArray();
        // This first entry is put without a presence check. Each later kind is added only when the
        // summary holds it, so absent kinds leave no gap in the output.
        session.put(summary.get(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF13), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E54),
                (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C9))));

        JSONArray entry = summary.get(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E6C), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CC)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EE3), (char) (ConstantSourceD.nextValue() ^ 0x8F820C89),
                (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C9)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820CA4), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6D)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFDA), (char) (XorKeyB.nextValue() ^ 0x5A0AEFAE),
                (char) (XorKeyB.nextValue() ^ 0x5A0AEF78)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E5B), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E67),
                (char) (ConstantSourceD.nextValue() ^ 0x8F820C6A)));
        if (entry != null) {
            session.put(entry);
            // Position 2 of this entry is overwritten with taggedId.
            entry.put(2, taggedId);
        }
        entry = summary.get(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E49), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6D)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFB3), (char) (ConstantSourceD.nextValue() ^ 0x8F820C75),
                (char) (XorKeyB.nextValue() ^ 0x5A0AEF78)));
        if (entry != null) {
            session.put(entry);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D063C), (char) (PseudoRandomSource.nextValue() ^ 0xD43D060B),
                (char) (XorKeyB.nextValue() ^ 0x5A0AEF79)));
        if (entry != null) {
            session.put(entry);
            // The object at position 1 of this entry gets one field set to taggedId. getJSONObject
            // throws if position 1 is not an object.
            entry.getJSONObject(1).put(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06B1), (char) (XorKeyB.nextValue() ^ 0x5A0AEF5E),
                    (char) (XorKeyB.nextValue() ^ 0x5A0AEF7B)), taggedId);
        }
        entry = summary.get(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E9E), (char) (XorKeyB.nextValue() ^ 0x5A0AEFC1),
                (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECB)));
        if (entry != null) {
            // The last three kinds are spliced in element by element rather than added as one
            // nested array.
            appendAll(session, entry);
        }
        entry = summary.get(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EFC), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C8)));
        if (entry != null) {
            appendAll(session, entry);
        }
        entry = summary.get(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06A7), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECE)));
        if (entry != null) {
            appendAll(session, entry);
        }
        return session;
    }

    /**
     * Adds one entry array to a list of such arrays. Without prependNumbers, the list is searched
     * for an element whose position 1 equals sessionId. The first match absorbs the items of
     * fromSession's position-2 array, and the method returns. Otherwise fromSession is appended
     * whole. Example: list [[n, "k1", [a]]] plus incoming [n, x, [b]] under key "k1" becomes [[n,
     * "k1", [a, b]]].
     */
    private static void mergeArrays(JSONArray toSession, JSONArray fromSession, String sessionId, boolean prependNumbers) throws JSONException {
        if (!prependNumbers) {
            for (int i = 0; i < toSession.length(); i++) {
                JSONArray existingToSession = toSession.getJSONArray(i);
                String sessionId2 = existingToSession.getString(1);

                if (sessionId.equals(sessionId2)) {
                    appendAll(existingToSession.getJSONArray(2), fromSession.getJSONArray(2));
                    return;
                }
            }
        }
        // Stamping the key into position 1 is what lets a later fragment with the same key find
        // this element and join it.
        fromSession.put(1, sessionId);
        toSession.put(fromSession);
    }

    /**
     * Scans the container and returns the first element whose position 0 equals entryId. It
     * returns null when nothing matches or the container is empty. Every element scanned must be
     * an array with a string at position 0, else JSONException.
     */
    private static JSONArray findEntry(JSONArray container, String entryId) throws JSONException {
        for (int i = 0; i < container.length(); i++) {
            JSONArray entry = container.getJSONArray(i);
            String id = entry.getString(0);
            if (entryId.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any element's first item is one of three marker names, and false for
     * an empty container. Its result decides both isEmptyEntry and whether the occurrence counter
     * advances.
     */
    private static boolean containsMarker(JSONArray containerJson) throws JSONException {
        for (int i = 0; i < containerJson.length(); i++) {
            JSONArray entry = containerJson.getJSONArray(i);
            String first = entry.getString(0);
            if (first.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C31), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6F),
                    (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CA)))) {
                return true;
            }
            if (first.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF9E), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CC)))) {
                return true;
            }
            if (first.equals(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D064C), (char) (XorKeyB.nextValue() ^ 0x5A0AEF7A)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a counter per session that advances only for fragments carrying a marker, and returns
     * its new value. Example for session s: a marked fragment returns 1, an unmarked one then
     * returns 1 again, and a second marked one returns 2. An unmarked first fragment returns 0.
     */
    private static int countOccurrence(Map<String, Integer> sessionCounter, String sessionId, boolean marker) {
        if (!sessionCounter.containsKey(sessionId)) {
            sessionCounter.put(sessionId, 0);
        }

        int count = sessionCounter.get(sessionId);
        int occurrencesOfSessionId = marker ? count + 1 : count;

        sessionCounter.put(sessionId, occurrencesOfSessionId);
        return occurrencesOfSessionId;
    }

    /**
     * Appends src's elements to the end of dst in their order. An empty src changes nothing.
     */
    private static void appendAll(JSONArray dst, JSONArray src) throws JSONException {
        for (int i = 0; i < src.length(); i++) {
            dst.put(src.get(i));
        }
    }

    /**
     * Returns false the first time a session id is seen and records it, then true on every later
     * call. Only the presence of the key matters, not the stored value.
     */
    private static boolean checkAndMarkSeen(Map<String, Boolean> visited, String sessionId) {
        if (!visited.containsKey(sessionId)) {
            visited.put(sessionId, true);
            return false;
        }
        return true;
    }

    /**
     * Returns the first object in obj that has substring as a key, or null when none has it. Every
     * element must be a JSONObject, else getJSONObject throws.
     */
    private static JSONObject findObjectWithKey(JSONArray obj, String substring) throws JSONException {
        for (int i = 0; i < obj.length(); i++) {
            JSONObject distObj = obj.getJSONObject(i);
            Object d = distObj.opt(substring);
            if (d != null) {
                return distObj;
            }
        }
        return null;
    }

    /**
     * Folds the objects of fromContainer into toContainer, key by key, with each key rebuilt by
     * buildKey. A key that is new is stored as a fresh one-key object at index j of toContainer,
     * replacing the object at that index. A key already present either has the incoming value
     * added to it or is overwritten, depending on addOccurrence.
     */
    private static void mergeObjects(JSONArray toContainer, JSONArray fromContainer, String sessionId, int occurrences, boolean addOccurrence, boolean prependOccurrence) throws JSONException {
        for (int j = 0; j < fromContainer.length(); j++) {
            JSONObject objectFromReplay = fromContainer.getJSONObject(j);

            Iterator<String> keys = objectFromReplay.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object objVal = objectFromReplay.get(k);

                String key = buildKey(k, sessionId, occurrences, prependOccurrence);

                JSONObject replayObject = null;
                // With occurrence numbers in the keys, keys from different fragments never
                // coincide, so the lookup is skipped and every key is treated as new.
                if (!prependOccurrence) {
                    // Check the "toContainer" for an object that includes a key
                    replayObject = findObjectWithKey(toContainer, key);
                }

                if (replayObject == null) {
                    replayObject = new JSONObject();
                    replayObject.put(key, objVal);
                    toContainer.put(j, replayObject);
                } else {
                    // Summing needs integers: getInt throws when the stored value is not numeric,
                    // and the cast throws ClassCastException unless objVal is an Integer. Example:
                    // stored 3 plus incoming 2 gives 5.
                    if (addOccurrence) {
                        int val = replayObject.getInt(key);
                        replayObject.put(key, val + (int) objVal);
                    } else {
                        replayObject.put(key, objVal);
                    }
                }
            }
        }
    }

    /**
     * Shifts the timing values of a later fragment by duration and moves them into the summary's
     * list. The fragment's keys are prefixed first, even when nothing is copied afterwards.
     * Copying happens only when the fragment has more than one element and duration is positive.
     * Elements not named by one of the four kinds below are dropped.
     */
    private static void addDurations(JSONArray toSession, JSONArray fromSession, String sessionId, long duration) throws JSONException {
        prefixValues(fromSession, sessionId);

        if (fromSession.length() > 1 && duration > 0) {
            for (int i = 0; i < fromSession.length(); i++) {
                JSONArray dist = fromSession.getJSONArray(i);
                String distName = dist.getString(0);
                if (StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E21), (char) (XorKeyB.nextValue() ^ 0x5A0AEF79)).equals(distName)
                        || StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E2C), (char) (XorKeyB.nextValue() ^ 0x5A0AEF7E)).equals(distName)
                        || StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E86), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CD)).equals(distName)) {
                    // Example: a position-1 value of 120 with a duration of 30 becomes 150 before
                    // the element is appended to toSession.
                    long newDuration = dist.getLong(1) + duration;
                    dist.put(1, newDuration);

                    toSession.put(dist);
                } else if (StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820CEC), (char) (ConstantSourceD.nextValue() ^ 0x8F820CA7),
                        (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EC8)).equals(distName)) {
                    long newDuration = dist.getLong(1) + duration;
                    dist.put(1, newDuration);

                    toSession.put(dist);
                }
            }
        }
    }

    /**
     * Appends the elements of four arrays read from `from` onto four arrays read from `to`, in the
     * order shown. getJSONArray throws if any array is missing, and appends already made stay in
     * place.
     */
    private static void mergeSessions(JSONObject to, JSONObject from) throws JSONException {
        appendAll(to.getJSONArray(StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C7D), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CA))),
                from.getJSONArray(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06AC), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6C))));
        appendAll(to.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF34), (char) (XorKeyB.nextValue() ^ 0x5A0AEF50),
                (char) (ConstantSourceD.nextValue() ^ 0x8F820C6E))),
                from.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF56), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E84),
                        (char) (XorKeyB.nextValue() ^ 0x5A0AEF78))));

        appendAll(to.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFEB), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E56),
                (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECC))),
                from.getJSONArray(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D061B), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CD))));

        appendAll(to.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D0699), (char) (PseudoRandomSource.nextValue() ^ 0xD43D0674),
                (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CE))),
                from.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF08), (char) (ConstantSourceD.nextValue() ^ 0x8F820C94),
                        (char) (XorKeyB.nextValue() ^ 0x5A0AEF7B))));
    }

    /**
     * Decides whether a fragment carries nothing to merge. Any marker makes it non-empty.
     * Otherwise it is empty unless a particular entry exists and one of four arrays in that
     * entry's position-1 object has elements. A missing entry counts as empty, while a found entry
     * must hold all four arrays, else JSONException.
     */
    private static boolean isEmptyEntry(JSONArray container) throws JSONException {
        if (!containsMarker(container)) {
            JSONArray entry = findEntry(container, StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF99), (char) (PseudoRandomSource.nextValue() ^ 0xD43D0635),
                    (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CA)));
            if (entry != null) {
                JSONObject entryObject = entry.getJSONObject(1);
                if (entryObject.getJSONArray(StringDecoder.decodeInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06DD), (char) (XorKeyB.nextValue() ^ 0x5A0AEF7F))).length() > 0) {
                    return false;
                }
                if (entryObject.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E3C), (char) (PseudoRandomSource.nextValue() ^ 0xD43D063A),
                        (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C9))).length() > 0) {
                    return false;
                }
                if (entryObject.getJSONArray(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF10), (char) (ConstantSourceD.nextValue() ^ 0x8F820C63))).length() > 0) {
                    return false;
                }
                if (entryObject.getJSONArray(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06E8), (char) (XorKeyB.nextValue() ^ 0x5A0AEF8A),
                        (char) (ConstantSourceD.nextValue() ^ 0x8F820C6C))).length() > 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Parses each fragment string and merges it into a map from entry name to summary entry. List
     * order matters, because the first fragment carrying a name supplies that name's base entry.
     * Throws when a fragment lacks the entry holding its session id, and when a later timing value
     * lies before the base one.
     */
    private static Map<String, JSONArray> buildSummary(List<String> splitSessions, boolean prependNumbers) throws Exception {
        Map<String, JSONArray> base = new HashMap<>();
        Map<String, Integer> sessions = new HashMap<>();
        Map<String, Boolean> visited = new HashMap<>();

        // -1 means no base time has been read yet.
        long firstDuration = -1;

        for (String current : splitSessions) {
            JSONArray container = new JSONArray(current);
            JSONArray sessionEntry = findEntry(container, StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFDC), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EC8)));
            if (sessionEntry == null) {
                throw new Exception(StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C5D), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6D)));
            }
            // The session id sits at position 2 of that entry. It keys the visited set and the
            // counter, and it goes into every rebuilt key.
            String sessionId = sessionEntry.getString(2);
            // A repeated session is skipped only when it carries nothing new.
            if (!checkAndMarkSeen(visited, sessionId) || !isEmptyEntry(container)) {
                // The occurrence count is computed once per fragment and used for all of its
                // entries.
                int occurrences = countOccurrence(sessions, sessionId, containsMarker(container));

                for (int j = 0; j < container.length(); j++) {
                    JSONArray dist = container.getJSONArray(j);
                    String name = dist.getString(0);

                    JSONArray summaryDist = base.get(name);
                    if (summaryDist == null) {
                        // The fragment's own array becomes the summary entry, and the branches
                        // below then edit it in place.
                        base.put(name, dist);
                        // The first entry of a kind gets its keys tied to this session.
                        if (name.equals(StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C23), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6E)))
                                || name.equals(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E40), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECC)))
                                || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D0661), (char) (PseudoRandomSource.nextValue() ^ 0xD43D0674),
                                (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECE)))) {
                            // The objects at position 1 get their keys tied to this session and
                            // occurrence.
                            rekeyObjects(dist.getJSONArray(1), sessionId, occurrences, prependNumbers);
                        } else if (name.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEF1E), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CA)))) {
                            if (firstDuration != -1) {
                                throw new Exception(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E37), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CE)));
                            }
                            // Base value the later sessions' durations are measured from.
                            firstDuration = dist.getJSONArray(3).getJSONArray(0).getLong(2);

                            // Keys in the base entry's list at position 3 are tied to the first
                            // session. Later fragments get the same treatment inside addDurations.
                            prefixValues(dist.getJSONArray(3), sessionId);
                        } else if (name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E34), (char) (ConstantSourceD.nextValue() ^ 0x8F820C5B),
                                (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EC8)))
                                || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ED5), (char) (PseudoRandomSource.nextValue() ^ 0xD43D0651),
                                (char) (XorKeyB.nextValue() ^ 0x5A0AEF7E)))
                                || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E5C), (char) (ConstantSourceD.nextValue() ^ 0x8F820C32),
                                (char) (ConstantSourceD.nextValue() ^ 0x8F820C68)))) {
                            // The name at position 1 is rebuilt with the session key. The entry is
                            // then wrapped in a new one-element array that replaces the bare entry
                            // stored above, so the summary value for these kinds is a list of
                            // entries.
                            String dsn = dist.getString(1);
                            dist.put(1, buildKey(dsn, sessionId, occurrences, prependNumbers));

                            JSONArray arr = new JSONArray().put(dist);
                            base.put(name, arr);
                        }
                    } else {
                        if (name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C0F), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E9D),
                                (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CC)))
                                || name.equals(StringDecoder.decodeInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E77), (char) (XorKeyB.nextValue() ^ 0x5A0AEF7B)))
                                || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820C45), (char) (ConstantSourceD.nextValue() ^ 0x8F820C26),
                                (char) (XorKeyB.nextValue() ^ 0x5A0AEF78)))
                                || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E0F), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3E4B),
                                (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECA)))) {
                            // the first session's entry is kept as it is
                        } else {
                            if (name.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFE8), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECA)))
                                    || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFCE), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6F),
                                    (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CE)))
                                    || name.equals(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06B3), (char) (ConstantSourceD.nextValue() ^ 0x8F820C30),
                                    (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECB)))) {
                                // Only one of these three kinds sums its values; the other two
                                // keep the latest value for each key.
                                boolean addOccurrence = name.equals(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D068B), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3EE3),
                                        (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECF)));
                                mergeObjects(summaryDist.getJSONArray(1), dist.getJSONArray(1), sessionId, occurrences, addOccurrence, prependNumbers);
                            } else if (name.equals(StringDecoder.decodeSecondaryInterned("", (char) (PseudoRandomSource.nextValue() ^ 0xD43D06B0), (char) (XorKeyB.nextValue() ^ 0x5A0AEF52),
                                    (char) (ConstantSourceD.nextValue() ^ 0x8F820C6E)))) {
                                // Incorporate the duration of the session into the totals.
                                JSONArray overviewDetailsDist = dist.getJSONArray(3);
                                JSONArray tparams = overviewDetailsDist.getJSONArray(0);

                                // Example: a base value of 1000 and this fragment's value of 1600
                                // give a duration of 600, which addDurations adds to the copied
                                // entries. A value below the base throws.
                                long duration = tparams.getLong(2) - firstDuration;
                                if (duration < 0) {
                                    throw new Exception(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFFA), (char) (ConstantSourceD.nextValue() ^ 0x8F820C6F)));
                                }
                                JSONArray sdist = summaryDist.getJSONArray(3);
                                addDurations(sdist, overviewDetailsDist, sessionId, duration);
                            } else if (name.equals(StringDecoder.decodeInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820CEF), (char) (ConstantSourceC.nextValue() ^ 0x8E3F3ECB)))) {
                                // Merges the position-1 object of this fragment into the summary's
                                // object by appending its four arrays.
                                mergeSessions(summaryDist.getJSONObject(1), dist.getJSONObject(1));
                            } else if (name.equals(StringDecoder.decodeSecondaryInterned("", (char) (ConstantSourceD.nextValue() ^ 0x8F820CC6), (char) (XorKeyB.nextValue() ^ 0x5A0AEFDF),
                                    (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CC)))
                                    || name.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFDC), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06CA)))
                                    || name.equals(StringDecoder.decodeInterned("", (char) (XorKeyB.nextValue() ^ 0x5A0AEFB8), (char) (PseudoRandomSource.nextValue() ^ 0xD43D06C2)))) {
                                String dsn = dist.getString(1);
                                String suffix = buildKey(dsn, sessionId, occurrences, prependNumbers);
                                // The built key serves as the id, so without numbering all
                                // fragments of one session join the same list element.
                                mergeArrays(summaryDist, dist, suffix, prependNumbers);
                            }
                        }
                    }
                }
            }
        }

        return base;
    }

    /**
     * Replaces each object in allJobs with a new object whose keys are rebuilt by buildKey,
     * keeping the values. If two keys build to the same result, the one put last wins. Every
     * element must be a JSONObject.
     */
    private static void rekeyObjects(JSONArray allJobs, String sessionId, int occurrences, boolean prependNumbers) throws JSONException {
        for (int i = 0; i < allJobs.length(); ++i) {
            JSONObject oldObj = allJobs.getJSONObject(i);
            JSONObject newObj = new JSONObject();

            Iterator<String> it = oldObj.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = oldObj.get(k);
                newObj.put(buildKey(k, sessionId, occurrences, prependNumbers), v);
            }
            allJobs.put(i, newObj);
        }
    }
}
