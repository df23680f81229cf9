/*
 * Tells an individual target from a collection, as held by SCMTarget.
 */
package com.obbevia.scm.core;

public enum TargetType {

  INDIVIDUAL,
  COLLECTION

}
