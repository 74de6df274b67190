/*
 * Builds and caches Stub classes for reflective members. getStub, synchronized on the class, gives
 * each distinct member and mode a class name such as torn.dynamic.Stub$1 and stores the member,
 * mode and name in static fields. Loading that name through StubLoader makes findClass read those
 * fields and have StubCompiler emit the class bytes. The static fields thus act as parameters
 * passed to the loader, which is why getStub sets them before loading.
 */
package torn.dynamic;

import java.lang.reflect.AccessibleObject;
import java.security.ProtectionDomain;
import java.util.HashMap;

/*
 * This class is responsible for getting hold of the actual <CODE>Stub</CODE>
 * object for a callable object.
 */  
final class StubManager
{
	/*
	 * <CODE>Stub</CODE> class naming counter.
	 */
	private static int stubCounter = 1;
	
	/**
	 * To be able to reuse generated classes.
	 */
	private static final HashMap stubClassCache = new HashMap();
	
	/*
	 * The specification of a callable object we're looking for 
	 */
	private static String stubClassName;
	/**
	 * Read by StubLoader.findClass during a load started by getStub, and only meaningful while
	 * getStub holds the class lock.
	 */
	private static AccessibleObject stubInvocation;
	private static int stubMode;

	/*
	 * This class loader generates the stub classes on demand and loads them.
	 */
	private static final ClassLoader stubLoader = new StubLoader( StubManager.class.getClassLoader(), StubManager.class.getProtectionDomain() );

	/*
	 * This class loader is used to load the stub classes.
	 */
	static final class StubLoader extends ClassLoader
	{
		final ProtectionDomain protectionDomain;
		/**
		 * One buffer is reused for every generated class, and findClass clears it before each
		 * emission.
		 */
		final ByteArray classCode = new ByteArray(768);

		StubLoader( ClassLoader parentLoader, ProtectionDomain protectionDomain )
		{
			// Delegates first to StubManager's own loader, so ordinary classes resolve there.
			// Generated stubs get StubManager's protection domain.
			super( parentLoader );
			this.protectionDomain = protectionDomain;
		}
		
		protected Class findClass( String name ) throws ClassNotFoundException
		{
			// Only names in the generated Stub$ namespace are produced. The class is built from
			// stubClassName, which getStub has set to the requested name.
			if( name.startsWith( "torn.dynamic.Stub$" ) )
			{
				classCode.clear();
				StubCompiler.emitStubCode( classCode, stubClassName, stubInvocation, stubMode );
				return defineClass( stubClassName, classCode.bytes(), 0, classCode.length(), protectionDomain );
			}
			else throw new ClassNotFoundException();
		}
	}
	
	/*
	 * Returns the cached stub class name for the invocation and mode, or assigns a new one.
	 */
	private static String getStubClassName( AccessibleObject invoke, int mode )
	{
		// Keying the cache this way lets a repeat request for the same member reuse its class
		// name, and loadClass then returns the class already defined instead of generating it
		// again.
		StubDescriptor stubId = new StubDescriptor( invoke, mode );
		String ret = (String)stubClassCache.get( stubId );
	
		if( ret == null )
		{
			// With the counter at 3 this yields torn.dynamic.Stub$3, and the next new descriptor
			// gets Stub$4.
			ret = "torn.dynamic.Stub$" + stubCounter ++;
			stubClassCache.put( stubId, ret );
		}
		
		return ret;
	}
	
	/**
	 * Returns a stub object for the specified Field or Method object.
	 * Every method and field has it's own stub instance unless an equivalent
	 * stub instance exists already.
	 */
	static synchronized Stub getStub( AccessibleObject forField, int mode, Object target )
	{
		// The member and mode are published in static fields for StubLoader.findClass. Because the
		// method is synchronized, no other getStub can overwrite them during the load.
		stubClassName = getStubClassName( forField, mode );
		stubInvocation = forField;
		stubMode = mode;
		
		try
		{
			try
			{
				// A new instance is made on every call even when the class is reused, so a stub
				// bound to a target is not shared.
				Stub stub = (Stub)stubLoader.loadClass( stubClassName ).newInstance();
				// only dynamic stubs are bound to a target object
				if( mode == StubCompiler.STUB_DYNAMIC ) stub.setTarget( target );
				return stub;
			}
			catch( Exception ex )
			{
				// Any exception from loading, instantiating or binding is wrapped, and its cause
				// is kept.
				throw new DynamicInvocationException( "Stub creation failed : " + ex.getMessage(), ex );
			}
		}
		finally
		{
			// Runs on failure too, so the name and member are not left in the static fields after
			// the call.
			stubClassName = null; stubInvocation = null;
		}
	}
	
	/*
	 * Cache key for generated stub classes.
	 */
	static final class StubDescriptor
	{
		final AccessibleObject invocation; // the method or the field
		final int mode;
		
		public StubDescriptor( AccessibleObject invocation, int mode )
		{
			this.invocation = invocation; this.mode = mode;
		}
		
		public boolean equals( Object obj ) 
		{ 
			if( !( obj instanceof StubDescriptor ) ) return false;
			StubDescriptor desc = (StubDescriptor)obj;
			return invocation == desc.invocation && mode == desc.mode;
		}

		public int hashCode() { return invocation.hashCode() ^ mode; }
	}
}
