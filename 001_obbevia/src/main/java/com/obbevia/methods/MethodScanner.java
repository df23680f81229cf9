package com.obbevia.methods;

import java.io.IOException;
import java.util.List;

/**
 * Looks for the calls that lead to given methods.
 */
public interface MethodScanner {

  /**
   * The call chains found, each from an entry point to one of the methods looked for.
   */
  List<List<CallSite>> scan() throws IOException;
}
