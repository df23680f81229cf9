package com.obbevia.methods;

/**
 * Frees what a {@link MethodScanner} used (e.g. a directory it unpacked), once it has scanned.
 */
@FunctionalInterface
public interface Cleaner {

  Cleaner DO_NOTHING = () -> {
  };

  void clean();
}
