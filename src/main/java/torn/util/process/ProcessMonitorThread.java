package torn.util.process;

/**
 * Runs the monitored process and ends the monitoring once it finishes.
 */
class ProcessMonitorThread extends Thread
{
	private final ProcessMonitor monitor;

	ProcessMonitorThread(ProcessMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void run()
	{
		try
		{
			monitor.process.run();
		}
		finally
		{
			// Runs even if the process throws, so the monitor is always released.
			monitor.stopMonitoring();
		}
	}
}
