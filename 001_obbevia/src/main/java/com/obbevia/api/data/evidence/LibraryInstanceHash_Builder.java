package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Base class for LibraryInstanceHash.Builder. Every field is optional, and null means unset. Each
 * "(LibraryInstanceHash.Builder) this" cast assumes every instance is a
 * LibraryInstanceHash.Builder; any other subclass would throw ClassCastException.
 */
abstract class LibraryInstanceHash_Builder {
  /**
   * Returns a new {@code LibraryInstanceHash.Builder} using the given value as a template.
   */
  public static LibraryInstanceHash.Builder from(LibraryInstanceHash value) {
    // Values built here are copied field by field through toBuilder, and a Partial gives back a
    // builder that still builds partials. Any other implementation is copied through its public
    // getters.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new LibraryInstanceHash.Builder().mergeFrom(value);
    }
  }

  private String sha1 = null;
  private String sha2 = null;
  private String bytecodeHash = null;
  private String filename = null;

  /**
   * Sets the value to be returned by {@link LibraryInstanceHash#getSha1()}.
   * @param sha1 value to be set
   * @return {@code this} builder for use in a chained invocation
   */
  public LibraryInstanceHash.Builder setSha1(String sha1) {
    // Null is rejected with a NullPointerException; use setNullableSha1 or clearSha1 to unset.
    this.sha1 = Objects.requireNonNull(sha1);
    return (LibraryInstanceHash.Builder) this;
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getSha1()}. */
  @JsonProperty("sha1")
  public LibraryInstanceHash.Builder setSha1(Optional<? extends String> sha1) {
    // This overload is the one bound to the JSON property "sha1". An empty Optional clears the
    // field instead of failing.
    if (sha1.isPresent()) {
      return setSha1(sha1.get());
    } else {
      return clearSha1();
    }
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getSha1()}. */
  public LibraryInstanceHash.Builder setNullableSha1(@Nullable String sha1) {
    // Null clears the field instead of throwing as setSha1(String) does.
    if (sha1 != null) {
      return setSha1(sha1);
    } else {
      return clearSha1();
    }
  }

  /** Maps the value to be returned by {@link LibraryInstanceHash#getSha1()}. */
  public LibraryInstanceHash.Builder mapSha1(UnaryOperator<String> mapper) {
    // If sha1 is unset, the mapper is not called and the field stays unset. If the mapper returns
    // null, Optional.map gives empty and the field is cleared.
    return setSha1(getSha1().map(mapper));
  }

  /** Clears the value to be returned by {@link LibraryInstanceHash#getSha1()}. */
  public LibraryInstanceHash.Builder clearSha1() {
    sha1 = null;
    return (LibraryInstanceHash.Builder) this;
  }

  /** @see LibraryInstanceHash#getSha1() */
  public Optional<String> getSha1() {
    return Optional.ofNullable(sha1);
  }

  /**
   * Sets the value to be returned by {@link LibraryInstanceHash#getSha2()}.
   * @param sha2 value to be set
   * @return {@code this} builder for use in a chained invocation
   */
  public LibraryInstanceHash.Builder setSha2(String sha2) {
    // Null is rejected; use setNullableSha2 or clearSha2 to unset.
    this.sha2 = Objects.requireNonNull(sha2);
    return (LibraryInstanceHash.Builder) this;
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getSha2()}. */
  @JsonProperty("sha2")
  public LibraryInstanceHash.Builder setSha2(Optional<? extends String> sha2) {
    // Bound to the JSON property "sha2"; an empty Optional clears the field.
    if (sha2.isPresent()) {
      return setSha2(sha2.get());
    } else {
      return clearSha2();
    }
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getSha2()}. */
  public LibraryInstanceHash.Builder setNullableSha2(@Nullable String sha2) {
    if (sha2 != null) {
      return setSha2(sha2);
    } else {
      return clearSha2();
    }
  }

  /** Maps the value to be returned by {@link LibraryInstanceHash#getSha2()}. */
  public LibraryInstanceHash.Builder mapSha2(UnaryOperator<String> mapper) {
    // An unset value skips the mapper, and a null result clears the field.
    return setSha2(getSha2().map(mapper));
  }

  /** Clears the value to be returned by {@link LibraryInstanceHash#getSha2()}. */
  public LibraryInstanceHash.Builder clearSha2() {
    sha2 = null;
    return (LibraryInstanceHash.Builder) this;
  }

  /** @see LibraryInstanceHash#getSha2() */
  public Optional<String> getSha2() {
    return Optional.ofNullable(sha2);
  }

  /**
   * Sets the value to be returned by {@link LibraryInstanceHash#getBytecodeHash()}.
   * @param bytecodeHash value to be set
   * @return {@code this} builder for use in a chained invocation
   */
  public LibraryInstanceHash.Builder setBytecodeHash(String bytecodeHash) {
    // Null is rejected; use setNullableBytecodeHash or clearBytecodeHash to unset.
    this.bytecodeHash = Objects.requireNonNull(bytecodeHash);
    return (LibraryInstanceHash.Builder) this;
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getBytecodeHash()}. */
  @JsonProperty("bytecodeHash")
  public LibraryInstanceHash.Builder setBytecodeHash(Optional<? extends String> bytecodeHash) {
    // Bound to the JSON property "bytecodeHash"; an empty Optional clears the field.
    if (bytecodeHash.isPresent()) {
      return setBytecodeHash(bytecodeHash.get());
    } else {
      return clearBytecodeHash();
    }
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getBytecodeHash()}. */
  public LibraryInstanceHash.Builder setNullableBytecodeHash(@Nullable String bytecodeHash) {
    if (bytecodeHash != null) {
      return setBytecodeHash(bytecodeHash);
    } else {
      return clearBytecodeHash();
    }
  }

  /** Maps the value to be returned by {@link LibraryInstanceHash#getBytecodeHash()}. */
  public LibraryInstanceHash.Builder mapBytecodeHash(UnaryOperator<String> mapper) {
    // An unset value skips the mapper, and a null result clears the field.
    return setBytecodeHash(getBytecodeHash().map(mapper));
  }

  /** Clears the value to be returned by {@link LibraryInstanceHash#getBytecodeHash()}. */
  public LibraryInstanceHash.Builder clearBytecodeHash() {
    bytecodeHash = null;
    return (LibraryInstanceHash.Builder) this;
  }

  /** @see LibraryInstanceHash#getBytecodeHash() */
  public Optional<String> getBytecodeHash() {
    return Optional.ofNullable(bytecodeHash);
  }

  /**
   * Sets the value to be returned by {@link LibraryInstanceHash#getFilename()}.
   * @param filename value to be set
   * @return {@code this} builder for use in a chained invocation
   */
  public LibraryInstanceHash.Builder setFilename(String filename) {
    // Null is rejected; use setNullableFilename or clearFilename to unset.
    this.filename = Objects.requireNonNull(filename);
    return (LibraryInstanceHash.Builder) this;
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getFilename()}. */
  @JsonProperty("filename")
  public LibraryInstanceHash.Builder setFilename(Optional<? extends String> filename) {
    // Bound to the JSON property "filename"; an empty Optional clears the field.
    if (filename.isPresent()) {
      return setFilename(filename.get());
    } else {
      return clearFilename();
    }
  }

  /** Sets or clears the value to be returned by {@link LibraryInstanceHash#getFilename()}. */
  public LibraryInstanceHash.Builder setNullableFilename(@Nullable String filename) {
    if (filename != null) {
      return setFilename(filename);
    } else {
      return clearFilename();
    }
  }

  /** Maps the value to be returned by {@link LibraryInstanceHash#getFilename()}. */
  public LibraryInstanceHash.Builder mapFilename(UnaryOperator<String> mapper) {
    // An unset value skips the mapper, and a null result clears the field.
    return setFilename(getFilename().map(mapper));
  }

  /** Clears the value to be returned by {@link LibraryInstanceHash#getFilename()}. */
  public LibraryInstanceHash.Builder clearFilename() {
    filename = null;
    return (LibraryInstanceHash.Builder) this;
  }

  /** @see LibraryInstanceHash#getFilename() */
  public Optional<String> getFilename() {
    return Optional.ofNullable(filename);
  }

  /**
   * Copies values from the given value into this {@code LibraryInstanceHash} builder. Any values
   * defined by both the given value and this builder will be copied,
   * overwriting this builder's values.
   */
  public LibraryInstanceHash.Builder mergeFrom(LibraryInstanceHash value) {
    // Only present values are copied, so an absent field never clears this builder. If this
    // builder has filename "a.jar" and the value has none, the filename stays "a.jar".
    value.getSha1().ifPresent(this::setSha1);
    value.getSha2().ifPresent(this::setSha2);
    value.getBytecodeHash().ifPresent(this::setBytecodeHash);
    value.getFilename().ifPresent(this::setFilename);
    return (LibraryInstanceHash.Builder) this;
  }

  /**
   * Copies values from the given builder into this {@code LibraryInstanceHash} builder. Any values
   * defined by both the given builder and this builder will be copied,
   * overwriting this builder's values.
   */
  public LibraryInstanceHash.Builder mergeFrom(LibraryInstanceHash.Builder template) {
    // Same rule as mergeFrom(LibraryInstanceHash): fields unset in the template leave this
    // builder's values untouched.
    template.getSha1().ifPresent(this::setSha1);
    template.getSha2().ifPresent(this::setSha2);
    template.getBytecodeHash().ifPresent(this::setBytecodeHash);
    template.getFilename().ifPresent(this::setFilename);
    return (LibraryInstanceHash.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public LibraryInstanceHash.Builder clear() {
    // Resets to whatever a newly constructed builder holds, instead of assigning null directly.
    LibraryInstanceHash_Builder defaultInstance = new LibraryInstanceHash.Builder();
    this.sha1 = defaultInstance.sha1;
    this.sha2 = defaultInstance.sha2;
    this.bytecodeHash = defaultInstance.bytecodeHash;
    this.filename = defaultInstance.filename;
    return (LibraryInstanceHash.Builder) this;
  }

  /**
   * Returns a newly-created {@link LibraryInstanceHash} based on the contents of the {@code LibraryInstanceHash.Builder}.
   */
  public LibraryInstanceHash build() {
    // No field is required. An empty builder builds a value with all four getters empty, and later
    // changes to the builder do not affect the built value.
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link LibraryInstanceHash} based on the contents of the
   * {@code LibraryInstanceHash.Builder}; intended for use in tests.
   */
  @VisibleForTesting
  public LibraryInstanceHash buildPartial() {
    // Builds without the checks that build() applies; its toBuilder keeps producing partials.
    return new Partial(this);
  }

  /**
   * Marks instances created by this builder so that from() can copy their fields directly.
   */
  private abstract static class Rebuildable implements LibraryInstanceHash {
    public abstract LibraryInstanceHash.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final String sha1;
    private final String sha2;
    private final String bytecodeHash;
    private final String filename;

    private Value(LibraryInstanceHash_Builder builder) {
      this.sha1 = builder.sha1;
      this.sha2 = builder.sha2;
      this.bytecodeHash = builder.bytecodeHash;
      this.filename = builder.filename;
    }

    @JsonProperty("sha1")
    @Override
    public Optional<String> getSha1() {
      return Optional.ofNullable(sha1);
    }

    @JsonProperty("sha2")
    @Override
    public Optional<String> getSha2() {
      return Optional.ofNullable(sha2);
    }

    @JsonProperty("bytecodeHash")
    @Override
    public Optional<String> getBytecodeHash() {
      return Optional.ofNullable(bytecodeHash);
    }

    @JsonProperty("filename")
    @Override
    public Optional<String> getFilename() {
      return Optional.ofNullable(filename);
    }

    @Override
    public LibraryInstanceHash.Builder toBuilder() {
      // Assigns fields directly so unset (null) fields stay unset without passing through the
      // non-null setters.
      LibraryInstanceHash_Builder builder = new LibraryInstanceHash.Builder();
      builder.sha1 = this.sha1;
      builder.sha2 = this.sha2;
      builder.bytecodeHash = this.bytecodeHash;
      builder.filename = this.filename;
      return (LibraryInstanceHash.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value with equal fields is equal. A Partial or another LibraryInstanceHash
      // implementation holding the same data is not.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(this.sha1, other.sha1)
          && Objects.equals(this.sha2, other.sha2)
          && Objects.equals(this.bytecodeHash, other.bytecodeHash)
          && Objects.equals(this.filename, other.filename);
    }

    @Override
    public int hashCode() {
      // Uses the same four fields as equals, so equal values hash alike.
      return Objects.hash(sha1, sha2, bytecodeHash, filename);
    }

    @Override
    public String toString() {
      // Unset fields are omitted. With sha1 "ab" and filename "x.jar" set, this gives
      // "LibraryInstanceHash{sha1=ab, filename=x.jar}".
      StringBuilder result = new StringBuilder("LibraryInstanceHash{");
      String separator = "";
      if (sha1 != null) {
        result.append(separator).append("sha1=").append(sha1);
        separator = ", ";
      }
      if (sha2 != null) {
        result.append(separator).append("sha2=").append(sha2);
        separator = ", ";
      }
      if (bytecodeHash != null) {
        result.append(separator).append("bytecodeHash=").append(bytecodeHash);
        separator = ", ";
      }
      if (filename != null) {
        // This is the last field, so the separator is not advanced.
        result.append(separator).append("filename=").append(filename);
      }
      return result.append("}").toString();
    }
  }

  private static final class Partial extends Rebuildable {
    private final String sha1;
    private final String sha2;
    private final String bytecodeHash;
    private final String filename;

    Partial(LibraryInstanceHash_Builder builder) {
      this.sha1 = builder.sha1;
      this.sha2 = builder.sha2;
      this.bytecodeHash = builder.bytecodeHash;
      this.filename = builder.filename;
    }

    @JsonProperty("sha1")
    @Override
    public Optional<String> getSha1() {
      return Optional.ofNullable(sha1);
    }

    @JsonProperty("sha2")
    @Override
    public Optional<String> getSha2() {
      return Optional.ofNullable(sha2);
    }

    @JsonProperty("bytecodeHash")
    @Override
    public Optional<String> getBytecodeHash() {
      return Optional.ofNullable(bytecodeHash);
    }

    @JsonProperty("filename")
    @Override
    public Optional<String> getFilename() {
      return Optional.ofNullable(filename);
    }

    /**
     * Overrides build() so that a builder obtained from a partial never produces a full Value.
     */
    private static class PartialBuilder extends LibraryInstanceHash.Builder {
      @Override
      public LibraryInstanceHash build() {
        return buildPartial();
      }
    }

    @Override
    public LibraryInstanceHash.Builder toBuilder() {
      // Uses PartialBuilder so that toBuilder().build() on a partial returns another partial.
      LibraryInstanceHash_Builder builder = new PartialBuilder();
      builder.sha1 = this.sha1;
      builder.sha2 = this.sha2;
      builder.bytecodeHash = this.bytecodeHash;
      builder.filename = this.filename;
      return (LibraryInstanceHash.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Partials equal only other partials with the same fields, never a Value.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(this.sha1, other.sha1)
          && Objects.equals(this.sha2, other.sha2)
          && Objects.equals(this.bytecodeHash, other.bytecodeHash)
          && Objects.equals(this.filename, other.filename);
    }

    @Override
    public int hashCode() {
      return Objects.hash(sha1, sha2, bytecodeHash, filename);
    }

    @Override
    public String toString() {
      // Same layout as Value.toString, prefixed with "partial" so the two can be told apart in
      // output.
      StringBuilder result = new StringBuilder("partial LibraryInstanceHash{");
      String separator = "";
      if (sha1 != null) {
        result.append(separator).append("sha1=").append(sha1);
        separator = ", ";
      }
      if (sha2 != null) {
        result.append(separator).append("sha2=").append(sha2);
        separator = ", ";
      }
      if (bytecodeHash != null) {
        result.append(separator).append("bytecodeHash=").append(bytecodeHash);
        separator = ", ";
      }
      if (filename != null) {
        result.append(separator).append("filename=").append(filename);
      }
      return result.append("}").toString();
    }
  }
}
