/*
 * Static factory methods wrap assorted input components behind the AbstractControl interface, so
 * callers can read, write and watch a value without knowing the component type. Components that
 * already accept ChangeListeners get listeners passed straight through. A JTextField and a
 * JComboBox do not accept them, so an EventForwarder turns their document or action events into
 * ChangeEvents whose source is the wrapped component. Removing such a listener has to find its
 * forwarder again: the text field adapter keeps a map from listener to forwarder, and the combo
 * box adapter scans the box's registered ActionListeners. Several setValue methods cast their
 * argument, so a value of the wrong type throws ClassCastException.
 */
package torn.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.util.CollectionUtils;

public class AbstractControlAdapters
{
    /**
     * Passes every call through to the field; setValue casts its argument to Number.
     */
    public static AbstractControl asAbstractControl(final NumericField field)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                return field.getValue(true);
            } 
            public void setValue(Object value)
            {
                field.setValue((Number)value);
            }
            public void addChangeListener(ChangeListener l)
            {
                field.addChangeListener(l);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                field.removeChangeListener(l);
            }
        };
    }


    /**
     * Reads and writes the field's text. Change notification goes through the field's Document,
     * which reports each insertion and removal as it happens, so listeners hear about every typed
     * character rather than a committed value.
     */
    public static AbstractControl asAbstractControl(final JTextField field)
    {
        return new AbstractControl()
        {
            // The wrapper made for each listener, so removeChangeListener finds any of them.
            final java.util.HashMap forwarders = new java.util.HashMap();
           
            public Object getValue()
            {
                return field.getText();
            } 
            public void setValue(Object value)	
            {
                // A null value clears the field; a non-String throws ClassCastException. Replacing
                // existing text reaches the document as a removal followed by an insertion, so a
                // listener can be called twice for one setValue.
                field.setText(value == null ? "" : (String) value);
            }
            public void addChangeListener(ChangeListener l)
            {
                // A new forwarder is made on each call and keyed by the listener, so
                // removeChangeListener can detach that same object from the document.
                EventForwarder forwarder = new EventForwarder(l, field);
                forwarders.put(l, forwarder);
                field.getDocument().addDocumentListener(forwarder);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                // The map entry and the document listener are dropped together; a listener that
                // was never added finds no forwarder, and nothing happens.
                EventForwarder forwarder = (EventForwarder) forwarders.remove(l);
                if (forwarder != null)
                {
                    field.getDocument().removeDocumentListener(forwarder);
                }
            }
        };
    }
   
   
    
    /**
     * setValue casts its argument to Date; getValue and the listeners are passed through to the
     * field unchanged.
     */
    public static AbstractControl asAbstractControl(final DateField field)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                return field.getValue();
            } 
            public void setValue(Object value)
            {
                field.setValue((Date)value);
            }
            public void addChangeListener(ChangeListener l)
            {
                field.addChangeListener(l);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                field.removeChangeListener(l);
            }
        };
    }
   
    /**
     * Has the same shape as the DateField adapter, and the value is again a java.util.Date.
     */
    public static AbstractControl asAbstractControl(final TimeField field)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                return field.getValue();
            } 
            public void setValue(Object value)
            {
                field.setValue((Date)value);
            }
            public void addChangeListener(ChangeListener l)
            {
                field.addChangeListener(l);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                field.removeChangeListener(l);
            }
        };
    }
   
    /**
     * getValue returns the check state as a boxed Boolean. setValue checks the box only for
     * Boolean.TRUE, so null, Boolean.FALSE or any other object unchecks it. The listener is added
     * to the button itself, which also notifies on button model changes such as pressing or
     * rollover, not only on selection.
     */
    public static AbstractControl asAbstractControl(final JCheckBox field)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                return field.isSelected();
            } 
            public void setValue(Object value)
            {
                field.setSelected(Boolean.TRUE.equals(value));
            }
            public void addChangeListener(ChangeListener l)
            {
                field.addChangeListener(l);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                field.removeChangeListener(l);
            }
        };
    }


    /**
     * setValue casts its argument to Color; everything else is passed through to the field.
     */
    public static AbstractControl asAbstractControl(final ColorField field)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                return field.getValue();
            } 
            public void setValue(Object value)
            {
                field.setValue((Color)value);
            }
            public void addChangeListener(ChangeListener l)
            {
                field.addChangeListener(l);
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                field.removeChangeListener(l);
            }
        };
    }
       
   
    /**
     * Without a value array, the combo box's own items serve as the values.
     */
    public static AbstractControl asAbstractControl(final JComboBox field)
    {
        return asAbstractControl(field, null);
    }


    /**
     * When values is given, values[i] stands for the item at index i, so the array must be at
     * least as long as the item list. For example, with values {A, B, C}, selecting the second
     * item makes getValue return B. setValue(C) selects index 2, and setValue of something not in
     * the array falls back to index 0.
     */
    public static AbstractControl asAbstractControl(final JComboBox field, final Object[] values)
    {
        return new AbstractControl()
        {
            public Object getValue()
            {
                if(values == null)
                    return field.getSelectedItem();
                else
                    return values[field.getSelectedIndex()];
            } 
            public void setValue(Object value)
            {
                if(values == null)
                    field.setSelectedItem(value);
                else
                {
                    int idx = CollectionUtils.indexOf(values, value);
                    if(idx != -1)
                        field.setSelectedIndex(idx);
                    else
                        field.setSelectedIndex(0);
                }
            }
            // A combo box takes ActionListeners, not ChangeListeners, so the listener is wrapped
            // and fires on each action event of the box, such as a selection change.
            public void addChangeListener(ChangeListener l)
            {
                field.addActionListener(new EventForwarder(l, field));
            }        	
            public void removeChangeListener(ChangeListener l)
            {
                // No reference to the wrapper is kept here, so it is found again among the box's
                // ActionListeners by the listener it wraps.
                EventForwarder ef = findEventForwarderMasqueradingAs(field.getListeners(ActionListener.class), l);
                if(ef != null)
                    field.removeActionListener(ef);
            }
        };
    }  
   
    
    /**
     * Gives JRadioGroup the same value mapping as the combo box; see the two-argument overload.
     */
    public static AbstractControl asAbstractControl(final JRadioGroup field)
    {
        return asAbstractControl(field, null);
    }

  
    /**
     * The index mapping and the fallback to index 0 match the JComboBox adapter, but listeners are
     * passed straight to the group.
     */
    public static AbstractControl asAbstractControl(final JRadioGroup field, final Object[] values)
    {
        return new AbstractControl()
            {
                public Object getValue()
                {
                    if(values == null)
                         return field.getSelectedItem();
                     else
                         return values[field.getSelectedIndex()];
                } 
                public void setValue(Object value)
                {
                    if(values == null)
                        field.setSelectedItem(value);
                    else
                    {
                        int idx = CollectionUtils.indexOf(values, value);
                        if(idx != -1)
                            field.setSelectedIndex(idx);
                        else
                            field.setSelectedIndex(0);
                    }                		
                }
                public void addChangeListener(ChangeListener l)
                {
                    field.addChangeListener(l);
                }        	
                public void removeChangeListener(ChangeListener l)
                {
                    field.removeChangeListener(l);
                }
            };
    }


    /**
     * Returns the first EventForwarder whose wrapped listener is the identical object (==, not
     * equals). Other ActionListeners are skipped, and null means no match.
     */
    private static EventForwarder findEventForwarderMasqueradingAs(EventListener[] listeners, ChangeListener cl)
    {
        for(int i = 0; i < listeners.length; i++)
        {
            EventListener el = listeners[i];
            if(el instanceof EventForwarder)
            { 
                if(((EventForwarder)el).listener == cl)
                    return (EventForwarder)el;
            } 
        }        	
        return null;
    }


    /**
     * Adapts both action events and document events to a single ChangeListener. The ChangeEvent's
     * source is the wrapped component, not the document or the action's source.
     */
    static final class EventForwarder implements ActionListener, DocumentListener
    {
        final ChangeListener listener;
        final Object field;
       
        
        EventForwarder(ChangeListener listener, Object field)
        {
            this.listener = listener;
            this.field = field;
        }

        
        public void actionPerformed(ActionEvent ae)
        {
            listener.stateChanged(new ChangeEvent(field));
        }       
        
        /**
         * Attribute changes leave the text as it was, so they are not reported.
         */
        public void changedUpdate(DocumentEvent de) 
        {
        }

        
        public void insertUpdate(DocumentEvent de)
        {
            listener.stateChanged(new ChangeEvent(field));
        }


        public void removeUpdate(DocumentEvent de)
        {
            listener.stateChanged(new ChangeEvent(field));
        }
    }
}
