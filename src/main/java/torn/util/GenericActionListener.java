package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
   Use this class if you want to install a method to be invoked
   on an action event. The method can be invoked on any object
   with no arguments or with a single argument of type ActionEvent.
*/
public class GenericActionListener extends GenericListener implements ActionListener
{
    /**
     * The method is looked up on the first event, not here, so a wrong name only fails when an
     * action fires.
     */
    public GenericActionListener(Object target,String methodName)
    {
        super(target,methodName);
    }

    /**
     * A method taking EventObject is also accepted, not only ActionEvent.
     */
    public void actionPerformed(ActionEvent ev)
    {
        invoke(ev);
    }
}
