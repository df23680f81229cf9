/*
 * Wraps a SparseBitSet so its set bit indices can be walked in a for-each loop, each iterator
 * stepping with nextSetBit.
 */
package com.obbevia.methods;

import com.zaxxer.sparsebits.SparseBitSet;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The indices of the set bits of a {@link SparseBitSet}, in ascending order.
 */
public class BitSetIterator implements Iterable<Integer> {

  private final SparseBitSet bitSet;

  public BitSetIterator(SparseBitSet bitSet) {
    this.bitSet = bitSet;
  }

  @Override
  public Iterator<Integer> iterator() {
    return new Iterator<Integer>() {
      private int next = bitSet.nextSetBit(0);

      @Override
      public boolean hasNext() {
        return next >= 0;
      }

      @Override
      public Integer next() {
        if (next < 0) {
          throw new NoSuchElementException();
        }
        int current = next;
        // Stops at Integer.MAX_VALUE because current + 1 would overflow to a negative start; -1
        // marks the end, which hasNext checks.
        next = current == Integer.MAX_VALUE ? -1 : bitSet.nextSetBit(current + 1);
        return current;
      }
    };
  }
}
