/*
 * Rejects PHP or Composer installations whose reported version is below a fixed minimum, and
 * serves as the requirement assessor for those two system items. One shared instance parses the
 * probed version string with the shared version resolver and compares it with the parsed minimums.
 * When the version is lower, it throws a checked exception whose message names both versions.
 */
package com.obbevia.util.system;

import com.obbevia.util.fingerprints.Version;
import com.obbevia.util.fingerprints.VersionResolver;

public class ComposerRequirementAssessor implements SystemItemRequirementAssessor {

  /**
   * Built eagerly, and the private constructor leaves getInstance as the only way to obtain it.
   */
  private static final ComposerRequirementAssessor singeltonAssessor = new ComposerRequirementAssessor();

  private static final VersionResolver VERSION_RESOLVER = VersionResolver.getInstance();

  /**
   * The minimums are parsed once, at class initialization, with the same resolver used for probed
   * versions, so compareTo compares like with like.
   */
  private static final Version MIN_PHP_VERSION = VERSION_RESOLVER.resolve("5.3.2");
  private static final Version MIN_COMPOSER_VERSION = VERSION_RESOLVER.resolve("1.0.0-beta1");

  public static ComposerRequirementAssessor getInstance() {
    return singeltonAssessor;
  }

  private ComposerRequirementAssessor() {
  }

  @Override
  public void assess(final SystemInfoResult result) throws SystemItemRequirementNotMetException {

    final SystemItem systemItem = result.getItem();
    final Version resultVersion = VERSION_RESOLVER.resolve(result.getVersion());

    // Any other item is a programming error, so it gets an unchecked exception rather than the
    // checked requirement exception.
    if (systemItem != SystemItem.PHP && systemItem != SystemItem.COMPOSER) {
      throw new RuntimeException(systemItem + " systemItem requirements should not be checked with " + getClass().getName());
    }

    // Only compareTo below zero fails, so an equal version passes; PHP 5.3.2 itself is accepted.
    if (systemItem == SystemItem.PHP && (resultVersion.compareTo(MIN_PHP_VERSION) < 0)) {
      throw new SystemItemRequirementNotMetException(String.format(
          "The installation of PHP has version %s, which is not an acceptable version%nfor the Veracode SCA scan. We require PHP %s.",
          resultVersion.getVersionString(),
          MIN_PHP_VERSION.getVersionString())
      );
    } else if (systemItem == SystemItem.COMPOSER && resultVersion.compareTo(MIN_COMPOSER_VERSION) < 0) {
      throw new SystemItemRequirementNotMetException(String.format(
          "The installation of Composer has version %s, which is not an acceptable version%nfor the Veracode SCA scan. We require Composer %s.",
          resultVersion.getVersionString(),
          MIN_COMPOSER_VERSION.getVersionString())
      );
    }

  }
}
