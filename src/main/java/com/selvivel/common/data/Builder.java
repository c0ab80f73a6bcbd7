/*
 * A generic single-method contract that turns an input of type E into a T and may throw any
 * Exception.
 */
package com.selvivel.common.data;

public interface Builder<E, T>
{
	T build(E entity) throws Exception;
}
