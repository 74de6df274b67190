/*
 * Event carrying a type (FIELD_ADDED or DATA_CHANGED), a user-action flag and a field id. The
 * shared dispatcher routes each event to the matching FormListener method.
 */
package torn.gui.form;

import java.util.EventObject;

import torn.util.EventDispatcher;

public class FormEvent extends EventObject
{

  public FormEvent(Object source, int type, boolean userAction)
  {
    // Form-wide events use the ALL_FIELDS marker as their field id.
    this(source, type, userAction, ALL_FIELDS);
  }

  public FormEvent(Object source, int type, boolean userAction, Object fieldId)
  {
    super(source);
    this.type = type;
    this.userAction = userAction;
    this.fieldId = fieldId;
  }

  public int getID()
  {
    return type;
  }

  public int getType()
  {
    return type;
  }

  public boolean isUserAction()
  {
    return userAction;
  }

  public Object getFieldId()
  {
    return fieldId;
  }

  public static final int FIELD_ADDED = 3;
  public static final int DATA_CHANGED = 4;
  private final int type;
  private final boolean userAction;
  private final Object fieldId;
  public static final Object ALL_FIELDS = "ALL_FIELDS";
  public static final EventDispatcher dispatcher = new EventDispatcher() {

    public void dispatchEvent(Object l, EventObject e)
    {
      FormListener listener = (FormListener)l;
      FormEvent evt = (FormEvent)e;
      // Cases 3 and 4 are FIELD_ADDED and DATA_CHANGED. Events of any other type reach no listener
      // method.
      switch(evt.getID())
      {
      case 3:
        listener.fieldAdded(evt);
        break;

      case 4:
        listener.dataChanged(evt);
        break;
      }
    }

  };

}
