package com.obbevia.util.io;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Convenience class to maintain a collection of elements in a bounded sorted set that will maintain the "smallest" elements.
 */
public final class BoundedSortedSet<E extends Comparable<E>> {

	private final int size;
	private final NavigableSet<E> set;

	public BoundedSortedSet(int size){
		this.size = size;
		this.set = new TreeSet<>();
	}

	/**
	 * An element that compares equal to one already held is not added again, so the set keeps one
	 * copy of it.
	 */
	public void add(E e){
		set.add(e);
		bound();
	}

	public List<E> toList(){
		return Lists.newArrayList(set.iterator());
	}

	public static <X extends Comparable<X>> BoundedSortedSet<X> empty(){
		return new BoundedSortedSet<>(0);
	}

	// maintains the invariant that the set will contain no more than 'size' elements
	private void bound(){
		// pollLast removes the largest element, so only the smallest 'size' remain. With size 0,
		// from empty(), every added element is discarded at once.
		while(set.size() > size){
			set.pollLast();
		}
	}

}
