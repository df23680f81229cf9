/*
 * Reads a Gopkg.lock TOML file with the toml4j library, which fills the projects list from its
 * [[projects]] tables. Each project is then converted into a GoPackage on request.
 */
package com.obbevia.engine.component.golang;

import com.moandjiezana.toml.Toml;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Java class representing the Gopkg.lock toml file format. <p/> Example file: <p/>
 *
 * [[projects]] name = "cloud.google.com/go" packages = ["storage","compute/metadata"] revision =
 * "2e6a95edb1071d750f6d7db777bf66cd2997af6c" <p/> [[projects]] name =
 * "github.com/Azure/azure-sdk-for-go" packages = ["Godeps/_workspace/src/github.com/pmezard/go-difflib/difflib"]
 * revision = "dd329c0c5781d3af2e99427371ee6f1d37afb552"
 */
public class GopkgLockFile {

  /**
   * Field names match the TOML keys, because the reader maps them by name.
   */
  private static class Project {

    @Nullable
    private String branch;

    @Nullable
    private String name;

    @Nullable
    private String revision;

    @Nullable
    private String source;

    @Nullable
    private String version;

    @Nullable
    private List<String> packages;
  }

  public static GopkgLockFile parse(final InputStream inputStream) {
    return new Toml().read(inputStream).to(GopkgLockFile.class);
  }

  private List<Project> projects;

  // Constructor private to force usage of the static "parse" method.
  private GopkgLockFile() {
  }

  public List<GoPackage> getGoPackages() {
    // A file with no [[projects]] tables leaves this null, and an empty list is returned instead.
    if (projects == null) {
      return new ArrayList<>();
    }

    List<GoPackage> goPackages = new ArrayList<>(projects.size());
    for (Project project : projects) {
      goPackages.add(toGoPackage(project));
    }

    return goPackages;
  }

  private GoPackage toGoPackage(final Project project) {
    final String importPath = project.name;
    // A non-blank version wins over revision: version v1.2.0 with revision 2e6a95e gives v1.2.0.
    // If both are missing, revision is null and GoPackage rejects it with
    // IllegalArgumentException.
    final String revision =
            StringUtils.isNotBlank(project.version) ? project.version : project.revision;
    final String repository = project.source;

    try {
      // The line number is -1 because this parser records no positions.
      return new GoPackage(importPath, revision, -1, repository);
    } catch (URISyntaxException ex) {
      // A malformed source URL is rethrown unchecked, which stops getGoPackages for the whole
      // file.
      throw new IllegalArgumentException(
              String.format("Invalid source URI format: %s", repository), ex);
    }
  }
}
