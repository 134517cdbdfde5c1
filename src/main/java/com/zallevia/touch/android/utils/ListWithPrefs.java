/*
 * Read-only List view that exposes only those elements of a backing list that a filter accepts,
 * given each element and its index in the backing list. Every read builds a fresh filtered
 * ArrayList. Results therefore follow later changes to the backing list, but each call costs a
 * full pass and filter run. Positions passed to get or listIterator refer to the filtered order.
 * Every mutator, and subList, throws UnsupportedOperationException.
 */
package com.zallevia.touch.android.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ListWithPrefs<E> implements List<E>, Serializable {
	
	protected List<E> internalList;
	protected FilterList<E> filter; 
	/**
	 * One exception instance is created per list and rethrown, so its stack trace shows where the
	 * list was built rather than the failing call.
	 */
	private RuntimeException unsupportedException = new UnsupportedOperationException("The list is not modifiable");
	
	/**
	 * position is the element's index in the backing list before filtering. The interface extends
	 * Serializable so the list as a whole can be serialized.
	 */
	public interface FilterList<E> extends Serializable {
		public boolean isKept(E element,int position);
	}
	
	public ListWithPrefs(List<E> internalList,FilterList<E> filter) {
		super();
		this.internalList = internalList;
		this.filter = filter;
	}
	
	
	/**
	 * Example: backing [a, b, c, d] with a filter keeping even positions gives [a, c], so get(1)
	 * returns c and size() returns 2.
	 */
	protected List<E> getFilteredList() {
		List<E> ret = new ArrayList<E>();
		for(int i = 0; i < internalList.size(); i++) {
			E element = internalList.get(i);
			if (filter.isKept(element, i)) {
				ret.add(element);
			}
		}
		return ret;
	}
	
	@Override
	public void add(int location, E object) {
		throw unsupportedException;
	}

	@Override
	public boolean add(E object) {
		throw unsupportedException;
	}

	

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		throw unsupportedException;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		throw unsupportedException;
	}

	@Override
	public void clear() {
		throw unsupportedException;

	}

	@Override
	public boolean contains(Object object) {
		return getFilteredList().contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return getFilteredList().containsAll(collection);
	}

	@Override
	public E get(int location) {
		return getFilteredList().get(location);
	}

	@Override
	public int indexOf(Object object) {
		return getFilteredList().indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return getFilteredList().isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		// Iterates a snapshot. Removing through the iterator changes only that copy, never the
		// backing list.
		return getFilteredList().iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return getFilteredList().lastIndexOf(object);
	}

	@Override
	public ListIterator<E> listIterator() {
		return getFilteredList().listIterator();
	}

	@Override
	public ListIterator<E> listIterator(int location) {
		return getFilteredList().listIterator(location);
	}

	@Override
	public E remove(int location) {
		throw unsupportedException;
	}

	@Override
	public boolean remove(Object object) {
		throw unsupportedException;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		throw unsupportedException;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw unsupportedException;
	}

	@Override
	public E set(int location, E object) {
		throw unsupportedException;
	}

	@Override
	public int size() {
		return getFilteredList().size();
	}

	@Override
	public List<E> subList(int start, int end) {
		throw unsupportedException;
	}

	@Override
	public Object[] toArray() {
		return getFilteredList().toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return getFilteredList().toArray(array);
	}

}
