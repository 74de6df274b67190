/*
 * Holds one shared, stateless EventDispatcher per Swing listener type. Each one casts the listener
 * and event it receives and calls the matching listener method. Callers must pick the dispatcher
 * that fits the listeners they hold; a mismatched pair fails with ClassCastException at dispatch
 * time.
 */
package torn.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.util.EventDispatcher;

public class EventDispatchers {
	public static final EventDispatcher changeEventDispatcher =
		new EventDispatcher() {
			// Keeps no state, so one instance can serve any number of event sources.
			public void dispatchEvent(Object listener, EventObject event) {
				((ChangeListener)listener).stateChanged((ChangeEvent)event);
			}
		};
		
	public static final EventDispatcher actionEventDispatcher =
		new EventDispatcher() {
			public void dispatchEvent(Object listener, EventObject event) {
				((ActionListener)listener).actionPerformed((ActionEvent)event);
			}
		};

	public static final EventDispatcher listDataEventDispatcher =
		new EventDispatcher() {
			public void dispatchEvent(Object listener, EventObject evt) {
				ListDataListener l = (ListDataListener)listener;
				ListDataEvent event = (ListDataEvent)evt;
										
				// A ListDataEvent carries its kind in getType, so this one dispatcher routes to
				// all three listener methods. A type outside these three calls nothing.
				switch(event.getType()) {
					case ListDataEvent.CONTENTS_CHANGED: 
						l.contentsChanged(event); break;
					case ListDataEvent.INTERVAL_ADDED: 
						l.intervalAdded(event); break;
					case ListDataEvent.INTERVAL_REMOVED: 
						l.intervalRemoved(event); break;
				}
			}
		};
		
	public static final EventDispatcher listSelectionEventDispatcher =
		new EventDispatcher() {
			public void dispatchEvent(Object listener, EventObject event) {
				((ListSelectionListener)listener).valueChanged((ListSelectionEvent)event);
			}
		};

	/**
	 * This also calls valueChanged, but on TreeSelectionListener, so it cannot be swapped with the
	 * list selection dispatcher.
	 */
	public static final EventDispatcher treeSelectionEventDispatcher =
		new EventDispatcher() {
			public void dispatchEvent(Object listener, EventObject event) {
				((TreeSelectionListener)listener).valueChanged((TreeSelectionEvent)event);
			}
		};
		
	/**
	 * Table model events have a single listener method, so no switch on the event type is needed
	 * here, unlike list data events.
	 */
	public static final EventDispatcher tableModelEventDispatcher =
		new EventDispatcher() {
			public void dispatchEvent(Object listener, EventObject event) {
				((TableModelListener)listener).tableChanged((TableModelEvent)event);
			}
		};
}
