/*
 * Collects the fields of a VeracodeScan through chained setters and turns them into either a fully
 * checked immutable value or a partial one. Required properties are tracked in an EnumSet of unset
 * entries: each setter removes its entry, and the getters and build() check that set. env is
 * optional and starts as null. evidence starts as the shared empty ImmutableList and is copied
 * into an ArrayList only on the first change, so a built value's list can be shared with a builder
 * until that builder modifies it. Built values turn back into builders through toBuilder, and
 * mergeFrom copies a property only when a fresh builder leaves it unset or holds a different
 * value.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.obbevia.api.data.evidence.Evidence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

import javax.annotation.Nullable;

/**
 * Builder for {@link VeracodeScan}.
 */
abstract class VeracodeScan_Builder {
  /**
   * Returns a new {@code VeracodeScan} builder based on the values described
   * by the {@code value}.
   */
  public static VeracodeScan.Builder from(VeracodeScan value) {
    // Value and Partial are the only Rebuildable types, and both are private here. They rebuild
    // directly, so a Partial keeps its unset set and its builder kind. Any other implementation is
    // copied into a fresh builder through mergeFrom.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    }
    return new VeracodeScan.Builder().mergeFrom(value);
  }

  /**
   * Holds one constant per required property; env and evidence have none because env may be null
   * and evidence defaults to empty. toString returns the property name, so the build() message
   * lists entries like [accountId, scanId].
   */
  private enum Property {
    ACCOUNT_ID("accountId"),
    APP_ID("appId"),
    APP_NAME("appName"),
    APP_VERSION("appVersion"),
    SCAN_ID("scanId");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private String accountId;
  @Nullable private String env = null;
  private String appId;
  private String appName;
  private long appVersion;
  /**
   * While this is an ImmutableList it may be the same instance a Value holds (see toBuilder), so
   * every mutating method first swaps it for an ArrayList copy. Every other assignment stores an
   * ArrayList, which the cast in addAllEvidence relies on.
   */
  private List<Evidence> evidence = ImmutableList.of();
  private UUID scanId;
  /**
   * Starts with all five constants, and each required setter removes one. The field is final, so
   * clear() refills this same set instead of replacing it.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /** @see VeracodeScan#getAccountId */
  @JsonProperty("accountId")
  public VeracodeScan.Builder setAccountId(String accountId) {
    // requireNonNull throws before the field or the unset set changes, so a failed call leaves the
    // builder as it was.
    this.accountId = Objects.requireNonNull(accountId);
    _unsetProperties.remove(Property.ACCOUNT_ID);
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getAccountId */
  public VeracodeScan.Builder mapAccountId(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    // getAccountId throws IllegalStateException when nothing was set, so mapping needs a prior
    // set. A mapper that returns null fails inside setAccountId.
    return setAccountId(mapper.apply(getAccountId()));
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setAccountId}.
   *
   * @throws IllegalStateException if the value has not been set
   */
  public String getAccountId() {
    // This checks the unset set rather than the field for null, because the field can hold an
    // earlier value after clear() only if a constructor preset it.
    Preconditions.checkState(!_unsetProperties.contains(Property.ACCOUNT_ID),
        "accountId not set");
    return accountId;
  }

  /** @see VeracodeScan#getEnv */
  @JsonProperty("env")
  public VeracodeScan.Builder setEnv(@Nullable String env) {
    // env has no Property entry, so passing null is allowed and simply resets it.
    this.env = env;
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getEnv */
  public VeracodeScan.Builder mapEnv(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    // The mapper is skipped while env is null, so a null env stays null. A mapper that returns
    // null clears env.
    String env = getEnv();
    if (env != null) {
      setEnv(mapper.apply(env));
    }
    return (VeracodeScan.Builder) this;
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setEnv}.
   */
  @Nullable
  public String getEnv() {
    return env;
  }

  /** @see VeracodeScan#getAppId */
  @JsonProperty("appId")
  public VeracodeScan.Builder setAppId(String appId) {
    this.appId = Objects.requireNonNull(appId);
    _unsetProperties.remove(Property.APP_ID);
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getAppId */
  public VeracodeScan.Builder mapAppId(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setAppId(mapper.apply(getAppId()));
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setAppId}.
   *
   * @throws IllegalStateException if the value has not been set
   */
  public String getAppId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.APP_ID),
        "appId not set");
    return appId;
  }

  /** @see VeracodeScan#getAppName */
  @JsonProperty("appName")
  public VeracodeScan.Builder setAppName(String appName) {
    this.appName = Objects.requireNonNull(appName);
    _unsetProperties.remove(Property.APP_NAME);
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getAppName */
  public VeracodeScan.Builder mapAppName(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setAppName(mapper.apply(getAppName()));
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setAppName}.
   *
   * @throws IllegalStateException if the value has not been set
   */
  public String getAppName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.APP_NAME),
        "appName not set");
    return appName;
  }

  /** @see VeracodeScan#getAppVersion */
  @JsonProperty("appVersion")
  public VeracodeScan.Builder setAppVersion(long appVersion) {
    // The long has no null state, so 0 is a legal value. Whether it was set is known only from the
    // unset set.
    this.appVersion = appVersion;
    _unsetProperties.remove(Property.APP_VERSION);
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getAppVersion */
  public VeracodeScan.Builder mapAppVersion(LongUnaryOperator mapper) {
    Objects.requireNonNull(mapper);
    return setAppVersion(mapper.applyAsLong(getAppVersion()));
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setAppVersion}.
   *
   * @throws IllegalStateException if the value has not been set
   */
  public long getAppVersion() {
    Preconditions.checkState(!_unsetProperties.contains(Property.APP_VERSION),
        "appVersion not set");
    return appVersion;
  }

  /**
   * Adds one element to the {@code evidence} list.
   *
   * @param element a {@code evidence} element
   */
  public VeracodeScan.Builder addEvidence(Evidence element) {
    // Copy-on-write: the shared immutable list is replaced by a private ArrayList before the first
    // add.
    if (evidence instanceof ImmutableList) {
      evidence = new ArrayList<Evidence>(evidence);
    }
    // The null check runs after the copy, so a null element leaves the list converted but with no
    // new entry.
    evidence.add(Objects.requireNonNull(element));
    return (VeracodeScan.Builder) this;
  }

  /**
   * Adds elements to the {@code evidence} list.
   *
   * @param elements an array of {@code evidence} elements
   */
  public VeracodeScan.Builder addEvidence(Evidence... elements) {
    // Arrays.asList wraps the array, and its spliterator reports SIZED, so capacity is reserved
    // once before the adds.
    return addAllEvidence(Arrays.asList(elements));
  }

  /**
   * Adds elements to the {@code evidence} list, in the order they're retrieved by
   * {@code elements}.
   *
   * @param elements a spliterator of {@code evidence} elements
   */
  public VeracodeScan.Builder addAllEvidence(Spliterator<? extends Evidence> elements) {
    // For a SIZED source, capacity is reserved ahead: with 3 elements held and 5 incoming,
    // ensureCapacity(8). A size of 0 or above Integer.MAX_VALUE skips this step, so an empty
    // source leaves an ImmutableList unconverted.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        if (evidence instanceof ImmutableList) {
          evidence = new ArrayList<Evidence>(evidence);
        }
        ((ArrayList<Evidence>) evidence).ensureCapacity(evidence.size() + (int) elementsSize);
      }
    }
    // Each element goes through addEvidence, so a null element throws after the elements before it
    // have already been added.
    elements.forEachRemaining(this::addEvidence);
    return (VeracodeScan.Builder) this;
  }

  /**
   * Adds elements to the {@code evidence} list, in the order they're retrieved by
   * {@code elements}.
   *
   * @param elements a stream of {@code evidence} elements
   */
  public VeracodeScan.Builder addAllEvidence(BaseStream<? extends Evidence, ?> elements) {
    // Calling spliterator() is a terminal operation, so the stream cannot be used afterwards.
    return addAllEvidence(elements.spliterator());
  }

  /**
   * Adds elements to the {@code evidence} list, in the order they're retrieved by
   * {@code elements}.
   *
   * @param elements an iterable of {@code evidence} elements
   */
  @JsonProperty("evidence")
  public VeracodeScan.Builder addAllEvidence(Iterable<? extends Evidence> elements) {
    // Jackson uses this for the "evidence" JSON property. Each call appends to the list and does
    // not replace it.
    return addAllEvidence(elements.spliterator());
  }

  /**
   * Modifies the {@code evidence} list.
   *
   * @param mutator a consumer that modifies the list of {@code evidence} elements
   */
  public VeracodeScan.Builder mutateEvidence(Consumer<? super List<Evidence>> mutator) {
    if (evidence instanceof ImmutableList) {
      evidence = new ArrayList<Evidence>(evidence);
    }
    // The mutator receives the builder's own ArrayList, so its changes apply directly and skip the
    // per-element null check in addEvidence.
    mutator.accept(evidence);
    return (VeracodeScan.Builder) this;
  }

  /**
   * Clears the list {@code evidence}.
   */
  public VeracodeScan.Builder clearEvidence() {
    // An ImmutableList may be shared and cannot be cleared in place, so it is replaced by the
    // empty instance. A private ArrayList is emptied in place.
    if (evidence instanceof ImmutableList) {
      evidence = ImmutableList.of();
    } else {
      evidence.clear();
    }
    return (VeracodeScan.Builder) this;
  }

  /**
   * Returns the elements that were previously added to the list {@code evidence}.
   */
  public List<Evidence> getEvidence() {
    // The list is converted first so the returned unmodifiable view wraps the builder's own
    // ArrayList. Later additions through this builder therefore show up in the view.
    if (evidence instanceof ImmutableList) {
      evidence = new ArrayList<Evidence>(evidence);
    }
    return Collections.unmodifiableList(evidence);
  }

  /** @see VeracodeScan#getScanId */
  @JsonProperty("scanId")
  public VeracodeScan.Builder setScanId(UUID scanId) {
    this.scanId = Objects.requireNonNull(scanId);
    _unsetProperties.remove(Property.SCAN_ID);
    return (VeracodeScan.Builder) this;
  }

  /** @see VeracodeScan#getScanId */
  public VeracodeScan.Builder mapScanId(UnaryOperator<UUID> mapper) {
    Objects.requireNonNull(mapper);
    return setScanId(mapper.apply(getScanId()));
  }

  /**
   * Returns a value for this builder that was previously set by a call to {@link #setScanId}.
   *
   * @throws IllegalStateException if the value has not been set
   */
  public UUID getScanId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.SCAN_ID),
        "scanId not set");
    return scanId;
  }

  /**
   * Sets all property values using the given {@code VeracodeScan} value as a template.
   */
  public VeracodeScan.Builder mergeFrom(VeracodeScan value) {
    // A fresh builder shows what the constructor presets. A property is copied when the fresh
    // builder leaves it unset, or when value differs from that preset. The || short-circuits, so
    // defaults.getAccountId() is never called while it would throw. If the preset equals value's
    // field, this builder keeps whatever it already holds.
    VeracodeScan_Builder defaults = new VeracodeScan.Builder();
    if (defaults._unsetProperties.contains(Property.ACCOUNT_ID)
        || !Objects.equals(value.getAccountId(), defaults.getAccountId())) {
      setAccountId(value.getAccountId());
    }
    // env has no unset tracking and is copied only when it differs from the fresh builder's env.
    // With a null default, a null env in value leaves this builder's env unchanged.
    if (!Objects.equals(value.getEnv(), defaults.getEnv())) {
      setEnv(value.getEnv());
    }
    if (defaults._unsetProperties.contains(Property.APP_ID)
        || !Objects.equals(value.getAppId(), defaults.getAppId())) {
      setAppId(value.getAppId());
    }
    if (defaults._unsetProperties.contains(Property.APP_NAME)
        || !Objects.equals(value.getAppName(), defaults.getAppName())) {
      setAppName(value.getAppName());
    }
    if (defaults._unsetProperties.contains(Property.APP_VERSION)
        || value.getAppVersion() != defaults.getAppVersion()) {
      // The primitive is compared with != since Objects.equals would box it. Example: value 3,
      // preset 0, so 3 is copied.
      setAppVersion(value.getAppVersion());
    }
    // The == test matches only while this builder still holds the shared ImmutableList.of()
    // instance, meaning evidence was never touched. A Value's evidence is already an
    // ImmutableList, so it can be adopted without adding elements one by one. In every other case
    // the elements are appended.
    if ((value instanceof Value) && (evidence == ImmutableList.<Evidence>of())) {
      evidence = ImmutableList.copyOf(value.getEvidence());
    } else {
      addAllEvidence(value.getEvidence());
    }
    if (defaults._unsetProperties.contains(Property.SCAN_ID)
        || !Objects.equals(value.getScanId(), defaults.getScanId())) {
      setScanId(value.getScanId());
    }
    return (VeracodeScan.Builder) this;
  }

  /**
   * Copies values from the given {@code VeracodeScan.Builder} to this builder.
   */
  public VeracodeScan.Builder mergeFrom(VeracodeScan.Builder template) {
    // The alias is typed as this class so the template's private fields are readable. A property
    // is copied only when the template has set it and it passes the same default test used by the
    // other mergeFrom.
    VeracodeScan_Builder builder = template;
    VeracodeScan_Builder defaults = new VeracodeScan.Builder();
    if (!builder._unsetProperties.contains(Property.ACCOUNT_ID)
        && (defaults._unsetProperties.contains(Property.ACCOUNT_ID)
        || !Objects.equals(template.getAccountId(), defaults.getAccountId()))) {
      setAccountId(template.getAccountId());
    }
    // env is copied whenever it differs from the fresh builder's env, including a template env of
    // null when the preset is non-null.
    if (!Objects.equals(template.getEnv(), defaults.getEnv())) {
      setEnv(template.getEnv());
    }
    if (!builder._unsetProperties.contains(Property.APP_ID)
        && (defaults._unsetProperties.contains(Property.APP_ID)
        || !Objects.equals(template.getAppId(), defaults.getAppId()))) {
      setAppId(template.getAppId());
    }
    if (!builder._unsetProperties.contains(Property.APP_NAME)
        && (defaults._unsetProperties.contains(Property.APP_NAME)
        || !Objects.equals(template.getAppName(), defaults.getAppName()))) {
      setAppName(template.getAppName());
    }
    if (!builder._unsetProperties.contains(Property.APP_VERSION)
        && (defaults._unsetProperties.contains(Property.APP_VERSION)
        || template.getAppVersion() != defaults.getAppVersion())) {
      setAppVersion(template.getAppVersion());
    }
    // Reading the field directly avoids getEvidence(), which would convert the template's list.
    // The elements are appended to this builder's list.
    addAllEvidence(builder.evidence);
    if (!builder._unsetProperties.contains(Property.SCAN_ID)
        && (defaults._unsetProperties.contains(Property.SCAN_ID)
        || !Objects.equals(template.getScanId(), defaults.getScanId()))) {
      setScanId(template.getScanId());
    }
    return (VeracodeScan.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public VeracodeScan.Builder clear() {
    // Every field returns to a fresh builder's values, so constructor presets reappear. evidence
    // is emptied through clearEvidence rather than taken from the fresh builder.
    VeracodeScan_Builder defaults = new VeracodeScan.Builder();
    this.accountId = defaults.accountId;
    this.env = defaults.env;
    this.appId = defaults.appId;
    this.appName = defaults.appName;
    this.appVersion = defaults.appVersion;
    clearEvidence();
    this.scanId = defaults.scanId;
    // The set is cleared and refilled because the field is final. The result is the fresh
    // builder's unset set, normally all five constants.
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (VeracodeScan.Builder) this;
  }

  /**
   * Returns a newly-created {@link VeracodeScan} based on the contents of the {@code Builder}.
   *
   * @throws IllegalStateException if any required attributes are missing
   */
  public VeracodeScan build() {
    // An incomplete builder fails here, with a message such as "Not set: [appName, scanId]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Value copies evidence into an ImmutableList, so later changes to this builder do not reach
    // the built value.
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link VeracodeScan}
   * for use in unit tests.
   */
  @VisibleForTesting
  public VeracodeScan buildPartial() {
    // No completeness check is done here. Getters on the result for unset properties throw
    // UnsupportedOperationException.
    return new Partial(this);
  }

  /**
   * Common base type that lets from() recognise the implementations defined here and call
   * toBuilder on them.
   */
  private static abstract class Rebuildable implements VeracodeScan {
    public abstract VeracodeScan.Builder toBuilder();
  }

  /**
   * An immutable snapshot of a builder that passed build()'s check, so every required field is
   * non-null.
   */
  private static final class Value extends VeracodeScan_Builder.Rebuildable {
    private final String accountId;
    @Nullable private final String env;
    private final String appId;
    private final String appName;
    private final long appVersion;
    private final ImmutableList<Evidence> evidence;
    private final UUID scanId;

    private Value(VeracodeScan_Builder builder) {
      this.accountId = builder.accountId;
      this.env = builder.env;
      this.appId = builder.appId;
      this.appName = builder.appName;
      this.appVersion = builder.appVersion;
      this.evidence = ImmutableList.copyOf(builder.evidence);
      this.scanId = builder.scanId;
    }

    @JsonProperty("accountId")
    @Override
    public String getAccountId() {
      return accountId;
    }

    @JsonProperty("env")
    @Override
    @Nullable
    public String getEnv() {
      return env;
    }

    @JsonProperty("appId")
    @Override
    public String getAppId() {
      return appId;
    }

    @JsonProperty("appName")
    @Override
    public String getAppName() {
      return appName;
    }

    @JsonProperty("appVersion")
    @Override
    public long getAppVersion() {
      return appVersion;
    }

    @JsonProperty("evidence")
    @Override
    public List<Evidence> getEvidence() {
      return evidence;
    }

    @JsonProperty("scanId")
    @Override
    public UUID getScanId() {
      return scanId;
    }

    @Override
    public VeracodeScan.Builder toBuilder() {
      // The immutable evidence list is handed over as is, and the builder's copy-on-write keeps
      // this Value unchanged. Clearing the unset set marks every required property as set, which
      // holds because build() required it.
      VeracodeScan_Builder builder = new VeracodeScan.Builder();
      builder.accountId = this.accountId;
      builder.env = this.env;
      builder.appId = this.appId;
      builder.appName = this.appName;
      builder.appVersion = this.appVersion;
      builder.evidence = this.evidence;
      builder.scanId = this.scanId;
      builder._unsetProperties.clear();
      return (VeracodeScan.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only other Value instances can be equal, so a Partial holding identical fields is not
      // equal to a Value.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return (Objects.equals(this.accountId, other.accountId))
          && (Objects.equals(this.env, other.env))
          && (Objects.equals(this.appId, other.appId))
          && (Objects.equals(this.appName, other.appName))
          && (this.appVersion == other.appVersion)
          && (Objects.equals(this.evidence, other.evidence))
          && (Objects.equals(this.scanId, other.scanId));
    }

    @Override
    public int hashCode() {
      // The hash uses the same seven fields as equals, which keeps the two consistent.
      return Objects.hash(accountId, env, appId, appName, appVersion, evidence, scanId);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("VeracodeScan{")
          .append("accountId=")
          .append(accountId);
      // env is left out when null, for example VeracodeScan{accountId=a, appId=b, appName=c,
      // appVersion=1, evidence=[], scanId=...}.
      if (env != null) {
        result.append(", ").append("env=").append(env);
      }
      return result
          .append(", ").append("appId=").append(appId)
          .append(", ").append("appName=").append(appName)
          .append(", ").append("appVersion=").append(appVersion)
          .append(", ").append("evidence=").append(evidence)
          .append(", ").append("scanId=").append(scanId)
          .append("}")
          .toString();
    }
  }

  /**
   * A snapshot that may lack required properties. It keeps its own copy of the unset set so each
   * getter can refuse a property that was never set.
   */
  private static final class Partial extends VeracodeScan_Builder.Rebuildable {
    private final String accountId;
    @Nullable private final String env;
    private final String appId;
    private final String appName;
    private final long appVersion;
    private final ImmutableList<Evidence> evidence;
    private final UUID scanId;
    private final EnumSet<Property> _unsetProperties;

    Partial(VeracodeScan_Builder builder) {
      this.accountId = builder.accountId;
      this.env = builder.env;
      this.appId = builder.appId;
      this.appName = builder.appName;
      this.appVersion = builder.appVersion;
      this.evidence = ImmutableList.copyOf(builder.evidence);
      this.scanId = builder.scanId;
      // The set is cloned so later changes to the builder do not alter this snapshot.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("accountId")
    @Override
    public String getAccountId() {
      if (_unsetProperties.contains(Property.ACCOUNT_ID)) {
        throw new UnsupportedOperationException("accountId not set");
      }
      return accountId;
    }

    @JsonProperty("env")
    @Override
    @Nullable
    public String getEnv() {
      return env;
    }

    @JsonProperty("appId")
    @Override
    public String getAppId() {
      if (_unsetProperties.contains(Property.APP_ID)) {
        throw new UnsupportedOperationException("appId not set");
      }
      return appId;
    }

    @JsonProperty("appName")
    @Override
    public String getAppName() {
      if (_unsetProperties.contains(Property.APP_NAME)) {
        throw new UnsupportedOperationException("appName not set");
      }
      return appName;
    }

    @JsonProperty("appVersion")
    @Override
    public long getAppVersion() {
      if (_unsetProperties.contains(Property.APP_VERSION)) {
        throw new UnsupportedOperationException("appVersion not set");
      }
      return appVersion;
    }

    @JsonProperty("evidence")
    @Override
    public List<Evidence> getEvidence() {
      return evidence;
    }

    @JsonProperty("scanId")
    @Override
    public UUID getScanId() {
      if (_unsetProperties.contains(Property.SCAN_ID)) {
        throw new UnsupportedOperationException("scanId not set");
      }
      return scanId;
    }

    /**
     * build() delegates to buildPartial, so a builder made from a Partial keeps producing partials
     * and never throws for missing properties.
     */
    private static class PartialBuilder extends VeracodeScan.Builder {
      @Override
      public VeracodeScan build() {
        return this.buildPartial();
      }
    }

    @Override
    public VeracodeScan.Builder toBuilder() {
      // The unset set is restored exactly, so a rebuilt builder reports the same missing
      // properties as this snapshot.
      VeracodeScan_Builder builder = new PartialBuilder();
      builder.accountId = this.accountId;
      builder.env = this.env;
      builder.appId = this.appId;
      builder.appName = this.appName;
      builder.appVersion = this.appVersion;
      builder.evidence = this.evidence;
      builder.scanId = this.scanId;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(this._unsetProperties);
      return (VeracodeScan.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // The unset sets must match too, so two partials whose fields are equal but whose set
      // properties differ are not equal.
      if (!(obj instanceof VeracodeScan_Builder.Partial)) {
        return false;
      }
      VeracodeScan_Builder.Partial other = (VeracodeScan_Builder.Partial) obj;
      return (Objects.equals(this.accountId, other.accountId))
          && (Objects.equals(this.env, other.env))
          && (Objects.equals(this.appId, other.appId))
          && (Objects.equals(this.appName, other.appName))
          && (this.appVersion == other.appVersion)
          && (Objects.equals(this.evidence, other.evidence))
          && (Objects.equals(this.scanId, other.scanId))
          && (Objects.equals(this._unsetProperties, other._unsetProperties));
    }

    @Override
    public int hashCode() {
      // _unsetProperties is included in the hash, matching its use in equals.
      return Objects.hash(accountId, env, appId, appName, appVersion, evidence, scanId, _unsetProperties);
    }

    @Override
    public String toString() {
      // Only set properties are printed, while evidence is always printed. With only appId set the
      // result is "partial VeracodeScan{appId=b, evidence=[]}". The separator comes after the
      // earlier entries and before scanId, which keeps commas correct around evidence.
      StringBuilder result = new StringBuilder("partial VeracodeScan{");
      if (!_unsetProperties.contains(Property.ACCOUNT_ID)) {
        result.append("accountId=").append(accountId).append(", ");
      }
      if (env != null) {
          result.append("env=").append(env).append(", ");
      }
      if (!_unsetProperties.contains(Property.APP_ID)) {
        result.append("appId=").append(appId).append(", ");
      }
      if (!_unsetProperties.contains(Property.APP_NAME)) {
        result.append("appName=").append(appName).append(", ");
      }
      if (!_unsetProperties.contains(Property.APP_VERSION)) {
        result.append("appVersion=").append(appVersion).append(", ");
      }
      result.append("evidence=").append(evidence);
      if (!_unsetProperties.contains(Property.SCAN_ID)) {
        result.append(", scanId=").append(scanId);
      }
      return result
          .append("}")
          .toString();
    }
  }
}
