/*
 * Declares lookup of a queryer by table name and registration of new queryers.
 */
package com.selvivel.pairquery.core;

public interface PairQueryerContainer {

	public PairQueryer getQueryer(String table);

	public void addPairQueryer(PairQueryer queryer);

}
