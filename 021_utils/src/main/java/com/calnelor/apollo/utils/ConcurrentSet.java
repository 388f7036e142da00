package com.calnelor.apollo.utils;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程安全的 Set
 */
public class ConcurrentSet<E> {

	private final Set<E> set = ConcurrentHashMap.newKeySet();

	public boolean add(E e) {
		return set.add(e);
	}

	public boolean addAll(Collection<? extends E> c) {
		return set.addAll(c);
	}

	public boolean contains(Object o) {
		return set.contains(o);
	}
}
