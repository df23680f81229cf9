package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Builder for {@link DockerfileScanReport.DockerfileScanIssue}.
 */
abstract class DockerfileScanReport_DockerfileScanIssue_Builder {

  /**
   * Creates a new builder using {@code value} as a template.
   */
  public static DockerfileScanReport.DockerfileScanIssue.Builder from(DockerfileScanReport.DockerfileScanIssue value) {
    // Instances made here rebuild through toBuilder(), which copies every field and keeps a
    // partial instance partial. Any other implementation goes through mergeFrom, which skips null
    // fields.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new DockerfileScanReport.DockerfileScanIssue.Builder().mergeFrom(value);
    }
  }

  @Nullable
  private Integer startLineNumber = null;
  @Nullable
  private Integer endLineNumber = null;
  @Nullable
  private String instruction = null;
  @Nullable
  private String value = null;
  @Nullable
  private String description = null;
  /**
   * Holds either an immutable DockerfileScanViolation or a DockerfileScanViolation.Builder, and
   * null while unset. It is switched to a builder lazily, and only when in-place mutation is
   * requested.
   */
  private Object violation = null;

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#startLineNumber()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "startLineNumber")
  public DockerfileScanReport.DockerfileScanIssue.Builder startLineNumber(@Nullable Integer startLineNumber) {
    this.startLineNumber = startLineNumber;
    // This cast holds because DockerfileScanIssue.Builder extends this class, so every instance is
    // one.
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#startLineNumber()}
   * to the result of {@code mapper} applied to its current value.
   *
   * <p>If its current value is {@code null}, the mapper will not be applied and the property
   * will remain unset.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mapStartLineNumber(UnaryOperator<Integer> mapper) {
    // The mapper is required even when the field is null and the mapper will not be called.
    Objects.requireNonNull(mapper);
    Integer startLineNumber = startLineNumber();
    // A null field stays unset, and the mapper is not called. A mapper that returns null sets the
    // field back to null, since the setter accepts null.
    if (startLineNumber != null) {
      startLineNumber(mapper.apply(startLineNumber));
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link DockerfileScanReport.DockerfileScanIssue#startLineNumber()}.
   */
  @Nullable
  public Integer startLineNumber() {
    return startLineNumber;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#endLineNumber()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "endLineNumber")
  public DockerfileScanReport.DockerfileScanIssue.Builder endLineNumber(@Nullable Integer endLineNumber) {
    this.endLineNumber = endLineNumber;
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#endLineNumber()}
   * to the result of {@code mapper} applied to its current value.
   *
   * <p>If its current value is {@code null}, the mapper will not be applied and the property
   * will remain unset.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mapEndLineNumber(UnaryOperator<Integer> mapper) {
    // Same rules as mapStartLineNumber: a non-null mapper is required, and a null field is left
    // untouched.
    Objects.requireNonNull(mapper);
    Integer endLineNumber = endLineNumber();
    if (endLineNumber != null) {
      endLineNumber(mapper.apply(endLineNumber));
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link DockerfileScanReport.DockerfileScanIssue#endLineNumber()}.
   */
  @Nullable
  public Integer endLineNumber() {
    return endLineNumber;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#instruction()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "instruction")
  public DockerfileScanReport.DockerfileScanIssue.Builder instruction(@Nullable String instruction) {
    this.instruction = instruction;
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#instruction()}
   * to the result of {@code mapper} applied to its current value.
   *
   * <p>If its current value is {@code null}, the mapper will not be applied and the property
   * will remain unset.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mapInstruction(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    String instruction = instruction();
    if (instruction != null) {
      instruction(mapper.apply(instruction));
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link DockerfileScanReport.DockerfileScanIssue#instruction()}.
   */
  @Nullable
  public String instruction() {
    return instruction;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#value()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "value")
  public DockerfileScanReport.DockerfileScanIssue.Builder value(@Nullable String value) {
    this.value = value;
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#value()}
   * to the result of {@code mapper} applied to its current value.
   *
   * <p>If its current value is {@code null}, the mapper will not be applied and the property
   * will remain unset.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mapValue(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    String value = value();
    if (value != null) {
      value(mapper.apply(value));
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link DockerfileScanReport.DockerfileScanIssue#value()}.
   */
  @Nullable
  public String value() {
    return value;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#description()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "description")
  public DockerfileScanReport.DockerfileScanIssue.Builder description(@Nullable String description) {
    this.description = description;
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#description()}
   * to the result of {@code mapper} applied to its current value.
   *
   * <p>If its current value is {@code null}, the mapper will not be applied and the property
   * will remain unset.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mapDescription(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    String description = description();
    if (description != null) {
      description(mapper.apply(description));
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link DockerfileScanReport.DockerfileScanIssue#description()}.
   */
  @Nullable
  public String description() {
    return description;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#violation()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "violation")
  public DockerfileScanReport.DockerfileScanIssue.Builder violation(DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violation) {
    Objects.requireNonNull(violation);
    // Rejects null, so a violation can only become unset again through clear(). If the slot
    // already holds a builder, that builder is cleared and refilled in place instead of replaced,
    // so any builder reference earlier returned by violationBuilder() keeps reflecting this
    // issue's violation.
    if (this.violation == null || this.violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
      this.violation = violation;
    } else {
      DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder builder = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this.violation;
      builder.clear();
      builder.mergeFrom(violation);
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#violation()}.
   *
   * @return this {@code Builder} object
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder violation(DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder builder) {
    // The builder is built immediately. Later changes to that builder do not reach this issue.
    return violation(builder.build());
  }

  /**
   * Sets the value to be returned by {@link DockerfileScanReport.DockerfileScanIssue#violation()}
   * to the result of {@code mapper} applied to the existing builder value.
   * <p>
   * If the setter has not been called, the mapper function will be applied to an empty builder.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code mapper} is null
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mutateViolation(Consumer<DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder> mapper) {
    // violationBuilder() runs before the mapper is invoked. A null mapper therefore still turns
    // the slot into a builder before the call fails with NullPointerException.
    mapper.accept(violationBuilder());
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns a builder to be mutated in-place as the value of {@link DockerfileScanReport.DockerfileScanIssue#violation()}.
   */
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder violationBuilder() {
    // Converts the slot to a builder at most once. After that, every call returns the same builder
    // instance, so edits through it are seen by build().
    if (violation == null) {
      violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder();
    } else if (violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
      DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation value = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) violation;
      violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder().mergeFrom(value);
    }
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) violation;
  }

  /**
   * Copies values from {@code value}.
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mergeFrom(DockerfileScanReport.DockerfileScanIssue value) {
    // Only fields that differ from a fresh builder's defaults are copied. The defaults are all
    // null, so a null field in the source leaves the current field alone. For example, if this
    // builder holds instruction "x" and the source's instruction is null, "x" is kept.
    DockerfileScanReport_DockerfileScanIssue_Builder _defaults = new DockerfileScanReport.DockerfileScanIssue.Builder();
    if (!Objects.equals(value.startLineNumber(), _defaults.startLineNumber())) {
      startLineNumber(value.startLineNumber());
    }
    if (!Objects.equals(value.endLineNumber(), _defaults.endLineNumber())) {
      endLineNumber(value.endLineNumber());
    }
    if (!Objects.equals(value.instruction(), _defaults.instruction())) {
      instruction(value.instruction());
    }
    if (!Objects.equals(value.value(), _defaults.value())) {
      value(value.value());
    }
    if (!Objects.equals(value.description(), _defaults.description())) {
      description(value.description());
    }
    // When unset, the source's violation object is stored as is. Otherwise it is merged into this
    // builder's violation builder rather than overwriting it.
    if (violation == null) {
      violation = value.violation();
    } else {
      violationBuilder().mergeFrom(value.violation());
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Copies values from {@code template}.
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder mergeFrom(DockerfileScanReport.DockerfileScanIssue.Builder template) {
    // Same default-skipping rule as mergeFrom(value), applied to the template builder's current
    // fields.
    DockerfileScanReport_DockerfileScanIssue_Builder _defaults = new DockerfileScanReport.DockerfileScanIssue.Builder();
    if (!Objects.equals(template.startLineNumber(), _defaults.startLineNumber())) {
      startLineNumber(template.startLineNumber());
    }
    if (!Objects.equals(template.endLineNumber(), _defaults.endLineNumber())) {
      endLineNumber(template.endLineNumber());
    }
    if (!Objects.equals(template.instruction(), _defaults.instruction())) {
      instruction(template.instruction());
    }
    if (!Objects.equals(template.value(), _defaults.value())) {
      value(template.value());
    }
    if (!Objects.equals(template.description(), _defaults.description())) {
      description(template.description());
    }
    // Upcast to access private fields; otherwise, oddly, we get an access violation.
    DockerfileScanReport_DockerfileScanIssue_Builder base = template;
    // A null slot in the template means unset, and nothing is merged for violation.
    if (base.violation != null) {
      // The template's immutable violation can be shared directly only while this builder's slot
      // is unset.
      if (base.violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
        DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violationValue = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) base.violation;
        if (violation == null) {
          violation = violationValue;
        } else {
          violationBuilder().mergeFrom(violationValue);
        }
      } else {
        // The template already holds a builder here, so its violationBuilder() call returns that
        // builder without converting anything on the template.
        violationBuilder().mergeFrom(base.violationBuilder());
      }
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public DockerfileScanReport.DockerfileScanIssue.Builder clear() {
    // Field defaults are taken from a fresh builder, so clear() and mergeFrom agree on what counts
    // as unset.
    DockerfileScanReport_DockerfileScanIssue_Builder _defaults = new DockerfileScanReport.DockerfileScanIssue.Builder();
    startLineNumber = _defaults.startLineNumber;
    endLineNumber = _defaults.endLineNumber;
    instruction = _defaults.instruction;
    value = _defaults.value;
    description = _defaults.description;
    // An immutable violation is simply dropped, but a builder is cleared in place, so references
    // from violationBuilder() stay attached to this builder.
    if (violation == null || violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
      violation = null;
    } else {
      DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder builder = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) violation;
      builder.clear();
    }
    return (DockerfileScanReport.DockerfileScanIssue.Builder) this;
  }

  /**
   * Returns a newly-created {@link DockerfileScanReport.DockerfileScanIssue} based on the contents of the {@code Builder}.
   */
  public DockerfileScanReport.DockerfileScanIssue build() {
    // The resulting Value always carries a non-null violation.
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link DockerfileScanReport.DockerfileScanIssue} for use in unit tests.
   */
  @VisibleForTesting
  public DockerfileScanReport.DockerfileScanIssue buildPartial() {
    // Nested violations are built partially too.
    return new Partial(this);
  }

  /**
   * Marks the instances this builder creates, so from() can tell them apart from other
   * implementations of DockerfileScanIssue.
   */
  private static abstract class Rebuildable
      implements DockerfileScanReport.DockerfileScanIssue {
    public abstract DockerfileScanReport.DockerfileScanIssue.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    @Nullable
    private final Integer startLineNumber;
    @Nullable
    private final Integer endLineNumber;
    @Nullable
    private final String instruction;
    @Nullable
    private final String value;
    @Nullable
    private final String description;
    private final DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violation;

    private Value(DockerfileScanReport_DockerfileScanIssue_Builder builder) {
      this.startLineNumber = builder.startLineNumber;
      this.endLineNumber = builder.endLineNumber;
      this.instruction = builder.instruction;
      this.value = builder.value;
      this.description = builder.description;
      // An unset violation becomes an empty built violation, so violation() on a Value is never
      // null.
      if (builder.violation == null) {
        this.violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder().build();
      } else if (builder.violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
        this.violation = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) builder.violation;
      } else {
        DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder violationBuilder = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) builder.violation;
        this.violation = violationBuilder.build();
      }
    }

    @JsonProperty(value = "startLineNumber")
    @Override
    @Nullable
    public Integer startLineNumber() {
      return startLineNumber;
    }

    @JsonProperty(value = "endLineNumber")
    @Override
    @Nullable
    public Integer endLineNumber() {
      return endLineNumber;
    }

    @JsonProperty(value = "instruction")
    @Override
    @Nullable
    public String instruction() {
      return instruction;
    }

    @JsonProperty(value = "value")
    @Override
    @Nullable
    public String value() {
      return value;
    }

    @JsonProperty(value = "description")
    @Override
    @Nullable
    public String description() {
      return description;
    }

    @JsonProperty(value = "violation")
    @Override
    public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violation() {
      return violation;
    }

    @Override
    public DockerfileScanReport.DockerfileScanIssue.Builder toBuilder() {
      DockerfileScanReport_DockerfileScanIssue_Builder builder = new DockerfileScanReport.DockerfileScanIssue.Builder();
      builder.startLineNumber = startLineNumber;
      builder.endLineNumber = endLineNumber;
      builder.instruction = instruction;
      builder.value = value;
      builder.description = description;
      // Gives the new builder its own violation builder seeded from this value. Mutating it
      // through violationBuilder() does not need a conversion and leaves this Value untouched.
      builder.violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder().mergeFrom(violation);
      return (DockerfileScanReport.DockerfileScanIssue.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only a Value can equal a Value. A Partial with identical fields is never equal to it, and
      // hashCode uses the same six fields as this check.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(startLineNumber, other.startLineNumber)
          && Objects.equals(endLineNumber, other.endLineNumber)
          && Objects.equals(instruction, other.instruction)
          && Objects.equals(value, other.value)
          && Objects.equals(description, other.description)
          && Objects.equals(violation, other.violation);
    }

    @Override
    public int hashCode() {
      return Objects.hash(startLineNumber, endLineNumber, instruction, value, description, violation);
    }

    @Override
    public String toString() {
      // Null fields are omitted, while violation is always printed. For example, an issue with
      // only startLineNumber 3 set renders as "DockerfileScanIssue{startLineNumber=3,
      // violation=…}".
      StringBuilder result = new StringBuilder("DockerfileScanIssue{");
      if (startLineNumber != null) {
        result.append("startLineNumber=").append(startLineNumber).append(", ");
      }
      if (endLineNumber != null) {
        result.append("endLineNumber=").append(endLineNumber).append(", ");
      }
      if (instruction != null) {
        result.append("instruction=").append(instruction).append(", ");
      }
      if (value != null) {
        result.append("value=").append(value).append(", ");
      }
      if (description != null) {
        result.append("description=").append(description).append(", ");
      }
      return result.append("violation=").append(violation).append("}").toString();
    }
  }

  private static final class Partial extends Rebuildable {
    @Nullable
    private final Integer startLineNumber;
    @Nullable
    private final Integer endLineNumber;
    @Nullable
    private final String instruction;
    @Nullable
    private final String value;
    @Nullable
    private final String description;
    private final DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violation;

    Partial(DockerfileScanReport_DockerfileScanIssue_Builder builder) {
      this.startLineNumber = builder.startLineNumber;
      this.endLineNumber = builder.endLineNumber;
      this.instruction = builder.instruction;
      this.value = builder.value;
      this.description = builder.description;
      if (builder.violation == null) {
        // Mirrors Value, but nested violations are built partially as well.
        this.violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder().buildPartial();
      } else if (builder.violation instanceof DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) {
        this.violation = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation) builder.violation;
      } else {
        DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder violationBuilder = (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) builder.violation;
        this.violation = violationBuilder.buildPartial();
      }
    }

    @JsonProperty(value = "startLineNumber")
    @Override
    @Nullable
    public Integer startLineNumber() {
      return startLineNumber;
    }

    @JsonProperty(value = "endLineNumber")
    @Override
    @Nullable
    public Integer endLineNumber() {
      return endLineNumber;
    }

    @JsonProperty(value = "instruction")
    @Override
    @Nullable
    public String instruction() {
      return instruction;
    }

    @JsonProperty(value = "value")
    @Override
    @Nullable
    public String value() {
      return value;
    }

    @JsonProperty(value = "description")
    @Override
    @Nullable
    public String description() {
      return description;
    }

    @JsonProperty(value = "violation")
    @Override
    public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation violation() {
      return violation;
    }

    /**
     * Makes build() on a builder obtained from a partial instance keep returning partial
     * instances.
     */
    private static class PartialBuilder extends DockerfileScanReport.DockerfileScanIssue.Builder {
      @Override
      public DockerfileScanReport.DockerfileScanIssue build() {
        return buildPartial();
      }
    }

    @Override
    public DockerfileScanReport.DockerfileScanIssue.Builder toBuilder() {
      DockerfileScanReport_DockerfileScanIssue_Builder builder = new PartialBuilder();
      builder.startLineNumber = startLineNumber;
      builder.endLineNumber = endLineNumber;
      builder.instruction = instruction;
      builder.value = value;
      builder.description = description;
      builder.violation = new DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder().mergeFrom(violation);
      return (DockerfileScanReport.DockerfileScanIssue.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only a Partial can equal a Partial, never a Value with the same fields.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(startLineNumber, other.startLineNumber)
          && Objects.equals(endLineNumber, other.endLineNumber)
          && Objects.equals(instruction, other.instruction)
          && Objects.equals(value, other.value)
          && Objects.equals(description, other.description)
          && Objects.equals(violation, other.violation);
    }

    @Override
    public int hashCode() {
      return Objects.hash(startLineNumber, endLineNumber, instruction, value, description, violation);
    }

    @Override
    public String toString() {
      // Same layout as Value.toString(), with a "partial " prefix so test output shows which kind
      // it is.
      StringBuilder result = new StringBuilder("partial DockerfileScanIssue{");
      if (startLineNumber != null) {
        result.append("startLineNumber=").append(startLineNumber).append(", ");
      }
      if (endLineNumber != null) {
        result.append("endLineNumber=").append(endLineNumber).append(", ");
      }
      if (instruction != null) {
        result.append("instruction=").append(instruction).append(", ");
      }
      if (value != null) {
        result.append("value=").append(value).append(", ");
      }
      if (description != null) {
        result.append("description=").append(description).append(", ");
      }
      return result.append("violation=").append(violation).append("}").toString();
    }
  }
}
