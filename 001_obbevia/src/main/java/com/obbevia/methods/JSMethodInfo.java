package com.obbevia.methods;

import com.obbevia.analysis.latte.genids.Id;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * A JavaScript function, named by the id the latte analysis gives it: the class name is the id's
 * file, the method name its components. The module is the npm package the file belongs to, or
 * null for the project's own files.
 */
public class JSMethodInfo implements MethodInfo {

  private final String moduleName;
  private final Id id;

  public JSMethodInfo(Id id) {
    this(null, id);
  }

  public JSMethodInfo(String moduleName, Id id) {
    this.moduleName = moduleName;
    this.id = id;
  }

  public Id getId() {
    return id;
  }

  /**
   * The file of this function: the id's file, under {@code node_modules/<module>} when the
   * function belongs to a package.
   */
  public Path getPath() {
    return moduleName == null
        ? Paths.get(id.getFilename())
        : Paths.get("node_modules", moduleName, id.getFilename());
  }

  @Override
  public String getModuleName() {
    return moduleName;
  }

  @Override
  public String getClassName() {
    return id.getFilename();
  }

  @Override
  public String getMethodName() {
    return id.idComponentsToString();
  }

  @Override
  public String getDesc() {
    return "";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof JSMethodInfo)) {
      return false;
    }
    JSMethodInfo that = (JSMethodInfo) o;
    return Objects.equals(moduleName, that.moduleName) && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(moduleName, id);
  }

  @Override
  public String toString() {
    return (moduleName == null ? "" : moduleName + ":") + id;
  }
}
