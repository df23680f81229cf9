/*
 * Checked exception whose message explains why a required tool is missing or too old.
 */
package com.obbevia.util.system;

public class SystemItemRequirementNotMetException extends Exception {

  private static final long serialVersionUID = 6867980654720778490L;

  public SystemItemRequirementNotMetException(final String message) {
    super(message);
  }
}
