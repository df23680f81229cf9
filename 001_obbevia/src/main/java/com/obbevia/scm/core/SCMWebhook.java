/*
 * Holds a webhook's id, target URI, subscribed WebhookEvent set and active flag, with a
 * MoreObjects-based toString.
 */
package com.obbevia.scm.core;

import com.google.common.base.MoreObjects;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class SCMWebhook {

  private String id;
  private URI url;
  private Set<WebhookEvent> events;
  private boolean active;

  /**
   * Leaves every field at its default: null references and active false.
   */
  private SCMWebhook() {

  }

  public SCMWebhook(String id, URI url, Set<WebhookEvent> events, boolean active) {
    this.id = id;
    this.url = url;
    // Wraps the caller's set in an unmodifiable view without copying it, so later changes to that
    // set show through getEvents; a null set throws NullPointerException.
    this.events = Collections.unmodifiableSet(events);
    this.active = active;
  }

  public String getId() {
    return id;
  }

  public URI getUrl() {
    return url;
  }

  public Set<WebhookEvent> getEvents() {
    return events;
  }

  public boolean isActive() {
    return active;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("url", url)
        .add("events", events)
        .add("active", active)
        .toString();
  }
}
