/*
 * Implements Config as an immutable value. The three fields are fixed in the constructor, and each
 * with-method returns this when the value is unchanged or a new instance otherwise. equals,
 * hashCode and toString cover all three fields. Instances come from a staged builder whose
 * interfaces require backEnd, then debug, then an optional file before build. The Builder records
 * which attributes were set in bit masks and rejects both repeated and missing required ones.
 * copyOf reuses an existing ImmutableConfig or copies any other Config through the same builder.
 */
package com.obbevia.sgl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.obbevia.sgl.backends.BackEnd;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

@SuppressWarnings({"all"})
public final class ImmutableConfig extends Config {
  private final BackEnd backEnd;
  private final boolean debug;
  // Null means no file is set, and file() wraps it back into an Optional.
  private final String file;

  private ImmutableConfig(BackEnd backEnd, boolean debug, String file) {
    this.backEnd = backEnd;
    this.debug = debug;
    this.file = file;
  }

  @Override
  public BackEnd backEnd() {
    return this.backEnd;
  }

  @Override
  public boolean debug() {
    return this.debug;
  }

  @Override
  public Optional<String> file() {
    return Optional.ofNullable(file);
  }

  public final ImmutableConfig withBackEnd(BackEnd value) {
    // The same reference returns this without allocating; otherwise a null value is rejected below
    // with a NullPointerException naming backEnd.
    if (this.backEnd == value) return this;
    BackEnd newValue = Objects.requireNonNull(value, "backEnd");
    return new ImmutableConfig(newValue, this.debug, this.file);
  }

  public final ImmutableConfig withDebug(boolean value) {
    if (this.debug == value) return this;
    return new ImmutableConfig(this.backEnd, value, this.file);
  }

  public final ImmutableConfig withFile(String value) {
    // Unlike withBackEnd, null is rejected before comparing, and the comparison uses equals, so an
    // equal but distinct string also returns this.
    String newValue = Objects.requireNonNull(value, "file");
    if (Objects.equals(this.file, newValue)) return this;
    return new ImmutableConfig(this.backEnd, this.debug, newValue);
  }

  public final ImmutableConfig withFile(Optional<String> optional) {
    // An empty Optional maps to null, so this overload is the only with-method that can clear the
    // file.
    String value = optional.orElse(null);
    if (Objects.equals(this.file, value)) return this;
    return new ImmutableConfig(this.backEnd, this.debug, value);
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableConfig
        && equalTo((ImmutableConfig) another);
  }

  private boolean equalTo(ImmutableConfig another) {
    // backEnd is never null, because the builder and withBackEnd both require it, so equals is
    // called on it directly; file may be null, so Objects.equals is used.
    return backEnd.equals(another.backEnd)
        && debug == another.debug
        && Objects.equals(file, another.file);
  }

  @Override
  public int hashCode() {
    // Each field is folded in as h = h*33 + hash, since h += (h << 5) + x equals that, so field
    // order matters and overflow just wraps; for example, the first step gives 177573 plus
    // backEnd's hash.
    int h = 5381;
    h += (h << 5) + backEnd.hashCode();
    h += (h << 5) + Booleans.hashCode(debug);
    h += (h << 5) + Objects.hashCode(file);
    return h;
  }

  @Override
  public String toString() {
    // omitNullValues drops file from the text when no file is set, leaving only backEnd and debug.
    return MoreObjects.toStringHelper("Config")
        .omitNullValues()
        .add("backEnd", backEnd)
        .add("debug", debug)
        .add("file", file)
        .toString();
  }

  public static ImmutableConfig copyOf(Config instance) {
    // An ImmutableConfig cannot change, so it is returned as is rather than copied.
    if (instance instanceof ImmutableConfig) {
      return (ImmutableConfig) instance;
    }
    // The Optional overload of file lets an absent file pass through and stay null.
    return ImmutableConfig.builder()
        .backEnd(instance.backEnd())
        .debug(instance.debug())
        .file(instance.file())
        .build();
  }

  // Only the first stage is exposed, so callers must give backEnd and then debug before file or
  // build become reachable.
  public static BackEndBuildStage builder() {
    return new Builder();
  }

  public interface BackEndBuildStage {
    DebugBuildStage backEnd(BackEnd backEnd);
  }

  public interface DebugBuildStage {
    BuildFinal debug(boolean debug);
  }

  // The final stage takes file at most once and may call build at any point.
  public interface BuildFinal {
    BuildFinal file(String file);
    BuildFinal file(Optional<String> file);
    ImmutableConfig build();
  }

  public static final class Builder implements BackEndBuildStage, DebugBuildStage, BuildFinal {
    /**
     * Each required attribute owns a bit in initBits, which starts at 0x3 and loses a bit as each
     * attribute is given; build needs initBits to be 0. OPT_BIT_FILE also has the value 0x1 but
     * lives in the separate optBits mask, where a set bit means the file was given.
     */
    private static final long INIT_BIT_BACK_END = 0x1L;
    private static final long INIT_BIT_DEBUG = 0x2L;
    private static final long OPT_BIT_FILE = 0x1L;
    private long initBits = 0x3L;
    private long optBits;

    private BackEnd backEnd;
    private boolean debug;
    private String file;

    private Builder() {
    }

    @Override
    public final Builder backEnd(BackEnd backEnd) {
      // Setting an attribute a second time throws IllegalStateException instead of overwriting it.
      checkNotIsSet(backEndIsSet(), "backEnd");
      this.backEnd = Objects.requireNonNull(backEnd, "backEnd");
      initBits &= ~INIT_BIT_BACK_END;
      return this;
    }

    @Override
    public final Builder debug(boolean debug) {
      checkNotIsSet(debugIsSet(), "debug");
      this.debug = debug;
      initBits &= ~INIT_BIT_DEBUG;
      return this;
    }

    @Override
    public final Builder file(String file) {
      checkNotIsSet(fileIsSet(), "file");
      this.file = Objects.requireNonNull(file, "file");
      optBits |= OPT_BIT_FILE;
      return this;
    }

    @Override
    public final Builder file(Optional<String> file) {
      checkNotIsSet(fileIsSet(), "file");
      // An empty Optional leaves file null but still marks it as given, so a later file call
      // throws.
      this.file = file.orElse(null);
      optBits |= OPT_BIT_FILE;
      return this;
    }

    public ImmutableConfig build() {
      checkRequiredAttributes();
      return new ImmutableConfig(backEnd, debug, file);
    }

    private boolean fileIsSet() {
      return (optBits & OPT_BIT_FILE) != 0;
    }

    private boolean backEndIsSet() {
      return (initBits & INIT_BIT_BACK_END) == 0;
    }

    private boolean debugIsSet() {
      return (initBits & INIT_BIT_DEBUG) == 0;
    }

    private void checkNotIsSet(boolean isSet, String name) {
      if (isSet) throw new IllegalStateException("Builder of Config is strict, attribute is already set: ".concat(name));
    }

    private void checkRequiredAttributes() {
      // Any bit left in initBits fails the build; for example, initBits 0x2 means debug was never
      // given, and the message lists [debug].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if (!backEndIsSet()) attributes.add("backEnd");
      if (!debugIsSet()) attributes.add("debug");
      return "Cannot build Config, some of required attributes are not set " + attributes;
    }
  }
}
