package com.obbevia.engine.common;

import java.util.Locale;
import java.util.Map;

/**
 * Features that stay off unless the scan attributes (or, for the Maven goal, the environment)
 * turn them on.
 */
public final class FeatureFlag {

  public enum Flag {
    ENABLE_DOTNET,
    ENABLE_CPP,
    ENABLE_MAVEN_NATIVE_COLLECTOR_JGRAPHT;

    /**
     * The directive naming this flag, in lower case as in a directives file.
     */
    public String getDirective() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  private FeatureFlag() {}

  /**
   * @return true when the attribute named by the flag reads "true"
   */
  public static boolean featureIsOn(Flag flag, Map<String, Object> attributes) {
    return Boolean.valueOf(String.valueOf(attributes.get(flag.name())));
  }
}
