/*
 * Robolectric tests of small shared rules: the AppUtils input checks, the token AppConfig reads
 * from the "login" SpHelper store, and the base URL ApiConfig picks from the "http" store's "type"
 * value. Each case writes to a store and reads back through the method under test.
 */
package com.bb.lib;

import com.bb.lib.util.AppUtils;
import com.bb.lib.util.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the input checks, the session token and the backend address. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void validatorsAcceptWellFormedInputOnly() {
        // An 11-digit number starting 13 is accepted; one starting 12, or with only 10 digits, is
        // rejected.
        assertTrue(AppUtils.isPhoneNumber("13800138000"));
        assertFalse(AppUtils.isPhoneNumber("12800138000"));
        assertFalse(AppUtils.isPhoneNumber("1380013800"));

        // Letters and digits must both be present, and a space fails.
        assertTrue(AppUtils.isLetterDigit("abc123"));
        assertFalse(AppUtils.isLetterDigit("abcdef"));
        assertFalse(AppUtils.isLetterDigit("123456"));
        assertFalse(AppUtils.isLetterDigit("abc 123"));

        // Two Chinese characters pass; one character, or Latin letters with a space, fail.
        assertTrue(AppUtils.isValidName("张三"));
        assertFalse(AppUtils.isValidName("张"));
        assertFalse(AppUtils.isValidName("Zhang San"));

        // The X check character is accepted. The same number with a different last digit fails,
        // and so does a birth date with month 13.
        assertTrue(AppUtils.isValidIdCard("11010519491231002X"));
        assertFalse(AppUtils.isValidIdCard("110105194912310021"));
        assertFalse(AppUtils.isValidIdCard("110105194913310024"));

        assertTrue(AppUtils.isValidEmail("user@example.com"));
        assertFalse(AppUtils.isValidEmail("user@example"));
    }

    @Test
    public void tokenIsReadFromTheLoginPrefs() {
        // With no token stored, the result is "", not null, both before a put and after clear.
        assertEquals("", AppConfig.getToken());
        SpHelper.getInstance("login").put("token", "t-42");
        assertEquals("t-42", AppConfig.getToken());
        SpHelper.getInstance("login").clear();
        assertEquals("", AppConfig.getToken());
    }

    @Test
    public void baseUrlFollowsTheEnvironmentType() {
        // With no type stored, the default host is used. Types 0 and 1 pick other hosts, and an
        // unknown type such as 7 falls back to the default.
        assertEquals("http://127.0.0.1:18080", ApiConfig.getBaseUrl());
        SpHelper.getInstance("http").put("type", 0);
        assertEquals("http://127.0.0.2:18080", ApiConfig.getBaseUrl());
        SpHelper.getInstance("http").put("type", 1);
        assertEquals("http://localhost:18080", ApiConfig.getBaseUrl());
        SpHelper.getInstance("http").put("type", 7);
        assertEquals("http://127.0.0.1:18080", ApiConfig.getBaseUrl());
    }
}
