package com.obbevia.util.fingerprints;

import com.obbevia.librarian.api.exceptions.InvalidRangeFormatException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Tells whether a version lies in a version range. A range is one of:
 * <ul>
 *   <li>a single version, {@code "1.0.0"}, matching that version only;</li>
 *   <li>two versions joined by a hyphen, {@code "1.0.0-1.1.1"}, matching both ends and what lies
 *   between (a hyphen counts as the join only when the text after it starts with a digit and holds
 *   a dot, so {@code "1.0.0-beta1"} stays one version);</li>
 *   <li>intervals, {@code "[1.0,2.0)"}: {@code [ ]} include the bound, {@code ( )} exclude it, an
 *   empty bound is open ({@code "(,1.5]"}, {@code "[2.0,)"}), {@code "[1.0]"} is one version; several
 *   intervals separated by commas match a version in any of them.</li>
 * </ul>
 * Versions compare as {@link VersionResolver} reads them.
 */
public class VersionMatcher {

    private static final VersionResolver RESOLVER = VersionResolver.getInstance();

    /**
     * A null or blank range or version matches nothing.
     *
     * @throws InvalidRangeFormatException when an interval is not closed or has more than two bounds
     */
    public boolean matches(@Nullable String range, @Nullable String version) {
        if (range == null || range.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            return false;
        }
        final Version v = RESOLVER.resolve(version);
        final String r = range.trim();

        if (r.startsWith("[") || r.startsWith("(")) {
            for (String interval : splitIntervals(r)) {
                if (inInterval(interval, v)) {
                    return true;
                }
            }
            return false;
        }

        final int hyphen = rangeHyphen(r);
        if (hyphen > 0) {
            return RESOLVER.resolve(r.substring(0, hyphen)).compareTo(v) <= 0
                    && v.compareTo(RESOLVER.resolve(r.substring(hyphen + 1))) <= 0;
        }
        return RESOLVER.resolve(r).compareTo(v) == 0;
    }

    /**
     * The index of the hyphen joining two versions, or -1.
     */
    private static int rangeHyphen(String range) {
        for (int i = range.indexOf('-'); i > 0; i = range.indexOf('-', i + 1)) {
            final String rest = range.substring(i + 1);
            if (!rest.isEmpty() && Character.isDigit(rest.charAt(0)) && rest.contains(".")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits "[1,2),[3,)" into "[1,2)" and "[3,)".
     */
    private static List<String> splitIntervals(String range) {
        final List<String> intervals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < range.length(); i++) {
            final char c = range.charAt(i);
            if (c == '[' || c == '(') {
                if (start >= 0) {
                    throw new InvalidRangeFormatException("Unclosed interval in version range: " + range);
                }
                start = i;
            } else if (c == ']' || c == ')') {
                if (start < 0) {
                    throw new InvalidRangeFormatException("Unopened interval in version range: " + range);
                }
                intervals.add(range.substring(start, i + 1));
                start = -1;
            } else if (start < 0 && c != ',' && !Character.isWhitespace(c)) {
                throw new InvalidRangeFormatException("Text outside an interval in version range: " + range);
            }
        }
        if (start >= 0) {
            throw new InvalidRangeFormatException("Unclosed interval in version range: " + range);
        }
        return intervals;
    }

    private static boolean inInterval(String interval, Version v) {
        final boolean lowerInclusive = interval.charAt(0) == '[';
        final boolean upperInclusive = interval.charAt(interval.length() - 1) == ']';
        final String[] bounds = interval.substring(1, interval.length() - 1).split(",", -1);

        if (bounds.length == 1) {
            if (!lowerInclusive || !upperInclusive || bounds[0].trim().isEmpty()) {
                throw new InvalidRangeFormatException("A single version must be written [x]: " + interval);
            }
            return RESOLVER.resolve(bounds[0]).compareTo(v) == 0;
        }
        if (bounds.length != 2) {
            throw new InvalidRangeFormatException("An interval has two bounds: " + interval);
        }
        final String lower = bounds[0].trim();
        final String upper = bounds[1].trim();
        if (!lower.isEmpty()) {
            final int cmp = v.compareTo(RESOLVER.resolve(lower));
            if (cmp < 0 || (cmp == 0 && !lowerInclusive)) {
                return false;
            }
        }
        if (!upper.isEmpty()) {
            final int cmp = v.compareTo(RESOLVER.resolve(upper));
            if (cmp > 0 || (cmp == 0 && !upperInclusive)) {
                return false;
            }
        }
        return true;
    }
}
