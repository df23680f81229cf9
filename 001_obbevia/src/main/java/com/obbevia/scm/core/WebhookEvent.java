/*
 * Webhook event kinds, with a lookup from event names.
 */
package com.obbevia.scm.core;

/**
 * A webhook event enum
 *
 */
public enum WebhookEvent {

  PUSH("push"),
  REPOSITORY("repository");

  private final String githubName;

  WebhookEvent(String githubName) {
    this.githubName = githubName;
  }

  /**
   * Compares the uppercased input against constant names, so "push" gives PUSH; unknown names
   * return null, and a null name throws NullPointerException.
   */
  public static WebhookEvent fromGithubName(String name) {
    try {
      return valueOf(name.toUpperCase());
    } catch (IllegalArgumentException e) {
      return null;
    }

  }
}
