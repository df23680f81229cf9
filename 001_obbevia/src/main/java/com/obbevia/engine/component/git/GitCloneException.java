/*
 * Signals a failed clone or checkout and flags whether the message matches known git
 * authentication failures.
 */
package com.obbevia.engine.component.git;

public class GitCloneException extends Exception {
  private static final long serialVersionUID = -7381414225604783262L;

  private final boolean isAuthError;

  public GitCloneException(String message, Throwable cause) {
    super(message, cause);

    // Classified by message substrings only, so message must be non-null; the no-arg constructor
    // reports false.
    isAuthError = message.contains("unable to read askpass response") || message.contains("Invalid username or password.");
  }

  public GitCloneException(String message) {
    this(message, null);
  }

  public GitCloneException() {
    super("Error cloning repository");
    this.isAuthError = false;
  }

  public boolean isAuthError() {
    return isAuthError;
  }
}
