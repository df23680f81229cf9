package com.obbevia.util.system;

/**
 * Accepts every found item: the items whose version the scan doesn't care about.
 */
public class NoRequirementsAssessor implements SystemItemRequirementAssessor {

  private static final NoRequirementsAssessor INSTANCE = new NoRequirementsAssessor();

  public static NoRequirementsAssessor getInstance() {
    return INSTANCE;
  }

  private NoRequirementsAssessor() {
  }

  @Override
  public void assess(final SystemInfoResult result) {
  }
}
