/*
 * Joins reading and writing one value of a bean into one type.
 */
package io.github.telmelin.beans;

public interface ReadWriteAccessor<Bean, Value> extends ReadAccessor<Bean, Value>, WriteAccessor<Bean, Value> {
}
