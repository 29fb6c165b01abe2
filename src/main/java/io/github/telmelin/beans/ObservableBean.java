/*
 * Lets callers add and remove java.beans change listeners for one named property at a time.
 */
package io.github.telmelin.beans;

import java.beans.PropertyChangeListener;

public interface ObservableBean
{
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
