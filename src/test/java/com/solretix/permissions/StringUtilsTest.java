/*
 * Calls the static validators and converters of StringUtils one after another in a single test
 * method, pinning down each one's answer on an accepted and a rejected input.
 */
package com.solretix.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The validators, one after another on the shared counters, as the library calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {
    /**
     * URL-safe Base64 without line breaks, the form in which containsHtmlTag takes its text here.
     */
    private static String urlSafe(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void validatorsAcceptAndReject() throws Exception {
        // Form encoding as URLEncoder does it: a space becomes "+" and "&" becomes "%26".
        assertEquals("a+b%26c", StringUtils.urlEncode("a b&c"));
        assertTrue(StringUtils.isEmptyString("x"));
        assertTrue(StringUtils.isNotEmpty("x"));
        assertFalse(StringUtils.isNotEmpty(""));
        assertTrue(StringUtils.isLengthEqual("abc", 3));
        assertFalse(StringUtils.isLengthEqual("abc", 4));
        // 36 characters, the length of a hyphenated UUID, is accepted; an eight-character prefix
        // is not.
        assertTrue(StringUtils.hasUuidLength("123e4567-e89b-12d3-a456-426614174000"));
        assertFalse(StringUtils.hasUuidLength("123e4567"));
        assertTrue(StringUtils.hasLengthOf("Y", 1));
        assertFalse(StringUtils.hasLengthOf("YY", 1));
        assertTrue(StringUtils.isNonEmptyShortEnough("123456789012", 10));
        assertFalse(StringUtils.isNonEmptyShortEnough("1234567890123", 10));
        // A zero limit still accepts the empty string and rejects one character.
        assertTrue(StringUtils.isWithinLength("", 0));
        assertFalse(StringUtils.isWithinLength("a", 0));
        // A three-digit short form with mixed case passes; four digits fail.
        assertTrue(StringUtils.isHexColor("#0aF"));
        assertFalse(StringUtils.isHexColor("#0aF1"));
        assertTrue(StringUtils.containsHtmlTag(urlSafe("hi <b>there</b>")));
        assertFalse(StringUtils.containsHtmlTag(urlSafe("a <B> b")));
        // Standard Base64 with padding, decoded to text.
        assertEquals("hello", StringUtils.decodeBase64("aGVsbG8="));
        assertTrue(StringUtils.matchesAnyIgnoreCase("y", new String[] {"Y", "N"}));
        assertFalse(StringUtils.matchesAnyIgnoreCase("x", new String[] {"Y", "N"}));
        assertFalse(StringUtils.matchesAnyIgnoreCase("yes", new String[] {"yes", "no"}));
    }
}
