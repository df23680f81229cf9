/*
 * Builder base for ContainerConfigScanReportModel that tracks still-unset properties in an
 * EnumSet. Setters fill a field and clear its flag, while the getter and build() refuse unset
 * properties. build() yields an immutable Value and buildPartial() a Partial snapshot, and
 * toBuilder() turns either back into a builder, which is how from() works. Each mergeFrom copies
 * only values that are set.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

abstract class ContainerConfigScanReportModel_Builder {
  /**
   * Holds a real value only while FILEPATH is absent from _unsetProperties; after clear() it is
   * null.
   */
  private String filepath;

  /**
   * Value and Partial both extend Rebuildable, so they keep their exact state, including a partial
   * one. Any other implementation is merged into a fresh Builder, which reads instance.filepath().
   */
  public static ContainerConfigScanReportModel.Builder from(ContainerConfigScanReportModel instance) {
    if (instance instanceof ContainerConfigScanReportModel_Builder.Rebuildable) {
      return ((ContainerConfigScanReportModel_Builder.Rebuildable) instance).toBuilder();
    } else {
      return new ContainerConfigScanReportModel.Builder().mergeFrom(instance);
    }
  }

  /**
   * toString returns the JSON name, so the build() error reads "Not set: [filepath]".
   */
  private enum Property {
    FILEPATH("filepath");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Starts with every property and loses one per setter call; build() needs it empty.
   */
  private final EnumSet<ContainerConfigScanReportModel_Builder.Property> _unsetProperties =
      EnumSet.allOf(ContainerConfigScanReportModel_Builder.Property.class);

  /**
   * Rejects null with NullPointerException, so a set filepath is never null. Returns this cast to
   * the Builder subclass so calls can chain.
   */
  @JsonProperty("filepath")
  public ContainerConfigScanReportModel.Builder filepath(String filepath) {
    this.filepath = Objects.requireNonNull(filepath);
    _unsetProperties.remove(ContainerConfigScanReportModel_Builder.Property.FILEPATH);
    return (ContainerConfigScanReportModel.Builder) this;
  }

  /**
   * Reads the current value through the checked getter, so it throws IllegalStateException when
   * filepath is unset. The mapper's result must also be non-null, for example s -> s.trim() turns
   * " Dockerfile " into "Dockerfile".
   */
  public ContainerConfigScanReportModel.Builder mapFilepath(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return filepath(mapper.apply(filepath()));
  }

  /**
   * Throws IllegalStateException "filepath not set" until the setter has run.
   */
  public String filepath() {
    Preconditions.checkState(!_unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH), "filepath not set");
    return filepath;
  }

  /**
   * A fresh builder leaves filepath unset, so the first test is true and the value is copied.
   * Short-circuiting keeps defaults.filepath() from being called, which would throw. A Partial
   * lacking filepath throws UnsupportedOperationException here.
   */
  public ContainerConfigScanReportModel.Builder mergeFrom(ContainerConfigScanReportModel instance) {
    ContainerConfigScanReportModel_Builder defaults = new ContainerConfigScanReportModel.Builder();
    if (defaults._unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH)
        || !Objects.equals(instance.filepath(), defaults.filepath())) {
      filepath(instance.filepath());
    }
    return (ContainerConfigScanReportModel.Builder) this;
  }

  /**
   * Copies only when the source builder has filepath set, so an unset source leaves this builder
   * unchanged. The && guard also stops builder.filepath() from throwing.
   */
  public ContainerConfigScanReportModel.Builder mergeFrom(ContainerConfigScanReportModel.Builder builder) {
    ContainerConfigScanReportModel_Builder base = builder;
    ContainerConfigScanReportModel_Builder defaults = new ContainerConfigScanReportModel.Builder();
    if (!base._unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH)
        && (defaults._unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH)
            || !Objects.equals(builder.filepath(), defaults.filepath()))) {
      filepath(builder.filepath());
    }
    return (ContainerConfigScanReportModel.Builder) this;
  }

  /**
   * Restores a fresh builder's state: filepath null and every property unset again.
   */
  public ContainerConfigScanReportModel.Builder clear() {
    ContainerConfigScanReportModel_Builder defaults = new ContainerConfigScanReportModel.Builder();
    this.filepath = defaults.filepath;
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (ContainerConfigScanReportModel.Builder) this;
  }

  /**
   * Fails with IllegalStateException naming the unset properties, for example "Not set:
   * [filepath]".
   */
  public ContainerConfigScanReportModel build() {
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new ContainerConfigScanReportModel_Builder.Value(this);
  }

  /**
   * Skips the completeness check; the result throws only when an unset property is read.
   */
  @VisibleForTesting
  public ContainerConfigScanReportModel buildPartial() {
    return new ContainerConfigScanReportModel_Builder.Partial(this);
  }

  /**
   * Shared base that lets from() get a builder back from either result class.
   */
  private static abstract class Rebuildable implements ContainerConfigScanReportModel {
    public abstract ContainerConfigScanReportModel.Builder toBuilder();
  }

  /**
   * Immutable result of build(); its filepath is non-null because build() requires it set and the
   * setter rejects null.
   */
  private static final class Value extends ContainerConfigScanReportModel_Builder.Rebuildable {
    private final String filepath;

    private Value(ContainerConfigScanReportModel_Builder builder) {
      this.filepath = builder.filepath;
    }

    @Override
    @JsonProperty("filepath")
    public String filepath() {
      return filepath;
    }

    /**
     * Empties the unset set so the new builder can build again right away.
     */
    @Override
    public ContainerConfigScanReportModel.Builder toBuilder() {
      ContainerConfigScanReportModel_Builder builder = new ContainerConfigScanReportModel.Builder();
      builder.filepath = this.filepath;
      builder._unsetProperties.clear();
      return (ContainerConfigScanReportModel.Builder) builder;
    }

    /**
     * Only another Value can be equal, compared by filepath; a Partial with the same path is never
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof ContainerConfigScanReportModel_Builder.Value)) {
        return false;
      }
      ContainerConfigScanReportModel_Builder.Value other = (ContainerConfigScanReportModel_Builder.Value) obj;
      return Objects.equals(filepath, other.filepath);
    }

    @Override
    public int hashCode() {
      return Objects.hash(filepath);
    }

    /**
     * For example "ContainerConfigScanReportModel{filepath=Dockerfile}".
     */
    @Override
    public String toString() {
      return "ContainerConfigScanReportModel" + "{filepath=" + filepath + "}";
    }
  }

  /**
   * Clones the unset set so later changes to the builder do not alter this snapshot.
   */
  private static final class Partial extends ContainerConfigScanReportModel_Builder.Rebuildable {
    private final String filepath;

    private final EnumSet<ContainerConfigScanReportModel_Builder.Property> _unsetProperties;

    Partial(ContainerConfigScanReportModel_Builder builder) {
      this.filepath = builder.filepath;
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    @JsonProperty("filepath")
    public String filepath() {
      // Throws UnsupportedOperationException here, unlike the builder getter's
      // IllegalStateException.
      if (_unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH)) {
        throw new UnsupportedOperationException("filepath not set");
      }
      return filepath;
    }

    /**
     * build() delegates to buildPartial(), so a builder obtained from a Partial keeps producing
     * partials without the completeness check.
     */
    private static class PartialBuilder extends ContainerConfigScanReportModel.Builder {
      @Override
      public ContainerConfigScanReportModel build() {
        return buildPartial();
      }
    }

    /**
     * Copies both the value and the unset flags, so missing properties stay missing.
     */
    @Override
    public ContainerConfigScanReportModel.Builder toBuilder() {
      ContainerConfigScanReportModel_Builder builder = new ContainerConfigScanReportModel_Builder.Partial.PartialBuilder();
      builder.filepath = this.filepath;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(this._unsetProperties);
      return (ContainerConfigScanReportModel.Builder) builder;
    }

    /**
     * Compares the unset flags as well as filepath, so a Partial with filepath set differs from
     * one without.
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof ContainerConfigScanReportModel_Builder.Partial)) {
        return false;
      }
      ContainerConfigScanReportModel_Builder.Partial other = (ContainerConfigScanReportModel_Builder.Partial) obj;
      return Objects.equals(filepath, other.filepath) && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(filepath, _unsetProperties);
    }

    /**
     * Omits an unset filepath, which gives "partial ContainerConfigScanReportModel{}".
     */
    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial ContainerConfigScanReportModel{");

      if (!_unsetProperties.contains(ContainerConfigScanReportModel_Builder.Property.FILEPATH)) {
        result.append("filepath=").append(filepath);
      }
      return result.append("}").toString();
    }
  }
}
