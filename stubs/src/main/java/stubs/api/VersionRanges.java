/*
 * Part of the stand-in for the maker's scan API service: version ranges of its vulnerability data.
 */
package stubs.api;

/**
 * Interval ranges such as {@code [2.0,2.15.0)}, {@code (,1.4]} or {@code [1.2]}: a square bracket
 * includes its end, a round one excludes it, an empty end is unbounded.
 */
final class VersionRanges {

  private VersionRanges() {}

  static boolean contains(String range, String version) {
    String r = range.trim();
    boolean lowInclusive = r.startsWith("[");
    boolean highInclusive = r.endsWith("]");
    String body = r.substring(1, r.length() - 1);
    int comma = body.indexOf(',');
    if (comma < 0) {
      return compare(body.trim(), version) == 0;
    }
    String low = body.substring(0, comma).trim();
    String high = body.substring(comma + 1).trim();
    if (!low.isEmpty()) {
      int c = compare(version, low);
      if (c < 0 || (c == 0 && !lowInclusive)) {
        return false;
      }
    }
    if (!high.isEmpty()) {
      int c = compare(version, high);
      return c < 0 || (c == 0 && highInclusive);
    }
    return true;
  }

  /**
   * Compares dot or dash separated parts, numbers as numbers; a missing part counts as 0 and a
   * qualifier such as "beta1" sorts below 0.
   */
  static int compare(String a, String b) {
    String[] x = a.split("[.-]");
    String[] y = b.split("[.-]");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      String p = i < x.length ? x[i] : "0";
      String q = i < y.length ? y[i] : "0";
      boolean pNum = p.matches("\\d+");
      boolean qNum = q.matches("\\d+");
      int c;
      if (pNum && qNum) {
        c = Long.compare(Long.parseLong(p), Long.parseLong(q));
      } else if (pNum != qNum) {
        c = pNum ? 1 : -1;
      } else {
        c = p.compareToIgnoreCase(q);
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }
}
