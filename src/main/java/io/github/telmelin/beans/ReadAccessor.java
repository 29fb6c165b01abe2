/*
 * Reads a value of type Value out of a given bean.
 */
package io.github.telmelin.beans;

public interface ReadAccessor<Bean, Value> {
  Value getValue(Bean bean);
}
