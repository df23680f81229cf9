/*
 * Tests VersionMatcher.matches, which takes a range text and a version and tells whether the
 * version falls inside, along with how versions from VersionResolver order and compare equal.
 * Ranges come as bracket intervals, open-ended intervals, comma-separated unions of intervals, a
 * single plain version, or two versions joined by a hyphen.
 */
package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.librarian.api.exceptions.InvalidRangeFormatException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class VersionMatcherTest {

    private final VersionMatcher matcher = new VersionMatcher();

    @Test
    void intervalBoundsAreInclusiveOrExclusive() {
        // [ and ] include a bound while ( and ) exclude it; 2.0.0 counts as 2.0, so it meets the
        // closed upper bound.
        assertTrue(matcher.matches("[1.0,2.0)", "1.0"));
        assertFalse(matcher.matches("[1.0,2.0)", "2.0"));
        assertFalse(matcher.matches("(1.0,2.0]", "1.0"));
        assertTrue(matcher.matches("(1.0,2.0]", "2.0.0"));
        // [1.5] admits exactly one version.
        assertTrue(matcher.matches("[1.5]", "1.5"));
        assertFalse(matcher.matches("[1.5]", "1.5.1"));
    }

    @Test
    void openEndsAndUnions() {
        assertTrue(matcher.matches("(,1.5]", "0.1"));
        assertFalse(matcher.matches("(,1.5]", "1.6"));
        assertTrue(matcher.matches("[2.0,)", "10.0"));
        // 1.7 falls in the second interval, while 1.3 lies in the gap between the two.
        assertTrue(matcher.matches("[1.0,1.2),[1.5,)", "1.7"));
        assertFalse(matcher.matches("[1.0,1.2),[1.5,)", "1.3"));
    }

    @Test
    void plainVersionAndHyphenRange() {
        // A plain version matches only an equal version, where 1.0.0 equals 1.0.
        assertTrue(matcher.matches("1.0.0", "1.0"));
        assertFalse(matcher.matches("1.0.0", "1.0.1"));
        // Two versions joined by a hyphen form a range: 1.1.0 lies inside and 1.2 above it.
        assertTrue(matcher.matches("1.0.0-1.1.1", "1.1.0"));
        assertFalse(matcher.matches("1.0.0-1.1.1", "1.2"));
        // a qualifier is part of the version, not a range
        assertTrue(matcher.matches("1.0.0-beta1", "1.0.0-beta1"));
        // A null range matches no version.
        assertFalse(matcher.matches(null, "1.0"));
    }

    @Test
    void malformedIntervalsAreRejected() {
        // A missing closing bracket and an interval with three bounds are both rejected.
        assertThrows(InvalidRangeFormatException.class, () -> matcher.matches("[1.0,2.0", "1.5"));
        assertThrows(InvalidRangeFormatException.class, () -> matcher.matches("[1.0,1.5,2.0]", "1.5"));
    }

    @Test
    void versionsOrderPartByPart() {
        VersionResolver resolver = VersionResolver.getInstance();
        // Qualified versions sort before the plain release and beta before rc, and parts compare
        // as numbers, so 1.10 follows 1.2.
        List<String> sorted = Arrays.asList("1.10", "1.0.0-beta1", "1.2", "1.0.0", "1.0.0-rc1", "1.0.1")
                .stream().map(resolver::resolve).sorted().map(Version::getVersionString)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("1.0.0-beta1", "1.0.0-rc1", "1.0.0", "1.0.1", "1.2", "1.10"), sorted);
        // Trailing zero parts do not change equality.
        assertEquals(resolver.resolve("1.0"), resolver.resolve("1.0.0"));
    }
}
