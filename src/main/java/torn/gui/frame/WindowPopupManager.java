package torn.gui.frame;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Timer;

import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.util.Disposable;
import torn.util.WeakCollection;

/**
 * Creates proxies that pop up windows made by a factory and manage their
 * reuse and disposal.
 *
 * <p>
 * Proxies from reuseOneWindow() register for timer events and dispose of
 * their window once it has stayed hidden longer than the timeout.
 * Single window proxies always return the same window, multiple window
 * proxies create a new window each time and dispose of it when hidden, and
 * pool proxies share a registered pool that reuses one hidden window.
 */
public class WindowPopupManager
{
	private static final int SECOND	 			= 1000;
	private static final int MINUTE 			= 60 * SECOND;
	private static final int timerDelay 		= 20 * SECOND;

	/**
	 * Applies only to proxies created after a change; each proxy copies the timeout when it is
	 * built.
	 */
	private static int defaultWindowTimeout		= 5 * MINUTE;

	/**
	 * Created lazily by the first reuse-one-window proxy and never stopped, so it keeps ticking
	 * every 20 seconds once started.
	 */
	private static Timer timer						= null;
	private static WeakCollection	registeredProxies = null;
	
	private static HashMap pools = null;
	
	/**
	 * A hidden window is disposed on the first tick after its timeout, so it can stay alive up to
	 * one timer delay (20 s) longer than the timeout. With the default 5 minutes, disposal happens
	 * between 5:00 and 5:20 after hiding.
	 */
	private static synchronized void broadcastTimerTick() 
	{
		long now = System.currentTimeMillis();
		for (Iterator i = registeredProxies.iterator(); i.hasNext();)
		{
			Proxy proxy = (Proxy) i.next();
			proxy.timerTick(now);
		}
	}
	
	private static synchronized void registerForTimerEvents(Proxy proxy)
	{
		// The collection holds proxies weakly, so a proxy that is no longer referenced drops out
		// of the broadcast.
		if (timer == null)
		{
			registeredProxies = new WeakCollection(new LinkedList());
			timer = new Timer(timerDelay, new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
				    broadcastTimerTick();
				}
			});
			timer.start();
		}

		registeredProxies.add(proxy);
	}

	/** 
	 * The window is disposed of about 'windowTimeout' ms after it was hidden.
	 */
	public static WindowPopupProxy reuseOneWindow(Factory windowFactory, int windowTimeout)
		{ return new ReuseOneWindowProxy(windowFactory, windowTimeout); }

	/** 
	 * The window is disposed of about defaultWindowTimeout ms after it was hidden.
	 */
	public static WindowPopupProxy reuseOneWindow(Factory windowFactory)
		{ return new ReuseOneWindowProxy(windowFactory, defaultWindowTimeout); }

	/** 
	 * The one window created is ALWAYS reused.
	 */
	public static WindowPopupProxy createSingleWindow(Factory windowFactory)
		{ return new SingleWindowProxy(windowFactory); }
	
	/** 
	 * Window instances are NEVER reused.
	 */
	public static WindowPopupProxy createMultipleWindows(Factory windowFactory)
		{ return new MultipleWindowsProxy(windowFactory); }
	
	/** 
	 * Window instances are reused. IDs are objects identifying which window pool you
	 * are referencing.
	 */
	public static void registerWindowPool(Object id, Factory windowFactory)
	{
		// Registering the same id again replaces the pool. Proxies already made from the old pool
		// keep using it.
		if (pools == null) pools = new HashMap(17);
		Pool pool = new Pool(windowFactory);
		pools.put(id, pool);
	}

	/** 
	 * Removes registerWindowPool association.
	 * Any instances using the pool by invocations must still operate correctly.
	 */
	public static void unregisterWindowPool(Object id)
		{ if (pools != null) pools.remove(id); }
	
	/** 
	 * Returns whether a window pool is registered under the given id.
	 */
	public static boolean isWindowPoolRegistered(Object id)
		{ return (pools != null && pools.get(id) != null); }
	
	/** 
	 * Window instances are reused. IDs are objects identifying which window pool you
	 * are referencing.
	 */
	public static WindowPopupProxy poolWindows(Object id, WindowPopupHandler handler)
	{
		// Looked up once, here. Unregistering the id later leaves existing proxies working on the
		// pool they hold.
		Pool pool = pools == null? null : (Pool) pools.get(id);
		if (pool == null)
			throw new IllegalArgumentException("No window pool with id - " + id);
		return new PoolProxy(pool, handler);
	}
	
	/** 
	 * Returns an invocation of popupWindow on a new reuse-one-window proxy.
	 */
	public static MethodInvocation invocation_reuseOneWindow(Factory windowFactory, int windowTimeout)
		{ return invocation(new ReuseOneWindowProxy(windowFactory, windowTimeout)); }

	/** 
	 * Returns an invocation of popupWindow on a new reuse-one-window proxy.
	 */
	public static MethodInvocation invocation_reuseOneWindow(Factory windowFactory)
		{ return invocation(new ReuseOneWindowProxy(windowFactory, defaultWindowTimeout)); }
	
	/** 
	 * Returns an invocation of popupWindow on a new single window proxy.
	 */
	public static MethodInvocation invocation_createSingleWindow(Factory windowFactory)
		{ return invocation(new SingleWindowProxy(windowFactory)); }

	/** 
	 * Returns an invocation of popupWindow on a new multiple windows proxy.
	 */
	public static MethodInvocation invocation_createMultipleWindows(Factory windowFactory)
		{ return invocation(new MultipleWindowsProxy(windowFactory)); }

	/** 
	 * Returns an invocation of popupWindow on a new pool proxy.
	 */
	public static MethodInvocation invocation_poolWindows(Object id, WindowPopupHandler handler)
		{ return invocation(poolWindows(id, handler)); }
	
	
	/** 
	 * Use for all proxy instance creation to assure consistent invocation management.
	 */
	private static MethodInvocation invocation(WindowPopupProxy proxy)
		{ return new MethodInvocation(proxy, "popupWindow"); }

	
	/** Change the timeout used by proxies created without an explicit one. */
	public static void setDefaultWindowTimeout(int msecs) 
		{ defaultWindowTimeout = msecs; } 

	/** Get the timeout used by proxies created without an explicit one. */
	public static int getDefaultWindowTimeout() 
		{ return defaultWindowTimeout; } 
	
	// ===============================================
	// Nested Implementation Classes
	// ===============================================

	public abstract static class Proxy extends ComponentAdapter
		implements WindowPopupProxy
	{
		public final Window popupWindow()
		{
			Window popup = getWindow();
			// A null from the factory is passed through without showing anything.
			if (popup != null) popup.show();
			return popup;
		}
		
		/**
		 * Only reuse-one-window proxies register for ticks, so the other kinds never get this
		 * call.
		 */
		void timerTick(long now)
			{ ; }
	}

	static class PoolProxy extends Proxy
	{
		final Pool pool;
		final WindowPopupHandler handler;

		public PoolProxy(Pool pool, WindowPopupHandler handler)
		{
			this.pool = pool;
			this.handler = handler;
		}

		public Window getWindow()
		{
			Window popup = pool.getWindow();
			// The handler runs on every request, including when a hidden pooled window is handed
			// out again.
			if (handler != null && popup != null) handler.prepareWindow(popup);
			return popup;
		}
	}
	
	/**
	 * Only the first window created is kept for reuse. Any window made while that one is showing
	 * is disposed as soon as it is hidden.
	 */
	static class Pool extends ComponentAdapter
	{
		Window reusedWindow;  // kept whether it is showing or not
		final Factory windowFactory;

		public Pool(Factory windowFactory)
			{ this.windowFactory = windowFactory; }

		public void componentHidden(ComponentEvent e)
		{
			Window source = (Window) e.getSource();
			if (source != reusedWindow)
			{
				source.removeComponentListener(this);
				source.dispose();
			}
		}

		public Window getWindow()
		{
			// The reused window is handed out only while hidden. If it is showing, a fresh window
			// is created instead.
			if (reusedWindow != null && !reusedWindow.isVisible())
				return reusedWindow;

			Window popup = (Window) windowFactory.createObject();
			if (popup == null) return popup;
			
			popup.addComponentListener(this);
			if (reusedWindow == null) reusedWindow = popup;
			return popup;
		}
	}

	static class MultipleWindowsProxy extends Proxy
	{
		final Factory windowFactory;

		public MultipleWindowsProxy(Factory windowFactory)
			{ this.windowFactory = windowFactory; }

		public Window getWindow()
		{
			Window popup = (Window) windowFactory.createObject();
			if (popup == null) return null;
			
			popup.addComponentListener(this);
			return popup;
		}
		
		public void componentHidden(ComponentEvent e)
		{
			Window source = (Window) e.getSource();
			source.removeComponentListener(this);
			source.dispose();
		}
	}

	static class SingleWindowProxy extends Proxy
		implements Disposable
	{
		Factory windowFactory;
		Window window;

		public SingleWindowProxy(Factory windowFactory)
			{ this.windowFactory = windowFactory; }
		
		public Window getWindow()
		{
			if (window == null && windowFactory != null)
			{
				window = (Window) windowFactory.createObject();
				// Dropping the factory makes creation happen at most once. If the factory returned
				// null, getWindow keeps returning null from then on.
				windowFactory = null;
			}
			return window;
		}
		
		/**
		 * After dispose, getWindow returns null, because the factory has already been released.
		 */
		public void dispose()
		{
			if (window != null)
			{
				window.dispose();
				window = null;
			}
		}
		
		protected void finalize()
			throws Throwable
		{
			dispose();
			super.finalize();
		}
	}

	static class ReuseOneWindowProxy extends Proxy
		implements Disposable
	{
		final Factory windowFactory;
		final int windowTimeout;

		Window window; // can be hidden or shown, or null
		/**
		 * Set on hide and cleared on every request, so the countdown restarts each time the window
		 * is hidden again.
		 */
		long timeClosed = -1; // -1 is visible or unknown

		public ReuseOneWindowProxy(Factory windowFactory, int windowTimeout)
		{
			this.windowFactory = windowFactory;
			this.windowTimeout = windowTimeout;
			registerForTimerEvents(this);
		}
		
		public Window getWindow()
		{
			// Cleared before the null check, so a failed creation also counts as visible.
			timeClosed = -1;

			if (window == null)
			{
				window = (Window) windowFactory.createObject();
				if (window == null) return null;
				window.addComponentListener(this);
			}
			return window;
		}
		
		public void componentHidden(ComponentEvent e)
		{
			timeClosed = System.currentTimeMillis();
		}

		// called by common broadcast driver in a static synchronized context
		protected void timerTick(long now)
		{
			if (window == null || timeClosed == -1) return;

			if (now - timeClosed > windowTimeout) // passed timeout
			{
				timeClosed = -1;
				// Removing the listener first stops a late hide event on the disposed window from
				// setting timeClosed again.
				window.removeComponentListener(this);
				window.dispose();
				window = null;
			}
		}

		public void dispose()
		{
			// The listener is removed first, so a late hide event of this window cannot start the
			// countdown for the next one. A later getWindow creates a new window through the
			// factory, which is kept.
			if (window != null)
			{
				timeClosed = -1;
				window.removeComponentListener(this);
				window.dispose();
				window = null;
			}
		}
		
		protected void finalize()
			throws Throwable
		{
			dispose();
			super.finalize();
		}
	}
}
