/*
 * Maps entries of Trash's YAML config by package, version and repo keys. Package and version are
 * required, and repo is optional.
 */
package com.obbevia.engine.component.golang;

public class TrashVendorConfDeserializer extends CommonDeserializer {
  @Override
  protected String getNameField() {
    return "package";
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
    return "TrashVendorConfDeserializer";
  }
}
