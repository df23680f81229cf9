package com.obbevia.methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Numbers the elements of a set 0..n-1, both ways.
 */
public class Mapper<T> {

  private final Map<T, Integer> indices = new HashMap<>();
  private final List<T> elements;

  public Mapper(Set<T> elements) {
    this.elements = new ArrayList<>(elements);
    for (int i = 0; i < this.elements.size(); i++) {
      indices.put(this.elements.get(i), i);
    }
  }

  /**
   * @throws IllegalArgumentException for an element the mapper does not hold
   */
  public int lookup(T element) {
    Integer index = indices.get(element);
    if (index == null) {
      throw new IllegalArgumentException("Unknown element: " + element);
    }
    return index;
  }

  public T reverseLookup(int index) {
    return elements.get(index);
  }

  public boolean contains(T element) {
    return indices.containsKey(element);
  }

  public int size() {
    return elements.size();
  }
}
