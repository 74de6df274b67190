/*
 * Wraps a static method as a Function whose arguments are exactly the method's parameters, with no
 * target slot. The constructors only store the lookup request, and init runs on the first invoke,
 * getParameterCount or getParameterTypes call. init resolves the class and Method, then obtains a
 * mode 0 Stub from StubManager. The name-only lookup scans the class's own declared static methods
 * and rejects overloads, while the signature lookup uses getMethod and rejects non-static results.
 * Each invoke overload forwards to the same-arity Stub.invoke and maps a StubException to
 * badArgsCount.
 */
package torn.dynamic;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import torn.util.Function;

/**
 * A routine representing a static method invocation.
 * <P>
 * The routine's arguments are passed to the static method as its parameters.
 *
 * @see torn.dynamic.MethodInvocation2
 */
/*
 * This class represents an invocation of an static method.
 */
public final class StaticInvocation extends Function
{
	/**
	 * The name of the class declaring the implementation of the encapsulated method.
	 */
	private String declaringClassName;
	
	/**
	 * The class implementing the encapsulated method.
	 */
	private Class declaringClass;
	
	/**
	 * The types of arguments this encapsulated method takes.
	 */
	private Class[] argumentTypes;
	
	/**
	 * The name of the encapsulated method.
	 */
	private String methodName;
	
	/**
	 * The method that this routine will invoke.
	 */
	private Method method;
	
	/**
	 * Total number of parameter this method takes.
	 */
	private int paramsCount;
	
	/**
	 * The generated stub that performs the invocations.
	 */
	private Stub stub;
	
	
	/*
	 * Finds a static method in class <CODE>declaringClass</CODE> that has the name
	 * <CODE>methodName</CODE>, throws a <CODE>DynamicInvocationException</CODE>
	 * if none or more than one is found.
	 */
	private static Method findMethod( Class declaringClass, String methodName )
	{
		// getDeclaredMethods covers this class's own methods of any access but not inherited ones,
		// so a static method of a superclass is not found by name.
		Method[] methods = declaringClass.getDeclaredMethods();
		Method ret = null;

		// Only static methods with the name count, and a second one fails at once. Instance
		// methods of the same name are ignored, so a static parse(String) next to an instance
		// parse() still resolves to the static one.
		for( int i = methods.length-1; i >= 0; i-- )
		{
			Method method = methods[i];
			if( Modifier.isStatic( method.getModifiers() ) && method.getName().equals( methodName ) )
			{
				if( ret != null )
					throw new DynamicInvocationException( "More than one static method named " + methodName + " declared in class " + declaringClass.getName() );
      			else ret = method;
			}
		}

		if( ret == null ) throw new DynamicInvocationException( "No static method named " + methodName + " declared in class " + declaringClass.getName() );
		else return ret;
	}
	
	/*
	 * Finds a static method in class <CODE>declaringClass</CODE> that has the name
	 * <CODE>methodName</CODE> and parameter types <CODE>argumentTypes</CODE>,
	 * throws a <CODE>DynamicInvocationException</CODE> if none found.
	 */
	private static Method findMethod( Class declaringClass, String methodName, Class[] argumentTypes )
	{
		try
		{
			Method ret = null;
			// getMethod finds public methods, inherited ones included, and the modifier check then
			// rejects an instance method that has the right signature.
			if( Modifier.isStatic( (ret = declaringClass.getMethod( methodName, argumentTypes )).getModifiers() ) )
				return ret;
			else throw new DynamicInvocationException( "Method " + PackageUtils.describeMethod( methodName, argumentTypes ) + " is not a static routine as expected" );
		}
		catch( DynamicInvocationException ex )
		{
			// Rethrown unchanged so the not-static message is kept. Otherwise the next catch,
			// which takes every Exception, would replace it with the generic not-found message.
			throw ex;
		}
		catch( Exception ex )
		{
			// Any other failure of getMethod, such as NoSuchMethodException, is reported as a
			// missing method with its signature.
			throw new DynamicInvocationException( "No method named " + PackageUtils.describeMethod( methodName, argumentTypes ) + " found in class " + declaringClass.getName() );
		}
	}
	
	/**
	 * Creates a routine representing the specified method.
	 * <P>
	 * Does not search the base classes or implemented interfaces for a method named
	 * <CODE>methodName</CODE>, only looks for static methods declared in class
	 * <CODE>declaringClassName</CODE> itself.
	 * Also, if there is more than one method named <CODE>methodName</CODE> as
	 * a static member of that class an exception will be thrown
	 * when the routine is used.
	 *
	 * @param declaringClassName The fully qualified name of a class that contains the
	 *                           implementation of the method to be invoked.
	 * @param methodName         The name of the static method to be invoked. 
	 */
	public StaticInvocation( String declaringClassName, String methodName )
	{
		// argumentTypes and declaringClass stay null, so init loads the class by name and then
		// runs the name-only search of declared static methods.
		super( 0 );
		this.declaringClassName = declaringClassName;
		this.methodName = methodName;
	}

	/**
	 * Creates a routine representing the specified method.
	 * <P>
	 * Does not search the base classes or implemented interfaces for a method named
	 * <CODE>methodName</CODE>, only looks for static methods declared in class
	 * <CODE>declaringClass</CODE> itself.
	 * Also, if there is more than one method named <CODE>methodName</CODE> as
	 * a static member of <CODE>declaringClass</CODE> an exception will be thrown
	 * when the routine is used.
	 *
	 * @param declaringClass  A class that contains the implementation of the method to be
	 *                        invoked.
	 * @param methodName      The name of the static method to be invoked. 
	 */
	public StaticInvocation( Class declaringClass, String methodName )
	{
		super( 0 );
		// argumentTypes stays null, which selects the name-only search and its rejection of
		// overloaded static methods.
		this.declaringClass = declaringClass;
		this.methodName = methodName;
	}
	
	/**
	 * Creates a routine representing the specified public static method with the
	 * specified signature.
	 *
	 * @param declaringClass  A class that contains the implementation of the method to be
	 *                        invoked.
	 * @param methodName      The name of the static method to be invoked. 
	 * @param argumentTypes   The types of arguments this method takes; <CODE>null</CODE>
	 *                        means no arguments.
	 */
	public StaticInvocation( Class declaringClass, String methodName, Class[] argumentTypes )
	{
		super( 0 );
		this.declaringClass = declaringClass;
		this.methodName = methodName;
		// Null becomes an empty array, not null, because a non-null argumentTypes is what makes
		// init do the exact-signature lookup. Null here therefore asks for a public static method
		// with no parameters.
		this.argumentTypes = (argumentTypes == null ? new Class[] {} : argumentTypes);
	}

	/**
	 * Creates a routine representing the specified public static method with the
	 * specified signature.
	 *
	 * @param declaringClassName The fully qualified name of a class that contains the
	 *                           implementation of the method to be invoked.
	 * @param methodName         The name of the static method to be invoked. 
	 * @param argumentTypes      The types of arguments this method takes; <CODE>null</CODE>
	 *                           means no arguments.
	 */
	public StaticInvocation( String declaringClassName, String methodName, Class[] argumentTypes )
	{
		super( 0 );
		this.declaringClassName = declaringClassName;
		this.methodName = methodName;
		// Same normalisation as the Class-based form: the empty array keeps the signature lookup
		// and means no parameters.
		this.argumentTypes = (argumentTypes == null ? new Class[] {} : argumentTypes);
	}
	
	/**
	 * Creates a routine that will invoke the specified <I>static</I> method.
	 *
	 * @param method   The method that the routine shall invoke.
	 */
	public StaticInvocation( Method method )
	{
		super( 0 );
		this.method = method;
		// No target slot is added, so the count is just the declared parameters; a static max(int,
		// int) gives 2.
		this.paramsCount = method.getParameterTypes().length;
	}
	
	/*
	 * Preloads the stub.
	 */
	private void init()
	{
		// Only the name-based constructors leave method null, so the Method constructor skips
		// resolution entirely.
		if( method == null )
		{
			if( declaringClass == null )
				try { declaringClass = Class.forName( declaringClassName ); }
				catch( ClassNotFoundException ex )
				{
					// The class is loaded with Class.forName on first use, so a wrong class name
					// surfaces on the first call rather than at construction.
					throw new DynamicInvocationException( "Class declaring the routine to be invoked not found : " + declaringClassName );
				}

			// A non-null argumentTypes picks the exact-signature lookup and is dropped once method
			// is set.
			if( argumentTypes != null )
			{
				method = findMethod( declaringClass, methodName, argumentTypes );
				argumentTypes = null;
			}
			else method = findMethod( declaringClass, methodName );
		}
		
		// Unlike MethodInvocation2 there is no extra slot, so six parameters use the full
		// six-argument Stub.invoke.
		paramsCount = method.getParameterTypes().length;
		if( paramsCount > 6 ) throw new DynamicInvocationException( "Maximum of 6 routine parameters supported" );
		// Mode 0 with a null target. The arguments pass straight through as the static method's
		// parameters.
		stub = StubManager.getStub( method, StubCompiler.STUB_STATIC, null );
		// The lookup inputs are dropped once the stub exists. Only init reads them, and init does
		// not run again because stub is now non-null.
		declaringClassName = null; declaringClass = null; methodName = null;
	}
	

	/**
	 * Invokes the corresponding method.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke()
	{
		// The first call of any arity resolves the method and builds the stub, and later calls
		// skip init.
		if( stub == null ) init();
		// A generated stub that lacks this arity inherits the throwing version from Stub, and the
		// StubException becomes the wrong-count result for zero arguments.
		try { return stub.invoke(); }
		catch( StubException ex ) { return badArgsCount(0); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0 )
	{
		if( stub == null ) init();
		// Reaches a one-parameter static method. A mismatch in parameter count shows up as
		// StubException and is reported as one argument.
		try { return stub.invoke( arg0 ); }
		catch( StubException ex ) { return badArgsCount( 1 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 * @param arg1 Argument 1.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1 )
	{
		if( stub == null ) init();
		try { return stub.invoke( arg0, arg1 ); }
		catch( StubException ex ) { return badArgsCount( 2 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 * @param arg1 Argument 1.
	 * @param arg2 Argument 2.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1, Object arg2 )
	{
		if( stub == null ) init();
		try { return stub.invoke( arg0, arg1, arg2 ); }
		catch( StubException ex ) { return badArgsCount( 3 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 * @param arg1 Argument 1.
	 * @param arg2 Argument 2.
	 * @param arg3 Argument 3.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1, Object arg2, Object arg3 )
	{
		if( stub == null ) init();
		try { return stub.invoke( arg0, arg1, arg2, arg3 ); }
		catch( StubException ex ) { return badArgsCount( 4 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 * @param arg1 Argument 1.
	 * @param arg2 Argument 2.
	 * @param arg3 Argument 3.
	 * @param arg4 Argument 4.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1, Object arg2, Object arg3, Object arg4 )
	{
		if( stub == null ) init();
		try { return stub.invoke( arg0, arg1, arg2, arg3, arg4 ); }
		catch( StubException ex ) { return badArgsCount( 5 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 Argument 0.
	 * @param arg1 Argument 1.
	 * @param arg2 Argument 2.
	 * @param arg3 Argument 3.
	 * @param arg4 Argument 4.
	 * @param arg5 Argument 5.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5 )
	{
		if( stub == null ) init();
		// Six arguments are the largest arity Stub offers, which for a static method means six
		// parameters.
		try { return stub.invoke( arg0, arg1, arg2, arg3, arg4, arg5 ); }
		catch( StubException ex ) { return badArgsCount( 6 ); }
	}

	/**
	 * Returns the number of parameters this routine takes.
	 *
	 * @return  Returns the number of parameters this routine takes.
	 */
	public int getParameterCount()
	{
		// Runs init so that a lookup by name has filled paramsCount before it is read.
		if( stub == null ) init();
		return paramsCount;
	}

	/**
	 * Returns the types of arguments this routine expects on invocation.
	 * 
	 * @return  Returns the method argument types. The number and order of types
	 *          is guaranteed to be the same as the expected arguments.
	 */
	public Class[] getParameterTypes()
	{
		if( stub == null ) init();
		// With no target slot to prepend, the Method's own parameter types are returned directly.
		return method.getParameterTypes();
	}
}
