/*
 * ArrayList that refuses any element already present, as judged by contains, on each add path it
 * overrides; kept elements stay in insertion order and rejected ones are skipped without error.
 */
package com.miretro.pjs.common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 唯一ArrayList
 *
 * @param <E>
 */
public class UniqueList<E> extends ArrayList<E>{

	private static final long serialVersionUID = 339569207549572888L;

	/**
	 * Returns false and leaves the list unchanged when an equal element is already present.
	 */
	@Override
	public boolean add(E object) {
		if (contains(object)) {
			return false;
		} else {
			return super.add(object);
		}
	}
	
	/**
	 * A duplicate is dropped with no signal, since this overload returns nothing.
	 */
	@Override
	public void add(int index, E object) {
		if (!contains(object)) {
			super.add(index, object);
		} 
	}

	/**
	 * contains is checked after each insertion, so repeats inside the argument are dropped too:
	 * adding [1,1,2] to [2] gives [2,1] and true.
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean flag = false;
		for (E e : collection) {
			if (!contains(e)) {
				super.add(e);
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * index advances only when an element is inserted, so kept elements stay together in their
	 * given order: adding [3,5] at 0 to [5,9] gives [3,5,9].
	 */
	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		boolean flag = false;
		for (E e : collection) {
			if (!contains(e)) {
				super.add(index++, e);
				flag = true;
			}
		}
		return flag;
	}
	
}
