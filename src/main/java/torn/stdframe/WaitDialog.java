/*
 * Builds a dialog showing an icon, a message split into lines, and an optional stop button that
 * runs a caller-supplied Runnable. Both constructors hand layout to initDialog. setStopAction may
 * be called after construction, because stop reads the field at click time. The title-bar close is
 * ignored, so dismissing the dialog is up to the calling code.
 */
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.ResourceManager;
import torn.util.TextUtils;

public class WaitDialog extends JDialog {

   private Runnable stopAction;
   private JLabel iconPane;
   /**
    * Read when each dialog is built, so it affects only dialogs created afterwards; null selects
    * the bundled wait icon.
    */
   private static Icon defaultIcon = null;

   public WaitDialog(Frame owner, String title, boolean modal, String message, String stopLabel) {
      super(owner, title, modal);
      initDialog(message, stopLabel);
   }

   public WaitDialog(Dialog owner, String title, boolean modal, String message, String stopLabel) {
      super(owner, title, modal);
      initDialog(message, stopLabel);
   }

   public void setStopAction(Runnable stopAction) {
      this.stopAction = stopAction;
   }

   public void setIcon(Icon icon) {
      iconPane.setIcon(icon);
   }

   public static void setDefaultIcon(Icon dfltIcon) {
      defaultIcon = dfltIcon;
   }

   private void initDialog(String message, String stopLabel) {
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      JPanel root = new JPanel(new BorderLayout());
      iconPane = new JLabel( defaultIcon==null? ResourceManager.getIcon("wait-dialog/wait.gif") : defaultIcon );
      iconPane.setBorder(new EmptyBorder(4,4,4,4));
      root.add(iconPane, BorderLayout.WEST);

      // Each newline-separated part gets its own label, since a plain JLabel shows one line;
      // "Loading\nPlease wait" yields two labels.
      String[] lines = TextUtils.split(message, '\n');
      JPanel msgPanel = GUIUtils.createVerticalPanel();
      msgPanel.setBorder(new EmptyBorder(8,8,8,8));
      for(int i=0; i<lines.length; )
         msgPanel.add(new JLabel(lines[i++]));

      root.add(GUIUtils.center(msgPanel), BorderLayout.CENTER);

      // With a null stopLabel no button is added, so the user has no way to trigger stop.
      if(stopLabel != null) {
         ExtendedAction stopAction = new ExtendedAction(stopLabel) {
            public void actionPerformed(ActionEvent e) {
               stop();
            }
         };
         JPanel buttonPanel = new JPanel(new FlowLayout());
         buttonPanel.add(GUIUtils.createButton(stopAction));
         buttonPanel.setBorder(new EmptyBorder(2,2,0,2));
         root.add(buttonPanel, BorderLayout.SOUTH);
      }

      root.setBorder(new EmptyBorder(2,4,2,4));

      setContentPane(root);
   }

   /**
    * Does nothing when no stop action has been set.
    */
   protected void stop() {
      if(stopAction != null)
         stopAction.run();
   }
}
