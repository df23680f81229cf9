package com.obbevia.util.system;

/**
 * Checks that an installed {@link SystemItem} meets what the scan needs of it.
 */
public interface SystemItemRequirementAssessor {

  /**
   * @throws SystemItemRequirementNotMetException when the found item does not meet the requirement
   */
  void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException;
}
