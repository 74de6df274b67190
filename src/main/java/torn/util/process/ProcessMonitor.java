/*
 * Runs a task on a separate worker thread and shows a wait dialog if the task is still running
 * after a delay; the dialog's stop action ends monitoring and stops the worker. The monitor is
 * itself a thread: run starts a ProcessMonitorThread, whose task end calls stopMonitoring, and
 * then waits on lock until stopMonitoring sets monitoringDone and notifies. On exit, run hides the
 * dialog on the event dispatch thread and then runs the completion callback on the monitor thread.
 * createWaitDialog reads the dialog settings at creation time.
 */
package torn.util.process;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import torn.gui.GUIUtils;
import torn.stdframe.WaitDialog;

public class ProcessMonitor extends Thread
{
	/**
	 * Passed to lock.wait, so a value of 0 waits until notified; the dialog then never shows,
	 * because monitoringDone is already true.
	 */
	private final int millisecondsToPopupDialog;
	final Runnable process;

	/**
	 * Guards monitoringDone and the waits in run; stopMonitoring notifies on it.
	 */
	private final Object lock = new Object();
	private WaitDialog dialog;
	private boolean monitoringDone = false;
	private Thread processThread = null;
	private Runnable runWhenMonitoringDone;

	private final static ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

	private String waitDialogTitle = bundle.getString("waitDialog.title");
	private String waitDialogText = bundle.getString("waitDialog.text");
	private String waitDialogStopButtonText = bundle.getString("cancel");
	private boolean waitDialogIsModal = true;
	private Component waitDialogParent = null;

	/**
	 * Decides whether a created dialog is shown; setVisible toggles it while the dialog exists.
	 */
	private boolean visible = true;

	public ProcessMonitor(int millisecondsToPopupDialog, Runnable process)
	{
		this.millisecondsToPopupDialog = millisecondsToPopupDialog;
		this.process = process;
	}

	protected void stopProcess(Thread thread)
	{
		// Called by the dialog's stop action; subclasses can override how the worker is ended.
		thread.stop();
	}

	private void showDialog()
	{
		dialog = createWaitDialog();
		dialog.setStopAction(new Runnable() {
			public void run() {
				stopMonitoring();
				// Monitoring ends first, so run leaves its wait and disposes this dialog.
				stopProcess(processThread);
			}
		});
		dialog.pack();

		if (visible)
			dialog.show();
	}

	private void hideDialog()
	{
		if (dialog != null)
		{
			dialog.dispose();
			dialog = null;
		}
	}

	public void run()
	{
		try
		{
			synchronized (lock)
			{
				// The worker starts while run holds the lock, so its stopMonitoring blocks until
				// run enters wait and releases the lock; the notify cannot arrive before the wait.
				processThread = new ProcessMonitorThread(this);
				processThread.start();

				// Covers stopMonitoring having been called before run began.
				if (monitoringDone)
					return;

				try
				{
					// Returns on notify if the task finishes early, otherwise after the delay.
					lock.wait(millisecondsToPopupDialog);
				}
				catch (InterruptedException e) {}

				// Dialog creation is queued to the dispatch thread, and the flag is checked again
				// there because the task may finish before the queued runnable runs.
				runOnDispatchThread(new Runnable() {
					public void run() {
						if (!monitoringDone)
							showDialog();
					}
				});

				if (monitoringDone)
					return;

				try
				{
					lock.wait();
				}
				catch (InterruptedException e) {}
			}
		}
		finally
		{
			// The hide is queued after any pending showDialog, so a dialog created late is still
			// disposed.
			runOnDispatchThread(new Runnable() {
				public void run() {
					hideDialog();
				}
			});

			// The callback runs on this monitor thread and may run before the queued hide.
			if (runWhenMonitoringDone != null)
				runWhenMonitoringDone.run();
		}
	}

	public void stopMonitoring()
	{
		// The unlocked test skips locking once monitoring is done; the test inside the lock
		// ensures the flag is set and notify is called at most once.
		if (!monitoringDone)
			synchronized (lock)
			{
				if (!monitoringDone)
				{
					monitoringDone = true;
					lock.notify();
				}
			}
	}

	public void runWhenMonitoringDone(Runnable runWhenMonitoringDone)
	{
		this.runWhenMonitoringDone = runWhenMonitoringDone;
	}

	public void setWaitDialogTitle(String waitDialogTitle)
	{
		this.waitDialogTitle = waitDialogTitle;
	}

	public void setWaitDialogText(String waitDialogText)
	{
		this.waitDialogText = waitDialogText;
	}

	public void setWaitDialogStopButtonText(String waitDialogStopButtonText)
	{
		this.waitDialogStopButtonText = waitDialogStopButtonText;
	}

	public void setWaitDialogParent(Component waitDialogParent)
	{
		this.waitDialogParent = waitDialogParent;
	}

	public void setWaitDialogIsModal(boolean waitDialogIsModal)
	{
		this.waitDialogIsModal = waitDialogIsModal;
	}

	private Window getWaitDialogParentWindow()
	{
		if (waitDialogParent == null)
			return null;

		if (waitDialogParent instanceof Window)
			return (Window)waitDialogParent;

		// For a component that is not a window, its enclosing window is used, which may be null.
		return SwingUtilities.windowForComponent(waitDialogParent);
	}

	protected WaitDialog createWaitDialog()
	{
		WaitDialog dialog;
		Window w = getWaitDialogParentWindow();

		// The owner constructor is chosen by window type; with no Frame or Dialog parent, the
		// dialog has no owner.
		if (w instanceof Frame)
			dialog = new WaitDialog((Frame)w, waitDialogTitle, waitDialogIsModal, waitDialogText, waitDialogStopButtonText);
		else if (w instanceof Dialog)
			dialog = new WaitDialog((Dialog)w, waitDialogTitle, waitDialogIsModal, waitDialogText, waitDialogStopButtonText);
		else
			dialog = new WaitDialog((Frame)null, waitDialogTitle, waitDialogIsModal, waitDialogText, waitDialogStopButtonText);

		dialog.pack();

		GUIUtils.centerOnScreen(dialog);

		return dialog;
	}

	private static void runOnDispatchThread(Runnable runnable)
	{
		// Runs inline on the dispatch thread; otherwise it queues the runnable without waiting.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	public void setVisible(boolean visible)
	{
		// Only a change of value schedules work, and the dialog is then shown or disposed if it
		// exists.
		if (this.visible != visible)
		{
			this.visible = visible;

			runOnDispatchThread(
				new Runnable()
				{
					public void run()
					{
						if (dialog != null)
						{
							if (ProcessMonitor.this.visible)
								dialog.show();
							else
								dialog.dispose();
						}
					}
				}
			);
		}
	}

	public boolean isVisible()
	{
		return visible;
	}
}
