/*
 * Drives a login cycle around a Session. start registers a session listener and may show the login
 * dialog, whose delegate calls login. login runs the attempt either on a ProcessMonitor worker or
 * inline on the caller, and stores the session when the attempt succeeds. When the listener sees
 * that same session close, it finalizes the session and then either reopens the dialog or calls
 * done. Subclasses shape each step through the protected hooks for creating, initializing and
 * finalizing sessions, showing errors and marking when an attempt starts and finishes.
 */
package torn.util.process;

import java.awt.EventQueue;
import java.awt.Image;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import torn.gui.customize.MessageDialogStyle;
import torn.stdframe.LoginDialog;
import torn.util.InitializationException;
import torn.util.Session;
import torn.util.SessionListener;

/**
 * Handles login to a Torn session: showing a login dialog, attempting the
 * login and reporting errors. The session is tracked until it is closed,
 * after which either the login dialog is shown again or the
 * <tt>runWhenDone</tt> callback is run.
 */
public class LoginProcess
{
	/**
	 * Shared text bundle that supplies the default dialog title and the wait dialog strings.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

	private final boolean openLoginDialog;
	private final boolean openLoginDialogWhenSessionClosed;
	/**
	 * When true, login runs the attempt on a ProcessMonitor thread and reports acceptance at once;
	 * the outcome is handled later by the monitor's completion runnable.
	 */
	private final boolean useLoginMonitor;
	private final Runnable runWhenDone;

	/**
	 * Session from the last successful attempt. The listener compares it by identity, so only the
	 * close of this session moves the process on, and it is reset to null after that close.
	 */
	private Session session;
	/**
	 * Created lazily by getLoginDialog and then reused; it stays null until first requested, so
	 * showErrorMessage may get a null parent and createLoginMonitor skips setting one.
	 */
	private LoginDialog _loginDialog;

	private String loginDialogTitle = bundle.getString("loginDialog.title");
	private Image loginDialogIcon = null;
	private boolean cancelLoginEnabled = true;

	/**
	 * Pending credentials from attemptAutoLogon, which sets both together; a non-null login marks
	 * a pending attempt that showLoginDialog consumes once.
	 */
	private String autoLogon_login;
	private String autoLogon_password;

	public LoginProcess(
		boolean openLoginDialog,
		boolean openLoginDialogWhenSessionClosed,
		boolean useLoginMonitor,
		Runnable runWhenDone)
	{
		this.openLoginDialog = openLoginDialog;
		this.openLoginDialogWhenSessionClosed = openLoginDialogWhenSessionClosed;
		this.useLoginMonitor = useLoginMonitor;
		this.runWhenDone = runWhenDone;
	}

	private void showLoginDialog()
	{
		// A pending auto logon is tried before the dialog. The fields are cleared first, so after
		// a failure (which calls showLoginDialog again on the monitored path) control falls
		// through to the dialog instead of repeating the same credentials.
		if (autoLogon_login != null)
		{
			String login = autoLogon_login;
			autoLogon_login = null;

			String password = autoLogon_password;
			autoLogon_password = null;

			if (login(login, password))
				return;
		}

		// The dialog must be shown on the event dispatch thread; from any other thread,
		// invokeAndWait blocks the caller until show returns.
		if (EventQueue.isDispatchThread())
			getLoginDialog().show();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						getLoginDialog().show();
					}
				});
			}
			catch (Exception e) {}
		}
	}

	public void start()
	{
		// The listener is registered before the first attempt, so the close of any session stored
		// later is observed.
		Session.addSessionListener(sessionHandler);

		if (openLoginDialog)
			showLoginDialog();
	}

	private void done()
	{
		// Reached from the dialog's cancel or from a close of the stored session when the dialog
		// is not reopened; after unregistering, later session closes no longer reach this process.
		Session.removeSessionListener(sessionHandler);

		if (runWhenDone != null)
			runWhenDone.run();
	}

	private final SessionListener sessionHandler = new SessionListener()
	{
		public void sessionOpened(Session session) {}

		public void sessionClosed(Session session)
		{
			// Closes of other sessions are ignored.
			if (session == LoginProcess.this.session)
			{
				finalizeSession(session);
				LoginProcess.this.session = null;

				// The dialog reopens only when both flags are set; otherwise the process ends.
				if (openLoginDialog && openLoginDialogWhenSessionClosed)
					showLoginDialog();
				else
					done();
			}
		}

		public void passwordChanged(Session session) {}
	};

	/**
	 * Result tells the dialog delegate whether the attempt was accepted. It is always true for a
	 * monitored attempt, whose real outcome arrives later, and otherwise it is the inline result.
	 */
	private boolean login(String login, String password)
	{
		if (useLoginMonitor)
		{
			monitoredLogin(login, password);
			return true;
		}

		return implicitLogin(login, password);
	}

	private void monitoredLogin(final String login, final String password)
	{
		// Single-element arrays let the worker runnable pass its results to the completion
		// runnable, since captured locals must be final.
		final ProcessMonitor[] monitors = new ProcessMonitor[] {null};
		final boolean [] success = new boolean[] {false};
		final Exception [] error = new Exception[] {null};
		final Session [] _session = new Session[] {null};

		Runnable o = new Runnable()
		{
			public void run()
			{
				try
				{
					// Runs on the monitor's worker thread. A session that is created but then
					// fails initialization stays in _session, so the completion step can close it.
					_session[0] = createSession(login, password);
					initializeSession(_session[0]);

					success[0] = true;
				}
				catch (RuntimeException e)
				{
					// An unchecked exception leaves success false and error null, so the
					// completion step closes any created session but shows no message.
					throw e;
				}
				catch (Exception e)
				{
					error[0] = e;
				}
			}
		};

		Runnable o1 = new Runnable()
		{
			public void run()
			{
				// Runs on the monitor thread after monitoring ends; the session field is assigned
				// only here on this path.
				if (success[0])
					session = _session[0];
				else
				{
					if (_session[0] != null)
						_session[0].close();

					if (error[0] != null)
						showErrorMessage(error[0]);
				}

				loginAttemptFinished();

				// After a failure, the dialog is shown again when dialog use is enabled.
				if (!success[0] && openLoginDialog)
					showLoginDialog();
			}
		};

		// The completion runnable is registered before start because the monitor runs it as its
		// last step.
		ProcessMonitor m = createLoginMonitor(o);
		monitors[0] = m;
		m.runWhenMonitoringDone(o1);
		// Started before the monitor, whose quick finish may call loginAttemptFinished at once.
		loginAttemptStarted();
		m.start();
	}

	private boolean implicitLogin(String login, String password)
	{
		try
		{
			loginAttemptStarted();

			session = createSession(login, password);

			initializeSession(session);

			loginAttemptFinished();

			return true;
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// A session created before initialization failed is closed and cleared, so getSession
			// does not return it.
			if (session != null)
			{
				session.close();
				session = null;
			}

			loginAttemptFinished();

			showErrorMessage(e);

			return false;
		}
	}

	public LoginDialog getLoginDialog()
	{
		// The delegate is attached once, at creation. Its login hands the attempt's result back to
		// the dialog, and its cancel disposes the dialog and ends the process.
		if (_loginDialog == null)
		{
			LoginDialog dialog = createLoginDialog();

			dialog.setDelegate(new LoginDialog.Delegate()
				{
				public boolean login(LoginDialog dialog, String login, String password) {
					return LoginProcess.this.login(login, password);
				}

				public void cancel(LoginDialog dialog) {
					dialog.dispose();
					done();
				}
			});

			_loginDialog = dialog;
		}

		return _loginDialog;
	}

	/**
	 * Subclass hook. It reads the title, icon and cancel flag at the first getLoginDialog call, so
	 * the setters only take effect before that call.
	 */
	protected LoginDialog createLoginDialog()
	{
		return new LoginDialog(loginDialogTitle, loginDialogIcon, cancelLoginEnabled);
	}

	/**
	 * Set the title for the login dialog.
	 */
	public void setLoginDialogTitle(String loginDialogTitle)
	{
		this.loginDialogTitle = loginDialogTitle;
	}

	/**
	 * Set the icon for the login dialog.
	 */
	public void setLoginDialogIcon(Image loginDialogIcon)
	{
		this.loginDialogIcon = loginDialogIcon;
	}

	/**
	 * Set whether cancelling the login dialog is enabled.
	 */
	public void setCancelLoginEnabled(boolean cancelLoginEnabled)
	{
		this.cancelLoginEnabled = cancelLoginEnabled;
	}

	/**
	 * Empty hooks: started and finished bracket each attempt, finalizeSession runs when the stored
	 * session closes, and an exception from initializeSession fails the attempt.
	 */
	protected void loginAttemptStarted() {}

	protected void loginAttemptFinished() {}

	protected void finalizeSession(Session session) {}

	protected void initializeSession(Session session) throws InitializationException {}

	protected Session createSession(String login, String password)
		throws SQLException
	{
		return new Session(login, password);
	}

	protected void showErrorMessage(Exception e)
	{
		// The parent is null if the login dialog was never created.
		MessageDialogStyle.getGlobalInstance().showErrorMessage(_loginDialog, e.getMessage());
	}

	protected ProcessMonitor createLoginMonitor(Runnable runnable)
	{
		// The wait dialog pops up only if the attempt takes longer than 1000 ms.
		ProcessMonitor m = new ProcessMonitor(1000, runnable);
		m.setWaitDialogTitle(bundle.getString("loginWaitDialog.title"));
		m.setWaitDialogText(bundle.getString("loginWaitDialog.text"));

		if (_loginDialog != null)
			m.setWaitDialogParent(_loginDialog.getContentPane());

		return m;
	}

	public Session getSession()
	{
		return session;
	}

	/**
	 * Automatically attempt a login with the given login and password the
	 * next time the login dialog would be shown. Only allowed when
	 * <tt>openLoginDialog</tt> is set; if the attempt fails, the login
	 * dialog is shown instead.
	 */
	public void attemptAutoLogon(String login, String password)
	{
		if (!openLoginDialog)
			throw new RuntimeException("Cannot use attemptAutoLogon on this LoginProcess");

		if (login == null || password == null)
			throw new IllegalArgumentException();

		autoLogon_login = login;
		autoLogon_password = password;
	}
}
