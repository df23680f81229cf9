package com.obbevia.api.data.evidence;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Sorted set that holds at most a given number of elements.  When new
 * elements are added, the largest elements beyond that limit are discarded.
 *
 * @param <E> the element type
 */
public final class BoundedSortedSet<E extends Comparable<E>> {

    /**
     * Natural ordering. Elements whose compareTo returns 0 count as duplicates and are kept only
     * once.
     */
    private final NavigableSet<E> set;
    private final int size;

    public BoundedSortedSet(int size) {
        this.size = size;
        this.set = new TreeSet<>();
    }

    public void add(E e) {
        set.add(e);
        bound();
    }

    /**
     * Everything is added first and trimmed afterwards, so only the smallest elements survive.
     */
    public void addAll(Collection<E> elements) {
        set.addAll(elements);
        bound();
    }

    /**
     * Returns a new list in ascending order. Changing the list does not affect the set.
     */
    public List<E> toList() {
        return Lists.newArrayList(set.iterator());
    }

    private void bound() {
        // Removes the largest elements until the set fits. A size of 0 or less keeps the set
        // empty.
        while(set.size() > size) {
            set.pollLast();
        }
    }

}
