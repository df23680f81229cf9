/*
 * Stand-in for the SDK's Link type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A link of a report element: its relation name and target.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class Link {

  private final String rel;
  private final String href;

  public Link(String rel, String href) {
    this.rel = rel;
    this.href = href;
  }

  public String getRel() {
    return rel;
  }

  public String getHref() {
    return href;
  }
}
