/*
 * Maps glide.lock entries by name, version and repo. Name and version must be non-blank, and a
 * missing repo leaves repository null.
 */
package com.obbevia.engine.component.golang;

public class GlideLockDeserializer extends CommonDeserializer {

  @Override
  protected String getNameField() {
    return "name";
  }

  @Override
  protected String getVersionField() {
    return "version";
  }

  @Override
  protected String getRepoField() {
    return "repo";
  }

  @Override
  protected String getDeserializerName() {
    return "GlideLockDeserializer";
  }
}
