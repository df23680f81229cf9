package com.obbevia.engine.component.composer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
composer.lock:
{
  "packages": [...],
  "packages-dev": [...]
}

where each package listed in an array looks something like:

{
  "name": "composer/composer",
  "version": "2.0.0-alpha1",
  "source": {
    "type": "git",
    "url": "https://github.com/composer/composer.git",
    "reference": "7b4341f8010bac54cb7a828d2c29e803a70603ab"
  },
  "require": {
    "composer/spdx-licenses": "1.0.*",   // symbolic name in composer world
    "symfony/console": "2.3.* || ~3.0.0-RC1",
    "seld/jsonlint": "@stable",
    "seld/cli-prompt": "@stable"
  },
  "require-dev": {
    "seld/phpdoc-templates": "@stable"
  },
  "suggest": {
    "composer/satis": "@stable"
  },
  "bin": [
    "bin/composer"
  ],
  "type": "library",
  "extra": {
    "branch-alias": {
      "dev-master": "2.0-dev"
    }
  },
  "autoload": {
    "psr-4": {
      "Composer\\": "src/Composer/"
    }
  },
  "notification-url": "https://packagist.org/downloads/",
  "license": "MIT",
  "authors": [...],
  "description": "Composer helps you declare, manage and install dependencies of PHP projects, ensuring you have the right stack everywhere.",
  "homepage": "http://getcomposer.org/",
  "keywords": [
    "composer",
    "dependency",
    "package"
  ],
  "time": "2015-08-06 04:16:14",
  "installation-source": "dist",
  "autoload-dev": {
    "psr-4": {
      "Composer\\Test\\": "tests/Composer/Test/"
    }
  },
  "scripts": {...},
  "platform-dev": {
    "composer": "2.0.0-alpha1"
    "php": "5.3.3 - 7.1.0 || ~7.1.0"
  },
  "platform-overrides": {
    "php": "7.0.0"
  }
}

composer.json:
{
  "name": "<package owner>/<package-here>",
  "description": "<description>",
  "version": "12.9.0",
  "license": "MIT",
  "authors": [...],
  "homepage": "http://<github repo stuff>/",
  "keywords": ["profanity", "check", "kick","obscene"], // tags applied to Packagist
  "require": {
    "php": "7.0.*",
    "php-ext/curl": "*",
    "php-ext/gd": "*",
    "vendor/mail": "^1.0",
    "php-ext/openssl": "*",
    "php-ext/yaml": "*"
  },
  "require-dev": {
    "twbs/bootstrap": "3.3.*"
  },
  "autoload": {
    "psr-4": {"a\\namespace\\here\\": ["src/"]}
  },
  "autoload-dev": {
    "psr-4": {
      "Vendor\\Package\\Test\\": "tests/Test/Vendor/Package/"
    }
  },
  "scripts": {...}
}
 */
public class ComposerParser {
  public static final String NO_DEV = "--no-dev";

  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

  /**
   * Jackson parse errors are IOExceptions, so malformed JSON and unreadable files both surface as
   * an IO-type CollectionException.
   */
  public static ComposerJson parseComposerJsonFile(Path jsonFile) throws CollectionException {
    try (InputStream inputStream = Files.newInputStream(jsonFile)) {
      return JSON_MAPPER.readValue(inputStream, ComposerJson.class);
    } catch (IOException e) {
      throw new CollectionException(CollectionErrorType.IO, String.format("Unable to parse %s. Error: %s", jsonFile, e.getMessage()), e.getMessage());
    }
  }

  public static ComposerLock parseComposerLockFile(Path lockFile) throws CollectionException {
    try (InputStream inputStream = Files.newInputStream(lockFile)) {
      return JSON_MAPPER.readValue(inputStream, ComposerLock.class);
    } catch (IOException e) {
      throw new CollectionException(CollectionErrorType.IO, String.format("Unable to parse %s. Error: %s", lockFile, e.getMessage()), e.getMessage());
    }
  }

  /**
   * Builds a tree from indented tree-output lines under a root named ".". lastPackageAtIndent
   * holds the most recent node seen at each depth, and -1 maps to the root, so depth-0 lines
   * attach to it. Blank lines are skipped; a line with no package name throws.
   */
  public static ComposerTreeNode parseComposerTree(List<String> tree) throws CollectionException {
    ComposerTreeNode rootComposerTreeNode = new ComposerTreeNode(".");
    Map<Integer, ComposerTreeNode> lastPackageAtIndent = new HashMap<>();
    lastPackageAtIndent.put(-1, rootComposerTreeNode);
    int previousIndent = -1;

    for (String currentLine : tree) {

      if(StringUtils.isNotBlank(currentLine)) {
        Optional<String> packageName = getPackageName(currentLine);

        if (!packageName.isPresent()) {
          throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, "Unable to get package name from composer tree output line: " + currentLine);
        }

        ComposerTreeNode currentPackage = new ComposerTreeNode(packageName.get());
        int currentIndent = getIndent(currentLine);

        // A deeper line attaches to the previous line's node, however many levels it jumps;
        // otherwise its parent is the latest node one level shallower.
        if (currentIndent > previousIndent) {
          lastPackageAtIndent.get(previousIndent).addChild(currentPackage);
        } else {
          lastPackageAtIndent.get(currentIndent - 1).addChild(currentPackage);
        }

        // Overwriting this depth makes later siblings and children attach to the newest node.
        lastPackageAtIndent.put(currentIndent, currentPackage);
        previousIndent = currentIndent;
      }
    }
    return rootComposerTreeNode;
  }

  /**
   * Returns a map of composer package name to Coords
   *
   * @param noDev set to true if the project should be scanned without dev packages included
   * @param composerLock the composer.lock to parse for the coordinates
   * @return a map of fully qualified package name as key to coords
   */
  public static Map<String, Coords> composerLockPackagesToCoords(boolean noDev, ComposerLock composerLock) {
    Map<String, Coords> coordsMap = new HashMap<>();
    List<ComposerLockPackage> composerLockPackages = noDev ? composerLock.getProdPackages() : composerLock.getAllPackages();
    for (ComposerLockPackage composerLockPackage : composerLockPackages) {
      coordsMap.put(composerLockPackage.getName(), composerLockPackageToCoords(composerLockPackage));
    }
    return coordsMap;
  }

  public static Map<String, ComposerLockPackage> composerLockPackagesToMap(boolean noDev, ComposerLock composerLock) {
    Map<String, ComposerLockPackage> map = new HashMap<>();
    List<ComposerLockPackage> composerLockPackages = noDev ? composerLock.getProdPackages() : composerLock.getAllPackages();
    for (ComposerLockPackage composerLockPackage : composerLockPackages) {
      map.put(composerLockPackage.getName(), composerLockPackage);
    }
    return map;
  }

  /**
   * Builds flat graphs with no children; the set drops only graphs that are equal.
   */
  public static Set<LibraryGraph> coordsToDirects(String filename, Collection<Coords> coordsCollection) {
    Set<LibraryGraph> projectDirects = new HashSet<>();
    for (Coords coords : coordsCollection) {
      projectDirects.add(new LibraryGraph.Builder().withCoords(coords).withFilename(filename).build());
    }
    return projectDirects;
  }

  /**
   * This method iterates through composerPackages beginning with the direct dependencies and creates a set
   * of LibraryGraphs.
   *
   * @param noDev if noDev is true, requireDevs are not included
   * @param filename a filename that this package originated from
   * @param directs A Set of top level composer packages
   * @param coordsMap A Map of coords for Composer packages
   * @param packagesMap A Map of ComposerPackages
   * @param seen a set of package names that have been seen. Used for breaking cyclic dep loops.
   *
   * @return the LibraryGraph of the directs, or the empty set if one cannot be created
   */
  public static Set<LibraryGraph> composerPackagesToGraphs(boolean noDev, String filename, Set<String> directs,
                                                            Map<String, Coords> coordsMap, Map<String, ComposerLockPackage> packagesMap,
                                                            Set<String> seen) {
    Set<LibraryGraph> projectDirects = new HashSet<>();
    for (String directPackageName : directs) {
      if(seen.contains(directPackageName)) {
        // prevents cyclic dep loops
        continue;
      }

      // Requirements absent from the lock map, such as "php" or extensions, are skipped.
      if(packagesMap.containsKey(directPackageName)) {
        ComposerLockPackage directPackage = packagesMap.get(directPackageName);
        // Falls back to coords built from the package itself when coordsMap has no entry.
        Coords packageCoords = coordsMap.containsKey(directPackageName) ? coordsMap.get(directPackageName) : composerLockPackageToCoords(directPackage);

        Set<String> transitiveNames = new HashSet<>();
        transitiveNames.addAll(directPackage.getRequires().keySet());

        // A package's own require-dev entries become children unless noDev.
        if (!noDev) {
          transitiveNames.addAll(directPackage.getRequireDevs().keySet());
        }

        seen.add(directPackageName);

        projectDirects.add(new LibraryGraph.Builder()
                .withCoords(packageCoords)
                .withDirects(ComposerParser.composerPackagesToGraphs(noDev, filename, transitiveNames, coordsMap, packagesMap, seen))
                .withFilename(filename)
                .build());

        // Removing the name after the subtree is built lets sibling branches include the same
        // package again.
        seen.remove(directPackageName);
      }
    }

    return projectDirects;
  }

  /**
   * Uses the package name as coordinate1 and the lock-file key ("packages" or "packages-dev") as
   * scope.
   */
  private static Coords composerLockPackageToCoords(ComposerLockPackage composerLockPackage) {
    return new Coords.Builder()
            .withCoordinateType(CoordinateType.PACKAGIST)
            .withCoordinate1(composerLockPackage.getName())
            .withVersion(composerLockPackage.getVersion())
            .withScope(composerLockPackage.getScope())
            .build();
  }

  /**
   * Skips a leading run of tree characters ("|", "-", "`", whitespace) and captures the name token
   * after it. The token must be followed by whitespace, or no name is found.
   */
  static Optional<String> getPackageName(String line) {
    Pattern pattern = Pattern.compile("[|\\-\\`\\s]*([a-zA-Z_0-9-/.]+)\\s");
    Matcher matcher = pattern.matcher(line);
    if (matcher.find()) {
      return Optional.of(matcher.group(1));
    } else {
      return Optional.absent();
    }
  }

  /**
   * Counts the characters before the first letter or digit, three per level. Example: "|
   * |--vendor/x" has 6, giving depth 2; a line starting with a letter gives 0.
   */
  static int getIndent(String line) {
    int indentChars = 0;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        break;
      }
      ++indentChars;
    }
    return indentChars / 3;
  }
}
