package com.obbevia.analysis.utils;

/**
 * Kind of PE file the detector reports for an MZ/PE input.
 */
public enum PeFileType {
  /**
   * Managed PE file, e.g., .NET assembly
   */
  ManagedPe,

  /**
   * Native PE file, e.g., regular Windows executable
   */
  NativePe
}
