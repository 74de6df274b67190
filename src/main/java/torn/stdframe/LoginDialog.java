package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import torn.gui.GUIUtils;
import torn.gui.form.StandardForm;
import torn.util.ResourceManager;

/**
   Окно входа в систему. В окне предлагается ввести имя пользователя и пароль
   и нажать на кнопку. Имеется два варианта окна в зависимости от того,
   добавлена ли кнопка отмены или нет.
   <P>

   Проверка имени/пароля выполняется обратной функцией (см. Delegate). При
   успешной проверке поля очищаются и окно закрывается, при неудаче поля
   очищаются и ввод можно повторить. Кнопка отмены и закрытие окна передаются
   в Delegate.cancel(); если обратная функция не задана, окно просто закрывается.
   <P>

   Простейший вызов:

   <PRE><CODE>
   &nbsp;&nbsp;&nbsp;&nbsp;public static void executeLogin(Delegate, String title, Image);
   </CODE></PRE>

 */
public class LoginDialog extends JFrame {
   
   private final StandardForm passwordForm = new StandardForm();
   /**
    * Bound below for the whole window, so Enter logs in even when the focused component would
    * consume it.
    */
   private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
   
   private JButton okButton;
   private JButton cancelButton;
   
   /** Обратная функция проверки логина/пароль*/
   private Delegate loginDelegate = null;
   
   /** Создание диалога с кнопкой отмены. */
   public LoginDialog(String title, Image clipart) {
      this(title, clipart, true);
   }
   
   public LoginDialog(String title, Image clipart, boolean withCancel) {
      super(title);
      
      setupFrame(withCancel);
      pack();
      
      if(clipart != null)
         setIconImage(clipart);

      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers on the primary screen, e.g. a 300x150 window on 1024x768 goes to (362, 309).
      setLocation((screenSize.width - getSize().width)/2, (screenSize.height - getSize().height)/2);

      // Closing the window goes through cancel, so the delegate decides whether it really closes.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            cancel();
         }
      });
   }
   
   private void setupFrame(boolean withCancel) {
      ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");
     
      // Образ-аватар
      // ------------

      JLabel imagePane = new JLabel(ResourceManager.getIcon("password/key.gif"));
      imagePane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

      // Форма ввода паролей
      // -------------------

      // Имя пользователя
      passwordForm.addStringField("LOGIN", bundle.getString("loginDialog.user"), 0);
      passwordForm.setFieldToolTipText("LOGIN", 
            bundle.getString("loginDialog.userToolTip"));

      // Пароль
      passwordForm.addStringField("PASSWORD", bundle.getString("loginDialog.password"), 1);
      passwordForm.setFieldToolTipText("PASSWORD", 
            bundle.getString("loginDialog.passwordToolTip"));

      passwordForm.getPane().setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      passwordForm.setDefaultField("LOGIN");

      // Кнопки вызова
      // -------------

      AbstractAction okAction = new AbstractAction() {
         public void actionPerformed(ActionEvent e) {
            login();
         }
      };

      AbstractAction cancelAction;

      // Without a cancel option there is no action, no cancel button and cancelButton stays null.
      if(withCancel)
         cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
               cancel();
            }      
         };
      else
         cancelAction = null;

      JPanel buttonPanel;

      if(withCancel) {
         // "Ok"
         okButton = GUIUtils.createButton(bundle.getString("ok"));
         okButton.setToolTipText(bundle.getString("loginDialog.okToolTip"));
         okButton.addActionListener(okAction);

         // "Cancel"
         cancelButton = GUIUtils.createButton(bundle.getString("cancel"));
         cancelButton.setToolTipText(bundle.getString("loginDialog.cancelToolTip"));
         cancelButton.addActionListener(cancelAction);

         buttonPanel = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
         buttonPanel.add(okButton);
         buttonPanel.add(cancelButton);
         buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      }
      else {
         // "Login"
         okButton = GUIUtils.createButton(bundle.getString("loginDialog.login"));
         okButton.setToolTipText(bundle.getString("loginDialog.okToolTip"));
         okButton.addActionListener(okAction);

         buttonPanel = GUIUtils.createButtonPanel(GUIUtils.HORIZONTAL, GUIUtils.CENTER, 2);
         buttonPanel.add(okButton);
         buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      }

      // Раскладка фрейма
      // ----------------

      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      contentPane.add(imagePane, BorderLayout.WEST);
      contentPane.add(passwordForm.getPane(), BorderLayout.CENTER);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      setContentPane(contentPane);
      
      GUIUtils.addKeyBinding(contentPane, okAction, ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);
      // The closing handler above takes over; the frame never closes by itself.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      getRootPane().setDefaultButton(okButton);
   }

   final void login() {
      // Without a delegate login does nothing and the window stays open.
      if(loginDelegate == null)
         return;
      String login = (String)passwordForm.getField("LOGIN");
      String password = (String)passwordForm.getField("PASSWORD");
      if(loginDelegate.login(this, login, password)) {
         // Fields are cleared in both outcomes, so the password does not stay in the form.
         clear();
         dispose();
      }
      else
         clear();
   }
   
   /**
      Вызов диалога с расчетом на проверку пароля в обратной функции.
   */
   public static void executeLogin(Delegate loginDelegate, String title, Image clipart) {
      executeLogin(loginDelegate, title, clipart, true);
   }
   
   /**
      Вызов диалога с расчетом на проверку пароля в обратной функции.
   */
   public static void executeLogin(Delegate loginDelegate, String title, Image clipart, boolean withCancel) {
      // Does not block: the window is a frame, so the method returns right after showing it.
      LoginDialog dialog = new LoginDialog(title, clipart, withCancel);
      // The delegate is set before show so an early action is not ignored.
      dialog.setDelegate(loginDelegate);
      dialog.show();
   }

   /** Задание обратной функции*/
   public void setDelegate(Delegate loginDelegate) {
      this.loginDelegate = loginDelegate;
   }

   /** Выход из диалога*/
   public void cancel() {
      // With a delegate the window stays open unless the delegate disposes it.
      if(loginDelegate != null) {
         loginDelegate.cancel(this);
      }
      else {
         clear();
         dispose();
      }
   }

   /** Стирание имени пользователя и пароля*/
   public void clear() {
      passwordForm.setField("LOGIN", "");
      passwordForm.setField("PASSWORD", "");
      // Focus returns to the login field for the next attempt.
      passwordForm.focusField("LOGIN");
   }

   public void show() {
      getRootPane().setDefaultButton(okButton);
      passwordForm.focusDefaultField();
      super.show();
   }

   /** Задание имени пользователя*/
   public void setLogin(String login) {
      passwordForm.setField("LOGIN", login);
   }

   /** Возвращает строку имени пользователя*/
   public String getLogin() {
      return (String)passwordForm.getField("LOGIN");
   }

   /** Возвращает текущий пароль*/
   public String getPassword() {
      return (String)passwordForm.getField("PASSWORD");
   }

   /** Задание пароля пользователя*/
   public void setPassword(String password) {
      passwordForm.setField("PASSWORD", password);
   }

   /** Включает или отключает кнопку ОК.*/
   public void setOkButtonEnabled(boolean enabled) {
      okButton.setEnabled(enabled);
   }

   /** Включает или отключает кнопку cancel (отмены).*/
   public void setCancelButtonEnabled(boolean enabled) {
      // Does nothing when the dialog was built without a cancel button.
      if(cancelButton != null)
         cancelButton.setEnabled(enabled);
   }

   /**
      Callback проверки пароля. Функция login принимает диалог, имя пользователя
      и пароль. При true диалог очищается и закрывается, при false только
      очищается для повторного ввода. Функция cancel вызывается при отмене
      или закрытии окна.
    */
   public interface Delegate {
      public boolean login(LoginDialog dialog, String login, String password);
      public void cancel(LoginDialog dialog);
   }
}
