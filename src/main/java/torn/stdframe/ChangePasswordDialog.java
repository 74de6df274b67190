package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import torn.gui.GUIUtils;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.StandardForm;
import torn.util.ResourceManager;

/**
   Смена пароля. Старый пароль вводится вручную, новый пароль формируется из
   двух полей: для ввода нового пароля и для повторного ввода в расчете на 
   выпадение опечаток.
   <P>

   Порядок работы с формой:
   <OL>
   <LI>Старый пароль сверяется с паролем, заданным при создании диалога, так что
   callback вызывается только после успешной проверки старого пароля.

   <LI>Поле подтвреждения пароля сверяется с полем нового пароля. При несовпадении
   новый пароль будет отвергнут, а форма очищена.
   </OL>

   Callback-функция смены пароля (см. Delegate) в случае успеха возвращает true,
   и диалог закрывается; при false диалог остается открытым.

   @see torn.stdframe.ChangePasswordDialog.Delegate

 */
final public class ChangePasswordDialog extends JDialog {
   
   /** Форма с полями для ввода нового и старого паролей.*/
   private StandardForm passwordForm;

   /** Собствено текущий пароль. Это поле нужно для проверки подлинности.*/
   private String oldPassword;
   
   /** Обратная функция установки нового пароля.*/
   private Delegate delegate;
   
   private static final ResourceBundle bundle =
      ResourceBundle.getBundle("torn/text/dialogs");

   private JButton okButton;

   public ChangePasswordDialog
         (Frame parent, String title, String oldPassword, Delegate delegate)
   {
      // Modal: show blocks the caller until the dialog is disposed.
      super(parent, title, true); // Диалог, модально
      
      this.oldPassword = oldPassword;
      this.delegate = delegate;

      setupFrame();
      pack();
      GUIUtils.centerOnScreen(this);
   }

   private void setupFrame() {
     
      // Образ-аватар
      // ------------

      JLabel imagePane = new JLabel(ResourceManager.getIcon("password/key.gif"));
      imagePane.setBorder(new EmptyBorder(4,4,4,4));

      // Форма ввода паролей
      // -------------------

      passwordForm = new StandardForm();

      // Старый пароль
      passwordForm.addStringField("OLD-PASSWORD", 
         bundle.getString("changePasswordDialog.oldPassword"), 1);
      passwordForm.setFieldToolTipText("OLD-PASSWORD", 
         bundle.getString("changePasswordDialog.oldPasswordToolTip"));

      passwordForm.addSeparator();

      // Новый пароль
      passwordForm.addStringField("NEW-PASSWORD", 
         bundle.getString("changePasswordDialog.newPassword"), 1);
      passwordForm.setFieldToolTipText("NEW-PASSWORD", 
         bundle.getString("changePasswordDialog.newPasswordToolTip"));

      // Повтор нового пароля
      passwordForm.addStringField("NEW-PASSWORD-AGAIN", 
         bundle.getString("changePasswordDialog.retypePassword"), 1);
      passwordForm.setFieldToolTipText("NEW-PASSWORD-AGAIN", 
         bundle.getString("changePasswordDialog.retypePasswordToolTip"));
      
      // Accepting the form and pressing OK both run the same check.
      passwordForm.addFormListener(new FormAdapter() {
         public void formAccepted(FormEvent e) {
            changePassword();
         }       
      });
      passwordForm.getPane().setBorder(new EmptyBorder(4,4,4,4));
      passwordForm.setDefaultField("OLD-PASSWORD");

      // Кнопки вызова
      // -------------

      // "Ok"
      okButton = GUIUtils.createButton(bundle.getString("ok"));
      okButton.setToolTipText(bundle.getString("changePasswordDialog.okToolTip"));
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            changePassword();
         }
      });

      // "Отмена"
      JButton cancelButton = GUIUtils.createButton(bundle.getString("cancel"));
      cancelButton.setToolTipText(bundle.getString("changePasswordDialog.cancelToolTip"));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }      
      });

      JPanel buttonPanel = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

      // Раскладка фрейма
      // ----------------

      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.setBorder(new EmptyBorder(2, 2, 2, 2));
      contentPane.add(imagePane, BorderLayout.WEST);
      contentPane.add(passwordForm.getPane(), BorderLayout.CENTER);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      setContentPane(contentPane);
      // OK becomes the default button, so Enter triggers the password change.
      getRootPane().setDefaultButton(okButton);
   }
   
   private void showError(String message) {
      MessageDialogStyle.getGlobalInstance().showErrorMessage(this, message);
   }
   
   public void show() {
      // Resets the default button and focus on each show, since the dialog may be shown again
      // after being hidden.
      getRootPane().setDefaultButton(okButton);
      passwordForm.focusDefaultField();
      super.show();
   }

   /**
      Смена пароля: ввод старого пароля, проверка старого пароля, двойной ввод
      нового, проверка двойного ввода, вызов callback-а на смену пароля, если все в
      порядке.
    */
   private void changePassword() {
      String oldPassword = (String)passwordForm.getField("OLD-PASSWORD");
      String newPassword = (String)passwordForm.getField("NEW-PASSWORD");
      String retypedPassword = (String)passwordForm.getField("NEW-PASSWORD-AGAIN");

      // Checks run in a fixed order: empty fields first, then the old password, then the match of
      // the two new ones, so the first problem found is the one reported.
      if(oldPassword.length() == 0) {
         passwordForm.focusField("OLD-PASSWORD");
         showError(bundle.getString("changePasswordDialog.enterOldPassword"));
         return;
      }
      // Unlike the other empty checks, focus is left where it was.
      if(newPassword.length() == 0) {
         showError(bundle.getString("changePasswordDialog.enterNewPassword"));
         return;
      }
      if(retypedPassword.length() == 0) {
         passwordForm.focusField("NEW-PASSWORD-AGAIN");
         showError(bundle.getString("changePasswordDialog.retypeNewPassword"));
         return;
      }
      // Compared with the password given to the constructor; a mismatch clears every field,
      // including both new ones.
      if(! this.oldPassword.equals(oldPassword)) {
         passwordForm.clear();
         showError(bundle.getString("changePasswordDialog.badOldPassword"));
         return;
      }
      // A mismatch clears the whole form, so the old password has to be entered again too.
      if(! newPassword.equals(retypedPassword)) {
         passwordForm.clear();
         showError(bundle.getString("changePasswordDialog.badRetypedPassword"));
         return;
      }
      // The dialog closes only when the delegate accepts; on false all input stays in place.
      if(delegate.changePassword(this, newPassword)) {
         dispose();
      }
   }

   /**
      Callback на смену пароля. Старый пароль к моменту вызова уже проверен.
      При true диалог закрывается, при false остается открытым.
    */
   public interface Delegate {
      public boolean changePassword(ChangePasswordDialog dialog, String newPassword);
   }
}
