/*
 * Kinds of change that can affect library instances, each tagged with a Type that puts the six
 * VULN_ constants under VULNERABILITY and the two LIB_ constants under LIBRARY.
 */
package com.obbevia.api.data.alerts;

@SuppressWarnings("unused")
public enum AffectedSource {
  VULN_RELEASED(Type.VULNERABILITY),
  VULN_UNRELEASED(Type.VULNERABILITY),
  VULN_DELETED(Type.VULNERABILITY),
  VULN_UPDATED(Type.VULNERABILITY),
  VULN_COMPONENT_UPDATE(Type.VULNERABILITY),
  VULN_SEVERITY_UPDATE(Type.VULNERABILITY),
  LIB_VERSION_SYNC(Type.LIBRARY),
  LIB_LICENSE_SYNC(Type.LIBRARY);

  public enum Type {
    LIBRARY, VULNERABILITY
  }

  /**
   * Set once per constant by the constructor and read through getType.
   */
  final Type type;

  AffectedSource(Type type){
    this.type = type;
  }

  public Type getType() {
    return type;
  }
}
