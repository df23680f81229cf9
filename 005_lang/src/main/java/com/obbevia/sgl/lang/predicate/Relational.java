/*
 * Comparison predicate pairing one of four ordering operators with a value. The string constructor
 * looks the symbol up in a fixed map and throws for anything else, while the enum constructor
 * takes the operator directly. The predicate prints as operator then value and compares and hashes
 * by both.
 */
package com.obbevia.sgl.lang.predicate;

import com.google.common.collect.ImmutableMap;
import com.obbevia.sgl.lang.PredicateVisitor;
import com.obbevia.sgl.lang.value.Value;

import java.util.Objects;

public class Relational
    implements Predicate {
  private final Operator op;
  private final Value value;

  /**
   * Keys match each Operator's symbol, so a parsed operator prints back as its input, e.g. "<="
   * maps to LESS_THAN_EQUAL, which prints <=.
   */
  private static final ImmutableMap<String, Operator> OPERATOR_OF_STRING = ImmutableMap.of(
      "<", Operator.LESS_THAN,
      "<=", Operator.LESS_THAN_EQUAL,
      ">", Operator.MORE_THAN,
      ">=", Operator.MORE_THAN_EQUAL
  );

  public enum Operator {
    LESS_THAN("<"),
    LESS_THAN_EQUAL("<="),
    MORE_THAN(">"),
    MORE_THAN_EQUAL(">=");

    private final String operator;

    Operator(String operator) {
      this.operator = operator;
    }

    @Override
    public String toString() {
      return operator;
    }
  }

  public Relational(final String operator, final Value value) {
    final Operator op = OPERATOR_OF_STRING.get(operator);
    // The lookup is exact, so "=", "==" or " <" with a space all end here and throw.
    if ( op == null ) {
      throw new RuntimeException("Unknown relational operator: " + operator);
    } else {
      this.op = op;
      this.value = value;
    }
  }

  /**
   * Nothing is checked here, so a null operator or value is stored as given.
   */
  public Relational(final Operator operator, final Value value) {
    this.op = operator;
    this.value = value;
  }

  @Override
  public <R> R accept(final PredicateVisitor<R> visitor) {
    return visitor.visitRelational(this);
  }

  @Override
  public boolean equals(final Object o) {
    if ( this == o )
      return true;
    if ( o == null || getClass() != o.getClass() )
      return false;
    final Relational that = (Relational) o;
    return Objects.equals(op, that.op) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(op, value);
  }

  @Override
  public String toString() {
    return String.format("%s %s", op, value);
  }

  public Value getValue() {
    return value;
  }

  public Operator getOp() {
    return op;
  }
}
