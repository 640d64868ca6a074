/*
 * Holds two final values of independent types, read through getA() and getB().
 */
package com.torsavio.api.domain;

public class TwoTuples<V, K> {
	private final V first;
	private final K second;
	
	public TwoTuples(V first, K second) {
		this.first = first;
		this.second = second;
	}
	
	public V getA() {
		return first;
	}

	public K getB() {
		return second;
	}

}
