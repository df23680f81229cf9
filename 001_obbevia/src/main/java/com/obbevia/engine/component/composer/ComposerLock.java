/*
 * Holds a parsed composer.lock as two package lists, which Jackson fills through the private
 * setters for the "packages" and "packages-dev" arrays. Each array entry is read as a raw map,
 * turned into a ComposerLockPackage tagged with its section's scope, and given its require and
 * require-dev maps. Callers then read the lists separately or merged, with prod first.
 */
package com.obbevia.engine.component.composer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComposerLock {

  /**
   * The scope strings are the same as the JSON keys the entries came from.
   */
  private static String PROD_SCOPE = "packages";
  private static String DEV_SCOPE = "packages-dev";

  private List<ComposerLockPackage> prodPackages = new ArrayList<>();
  private List<ComposerLockPackage> devPackages = new ArrayList<>();

  /**
   * Jackson calls this as the setter for "packages"; it replaces any earlier list. Name and
   * version are cast to String, and every entry gets the prod scope.
   */
  @JsonProperty("packages")
  private void readProdPackages(List<Map<String,Object>> packages) {
    prodPackages = new ArrayList<>(packages.size());
    for (Map<String, Object> prodPackage : packages) {
      ComposerLockPackage composerLockPackage =
          new ComposerLockPackage((String)prodPackage.get("name"),
              (String)prodPackage.get("version"),
              PROD_SCOPE);

      composerLockPackage.addAllToRequires(getDependenciesByType(prodPackage, "require"));
      composerLockPackage.addAllToRequireDevs(getDependenciesByType(prodPackage, "require-dev"));

      prodPackages.add(composerLockPackage);
    }
  }

  @JsonProperty("packages-dev")
  private void readDevPackages(List<Map<String,Object>> packages) {
    // Works like the prod setter but tags entries with the dev scope; it too replaces any earlier
    // list.
    devPackages = new ArrayList<>(packages.size());

    for (Map<String, Object> devPackage : packages) {
      ComposerLockPackage composerLockPackage =
          new ComposerLockPackage((String)devPackage.get("name"),
              (String)devPackage.get("version"),
              DEV_SCOPE);
      composerLockPackage.addAllToRequires(getDependenciesByType(devPackage, "require"));
      composerLockPackage.addAllToRequireDevs(getDependenciesByType(devPackage, "require-dev"));

      devPackages.add(composerLockPackage);
    }
  }

  /**
   * Returns the section's map as Jackson parsed it, not a copy. A package without the key, for
   * example one with no require-dev, gets a new empty map instead of null.
   */
  private Map<String, String> getDependenciesByType(Map<String, Object> packageDetailsMap, String type) {
    if (packageDetailsMap.containsKey(type)) {
      Object object = packageDetailsMap.get(type);
      Map<String, String> map = (Map<String, String>) object;
      return map;
    }
    return new HashMap<>();
  }

  public List<ComposerLockPackage> getAllPackages() {
    // A new list sized to hold both, with prod entries before dev ones; when a name appears in
    // both, a map filled in this order keeps the dev entry.
    List<ComposerLockPackage> allPackages = new ArrayList<>(prodPackages.size() + devPackages.size());
    allPackages.addAll(prodPackages);
    allPackages.addAll(devPackages);
    return allPackages;
  }

  public List<ComposerLockPackage> getProdPackages() {
    // Returns the live list, not a copy, so changes made by callers show up here.
    return prodPackages;
  }

  public List<ComposerLockPackage> getDevPackages() {
    return devPackages;
  }

  @VisibleForTesting
  void addAllProdPackages(List<ComposerLockPackage> composerLockPackages) {
    // Appends to the current list; a later call to the "packages" setter would replace it.
    prodPackages.addAll(composerLockPackages);
  }
}
