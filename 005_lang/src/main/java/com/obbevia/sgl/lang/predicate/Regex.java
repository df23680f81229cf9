/*
 * Predicate holding a regular expression as raw text. It dispatches to the visitor's regex case
 * and compares, hashes and prints by that string.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;

import java.util.Objects;

public class Regex
    implements Predicate {
  private final String regex;

  public Regex(final String regex) {
    // The text is neither compiled nor checked here, so a malformed pattern is accepted.
    this.regex = regex;
  }

  @Override
  public <R> R accept(final PredicateVisitor<R> visitor) {
    return visitor.visitRegex(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final Regex regex1 = (Regex) o;
    return Objects.equals(regex, regex1.regex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(regex);
  }

  @Override
  public String toString() {
    return "regex " + regex;
  }

  public String getRegex() {
    return regex;
  }

}
