/*
 * Extends TwoTuples with a final third value read through getC().
 */
package com.torsavio.api.domain;

public class ThreeTuples<V, K, X> extends TwoTuples<V, K>{
	private final X third;
	
	public ThreeTuples(V first, K second, X third) {
		super(first, second);
		this.third = third;
	}
	
	public X getC(){
		return third;
	}

}
