/*
 * Carries one found system item with its version and one titled value. A caller fills the fields
 * through Builder's chained with methods, and build() copies them into a result that cannot
 * change. Builder checks nothing, so any field left unset stays null, and one builder can produce
 * several results.
 */
package com.obbevia.util.system;

/**
 * What was found of one {@link SystemItem}: its version and one titled value (a path, a name or a
 * vendor).
 */
public class SystemInfoResult {
  private final SystemItem item;
  private final String version;
  private final String valueTitle;
  private final String value;

  /**
   * Private, so Builder.build() is the only way to create a result.
   */
  private SystemInfoResult(Builder builder) {
    this.item = builder.item;
    this.version = builder.version;
    this.valueTitle = builder.valueTitle;
    this.value = builder.value;
  }

  public SystemItem getItem() {
    return item;
  }

  public String getVersion() {
    return version;
  }

  public String getValueTitle() {
    return valueTitle;
  }

  public String getValue() {
    return value;
  }

  public static class Builder {
    private SystemItem item;
    private String version;
    private String valueTitle;
    private String value;

    public Builder withItem(SystemItem item) {
      this.item = item;
      return this;
    }

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Builder withValueTitle(String valueTitle) {
      this.valueTitle = valueTitle;
      return this;
    }

    public Builder withValue(String value) {
      this.value = value;
      return this;
    }

    public SystemInfoResult build() {
      return new SystemInfoResult(this);
    }
  }
}
