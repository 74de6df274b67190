/*
 * Holds a single selected item and tells change listeners when a different object is stored. To
 * keep the common one-listener case cheap, the listener field holds nothing, the listener itself,
 * or an EventListenerList once a second listener arrives.
 */
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class DefaultItemSelectionModel implements ItemSelectionModel {

  protected Object item;

  /** If there's only one listener, the field contains the listener itself;
      otherwise it contains an instance of EventListenerList. */
  private Object listener;

  public Object getSelectedItem() {
    return item;
  }

  public void setSelectedItem(Object item) {
    // Compared by identity, so storing an equal but distinct object still counts as a change and
    // fires.
    if (this.item != item) {
      this.item = item;
      fireStateChanged();
    }
  }

  public void addChangeListener(ChangeListener listener) {
    if (this.listener == null) {
      this.listener = listener;

    } else if (this.listener instanceof EventListenerList) {
      ((EventListenerList) this.listener).add(ChangeListener.class, listener);

    } else {
      // Promotion to a list: the existing listener goes in first and the new one second, which
      // keeps registration order.
      EventListenerList list = new EventListenerList();
      list.add(ChangeListener.class, (ChangeListener) this.listener);
      list.add(ChangeListener.class, listener);
      this.listener = list;
    }
  }

  public void removeChangeListener(ChangeListener listener) {
    if (this.listener == listener) {
      // A list, once created, is never collapsed back to a single listener. Removing a listener
      // that is neither the single one nor part of a list does nothing.
      this.listener = null;

    } else if (this.listener instanceof EventListenerList) {
      ((EventListenerList) this.listener).remove(ChangeListener.class, listener);
    }
  }

  protected void fireStateChanged() {
    if (listener == null) return;

    if (listener instanceof EventListenerList) {
      ChangeEvent event = new ChangeEvent(this);
      Object[] listeners = ((EventListenerList) listener).getListenerList();

      // Pairs are walked from the end, so the most recently registered listener hears first; all
      // listeners share one event object.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == ChangeListener.class) {
          ((ChangeListener) listeners[i+1]).stateChanged(event);
        }
      }

    } else {
      ChangeEvent event = new ChangeEvent(this);
      ((ChangeListener) listener).stateChanged(event);
    }
  }

}
