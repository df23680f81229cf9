/*
 * Maps Godeps.json Deps entries: ImportPath is the name and Rev the required version. There is no
 * repo key, so repository is null.
 */
package com.obbevia.engine.component.golang;

public class GodepJsonDeserializer extends CommonDeserializer {

  @Override
  protected String getNameField() {
    return "ImportPath";
  }

  @Override
  protected String getVersionField() {
    return "Rev";
  }

  @Override
  protected String getRepoField() {
    return null;
  }

  @Override
  protected String getDeserializerName() {
    return "GodepJsonDeserializer";
  }
}
