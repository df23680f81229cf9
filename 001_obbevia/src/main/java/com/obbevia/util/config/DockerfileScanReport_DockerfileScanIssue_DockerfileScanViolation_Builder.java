/*
 * Keeps the four text fields of a scan violation in mutable state and turns them into immutable
 * Value objects. Setters store their argument and return this cast to the nested Builder type, so
 * calls chain. The @JsonProperty names let Jackson fill a builder from JSON keys. build and
 * buildPartial each copy the current fields into a new Value, so changes made to the builder
 * afterwards never reach an already built value.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Builder for {@link DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation}. Like the
 * issue builder, it checks no property as required, so an empty builder builds an empty
 * violation; mergeFrom skips null values.
 */
abstract class DockerfileScanReport_DockerfileScanIssue_DockerfileScanViolation_Builder {

  /**
   * All four fields start null and stay null until set.
   */
  @Nullable
  private String type = null;
  @Nullable
  private String section = null;
  @Nullable
  private String referenceUrl = null;
  @Nullable
  private String recommendation = null;

  @JsonProperty(value = "type")
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder type(String type) {
    // Stores the argument as given, null included.
    this.type = type;
    // The cast succeeds only when this object is a DockerfileScanViolation.Builder, the subclass
    // this abstract class returns throughout; otherwise it throws ClassCastException.
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  public String type() {
    return type;
  }

  @JsonProperty(value = "section")
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder section(String section) {
    this.section = section;
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  public String section() {
    return section;
  }

  /**
   * referenceUrl is the only setter whose parameter is marked nullable.
   */
  @JsonProperty(value = "referenceUrl")
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder referenceUrl(@Nullable String referenceUrl) {
    this.referenceUrl = referenceUrl;
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  @Nullable
  public String referenceUrl() {
    return referenceUrl;
  }

  @JsonProperty(value = "recommendation")
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder recommendation(String recommendation) {
    this.recommendation = recommendation;
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  public String recommendation() {
    return recommendation;
  }

  /**
   * Copies every non-null value of {@code value}.
   */
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder mergeFrom(
      DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation value) {
    // Each field is checked on its own. For example, if the builder has type "A" and value has a
    // null type and section "s", type stays "A" and section becomes "s".
    if (value.type() != null) {
      type(value.type());
    }
    if (value.section() != null) {
      section(value.section());
    }
    if (value.referenceUrl() != null) {
      referenceUrl(value.referenceUrl());
    }
    if (value.recommendation() != null) {
      recommendation(value.recommendation());
    }
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  /**
   * Copies every non-null value of {@code template}.
   */
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder mergeFrom(
      DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder template) {
    // Snapshots the other builder through buildPartial, then merges that snapshot. The other
    // builder is left unchanged.
    return mergeFrom(template.buildPartial());
  }

  /**
   * Resets the state of this builder.
   */
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder clear() {
    // Sets all four fields back to null, the state of a fresh builder.
    type = null;
    section = null;
    referenceUrl = null;
    recommendation = null;
    return (DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation.Builder) this;
  }

  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation build() {
    // No field is required, so an empty builder builds a Value with four null fields.
    return new Value(this);
  }

  @VisibleForTesting
  public DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation buildPartial() {
    // Same copy as build, since nothing here is validated.
    return new Value(this);
  }

  /**
   * The immutable snapshot build returns. Its final fields hold the builder's values at
   * construction time.
   */
  private static final class Value implements DockerfileScanReport.DockerfileScanIssue.DockerfileScanViolation {
    private final String type;
    private final String section;
    @Nullable
    private final String referenceUrl;
    private final String recommendation;

    private Value(DockerfileScanReport_DockerfileScanIssue_DockerfileScanViolation_Builder builder) {
      // Copies each field when the Value is built, so later setter calls on the builder leave this
      // Value unchanged.
      this.type = builder.type;
      this.section = builder.section;
      this.referenceUrl = builder.referenceUrl;
      this.recommendation = builder.recommendation;
    }

    @JsonProperty(value = "type")
    @Override
    public String type() {
      return type;
    }

    @JsonProperty(value = "section")
    @Override
    public String section() {
      return section;
    }

    @JsonProperty(value = "referenceUrl")
    @Override
    @Nullable
    public String referenceUrl() {
      return referenceUrl;
    }

    @JsonProperty(value = "recommendation")
    @Override
    public String recommendation() {
      return recommendation;
    }

    @Override
    public boolean equals(Object obj) {
      // Value is final, so this instanceof test only matches other Values.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      // All four fields must match, with null equal to null.
      return Objects.equals(type, other.type)
          && Objects.equals(section, other.section)
          && Objects.equals(referenceUrl, other.referenceUrl)
          && Objects.equals(recommendation, other.recommendation);
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields that equals compares, keeping the two consistent.
      return Objects.hash(type, section, referenceUrl, recommendation);
    }

    @Override
    public String toString() {
      // Fields that are null print as null.
      return "DockerfileScanViolation{type=" + type + ", section=" + section + ", referenceUrl=" + referenceUrl
          + ", recommendation=" + recommendation + "}";
    }
  }
}
