/*
 * Stores a value of type Value into a given bean.
 */
package io.github.telmelin.beans;

public interface WriteAccessor<Bean, Value> {
  void setValue(Bean bean, Value value);
}
