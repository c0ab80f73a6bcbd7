package com.selvivel.perl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvivel.TestEnv;
import com.selvivel.regex.IRegex;
import com.selvivel.regex.PerlRegexStrategy;
import com.selvivel.regex.RegexFacade;

import org.junit.Test;

/**
 * Outside the regex package on purpose: PerlRegexStrategy finds its scripts from where its
 * package resolves first, and a test class in that package would put target/test-classes first.
 */
public class PerlRegexStrategyTest {

    @Test
    public void findsMatchesAndReplacesThroughPerl() throws Exception {
        TestEnv.init();
        IRegex regex = RegexFacade.getRegexStrategy();
        assertTrue(regex instanceof PerlRegexStrategy);
        assertTrue(regex.find("abc123", "\\d+"));
        assertFalse(regex.find("abc", "\\d"));
        assertTrue(regex.matches("abc", "a.c"));
        // matches needs the whole input to match, while find accepts any substring.
        assertFalse(regex.matches("abcd", "a.c"));
        // replace rewrites every match and resolves $1. replaceFirst below rewrites only the first
        // match.
        assertEquals("a<1>b<22>", regex.replace("a1b22", "(\\d+)", "<$1>"));
        assertEquals("a<1>b22", regex.replaceFirst("a1b22", "(\\d+)", "<$1>"));
        // An @ in the replacement must come out literally, though in a Perl string it would start
        // an array name.
        assertEquals("mail me@host now", regex.replace("mail X now", "X", "me@host"));
    }
}
