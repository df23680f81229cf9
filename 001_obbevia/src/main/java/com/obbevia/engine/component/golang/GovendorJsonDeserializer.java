/*
 * Maps govendor entries by path and revision. Revision is optional, so an entry without it gets an
 * empty revision, and repository stays null.
 */
package com.obbevia.engine.component.golang;

public class GovendorJsonDeserializer extends CommonDeserializer {

  @Override
  protected String getNameField() {
    return "path";
  }

  @Override
  protected String getVersionField() {
    return "revision";
  }

  @Override
  protected boolean isVersionFieldCompulsory() {
    return false;
  }

  @Override
  protected String getRepoField() {
    return null;
  }

  @Override
  protected String getDeserializerName() {
    return "GovendorJsonDeserializer";
  }

}
