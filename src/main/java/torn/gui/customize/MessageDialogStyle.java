/*
 * Abstract set of dialog operations that callers reach through one shared, replaceable static
 * instance. It starts as DefaultMessageDialogStyle, and replacing it affects every later caller of
 * getGlobalInstance.
 */
package torn.gui.customize;

import java.awt.Component;

public abstract class MessageDialogStyle {

    /**
     * Public, so assigning this field directly has the same effect as setGlobalInstance.
     */
    public static MessageDialogStyle instance = new DefaultMessageDialogStyle();


    public abstract void showErrorMessage(Component client, String message);


    public abstract void showInfoMessage(Component client, String message);


    public abstract void showWarningMessage(Component client, String message);


    public abstract int showConfirmDialog(Component client, String message, String title,
                                          int optionType);


    public abstract Object showInputDialog(Component client, String message, String title,
                                           Object[] options, Object initialValue);


    public static MessageDialogStyle getGlobalInstance() {
        return instance;
    }


    public static void setGlobalInstance(MessageDialogStyle newInstance) {
        instance = newInstance;
    }

}
