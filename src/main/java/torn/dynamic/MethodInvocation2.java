/*
 * Wraps one method as a Function whose first argument is the object to call it on and whose
 * remaining arguments are the method's parameters. The constructors only record what to look for:
 * a Method, or a class or class name plus a method name and optional argument types. The first
 * call to invoke, getParameterCount or getParameterTypes runs init, which resolves the class and
 * the Method and then asks StubManager for a generated Stub in mode 2. Each invoke overload passes
 * its arguments unchanged to the Stub.invoke of the same arity and turns a StubException into
 * badArgsCount for that arity.
 */
package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

/**
 * A routine representing a method invocation.
 * <P>
 * Use this routine if you are planning to invoke the encapsulated method only the following way:
 * <OL>
 * <LI>Invoke the routine method with the target object as first argument followed by the method's parameters.
 * </OL>
 */
/*
 * This class represents an invocation of a method.
 */ 
public final class MethodInvocation2 extends Function
{
	/**
	 * The name of the class declaring the implementation of the encapsulated method.
	 */
	private String definingClassName;
	
	/**
	 * The types of arguments this encapsulated method takes. Does not include the "target".
	 */
	private Class[] argumentTypes;
	
	/**
	 * The class implementing the encapsulated method.
	 */
	private Class definingClass;
	
	/**
	 * The name of the encapsulated method.
	 */
	private String methodName;
	
	/**
	 * The method that this routine will invoke.
	 */
	private Method method;
	
	/**
	 * Total number of parameter this method takes (including the target object).
	 */
	private int paramsCount;
	
	/**
	 * The generated stub that performs the invocations.
	 */
	private Stub stub = null;
	
	
	/*
	 * Finds the only public method named <CODE>methodName</CODE>, throws a
	 * <CODE>DynamicInvocationException</CODE> if none or more than one is found.
	 */
	private static Method findMethod( Class declaringClass, String methodName )
	{
		// getMethods returns the public methods sorted by name, so all overloads of methodName sit
		// next to each other and findLastMethod can binary-search for the last of them.
		Method[] methods = PackageUtils.getMethods( declaringClass );
		int idx = PackageUtils.findLastMethod( methods, methodName );

		// Because idx is the last match, the run of same-named methods ends at idx, and a match at
		// idx-1 means the name is overloaded. For example, two methods named run at positions 4
		// and 5 give idx 5 and a match at 4, so the lookup refuses to pick one.
		if( idx == -1 )
			throw new DynamicInvocationException( "No method named " + methodName + " found in class " + declaringClass.getName() );
		else if( idx > 0 && methods[idx-1].getName().equals( methodName ) )
			throw new DynamicInvocationException( "More than one method named " + methodName + " found in class " + declaringClass.getName() );
		else return methods[idx];
	}

	/*
	 * Finds the public method with the given name and argument types.
	 */
	private static Method findMethod( Class declaringClass, String methodName, Class[] argumentTypes )
	{
		try
		{
			// Class.getMethod searches public members, inherited ones included. Any exception it
			// throws is reported as a missing method, described together with its argument types.
			return declaringClass.getMethod( methodName, argumentTypes );
		}
		catch( Exception ex )
		{
			throw new DynamicInvocationException( "No method named " + PackageUtils.describeMethod(methodName, argumentTypes) + " found in class " + declaringClass.getName() );
		}
	}
	
	/**
	 * Creates a routine representing the specified method.
	 * <P>
	 * If there is more than one public method named <CODE>methodName</CODE> in the
	 * <CODE>definingClass</CODE> an exception will be thrown when the routine is used.
	 *
	 * @param definingClass     A class that contains the implementation of the method to be
	 *                          invoked.
	 * @param methodName        The name of the method to be invoked.
	 */
	public MethodInvocation2( Class definingClass, String methodName )
	{
		// argumentTypes stays null, which makes init use the name-only lookup that rejects
		// overloaded names.
		super( 0 );
		this.definingClass = definingClass;
		this.methodName = methodName;
	}
	
	/**
	 * Creates a routine representing the specified method.
	 * <P>
	 * If there is more than one public method named <CODE>methodName</CODE> in the
	 * class <CODE>definingClassName</CODE> an exception will be thrown when the routine is used.
	 *
	 * @param definingClassName The fully qualified name of a class that contains the implementation
	 *                          of the method to be invoked.
	 * @param methodName        The name of the method to be invoked.
	 */
	public MethodInvocation2( String definingClassName, String methodName )
	{
		super( 0 );
		// definingClass stays null, so init loads the class by name with Class.forName on first
		// use, and a wrong name only fails then.
		this.definingClassName = definingClassName;
		this.methodName = methodName;
	}

	/**
	 * Creates a routine representing the specified method.
	 *
	 * @param method   The method that the routine shall invoke.
	 */
	public MethodInvocation2( Method method )
	{
		super( 0 );
		// With the Method known, init skips the lookup. The count adds one slot for the target, so
		// a method taking (String, int) gives 3.
		this.method = method;
		this.paramsCount = method.getParameterTypes().length + 1;
	}

	/**
	 * Creates a routine representing the specified method with the specified signature.
	 *
	 * @param definingClass     A class that contains the implementation of the method to be
	 *                          invoked.
	 * @param methodName        The name of the method to be invoked.
	 * @param argumentTypes     An array of classes giving the method's argument types;
	 *                          <CODE>null</CODE> means no arguments.
	 */
	public MethodInvocation2( Class definingClass, String methodName, Class[] argumentTypes )
	{
		super( 0 );
		this.definingClass = definingClass;
		this.methodName = methodName;
		// Null becomes an empty array rather than staying null, because init treats any non-null
		// argumentTypes as a request for an exact-signature lookup. Null here therefore asks for a
		// public method with no parameters, not for a name-only search.
		this.argumentTypes = (argumentTypes == null ? new Class[] {} : argumentTypes);
	}
	
	/*
	 * Preloads the stub.
	 */
	private void init()
	{
		// Resolution only happens when no Method was given. After it, method is non-null and the
		// lookup inputs are not read again.
		if( method == null )
		{
			if( definingClass == null )
				try { definingClass = Class.forName( definingClassName ); }
				catch( ClassNotFoundException ex )
				{
					throw new DynamicInvocationException( "Class declaring the routine to be invoked not found : " + definingClassName );
				}

			// A non-null argumentTypes selects the exact-signature lookup. It is cleared
			// afterwards because method now holds the answer.
			if( argumentTypes != null )
			{
				method = findMethod( definingClass, methodName, argumentTypes );
				argumentTypes = null;
			}
			else method = findMethod( definingClass, methodName );
		}

		// Target plus declared parameters. getParameterCount reports this count and
		// getParameterTypes sizes its array by it.
		paramsCount = method.getParameterTypes().length + 1;
		if( paramsCount > 5 ) throw new DynamicInvocationException( "Maximum of 5 method parameters supported" );
		// The stub is requested in mode 2 with a null target, so the receiver travels as the first
		// invoke argument instead of being bound to the stub. stub is assigned only after every
		// lookup above has succeeded, and callers test stub == null to decide whether init still
		// has to run.
		stub = StubManager.getStub( method, StubCompiler.STUB_DYNAMIC_TARGET, null ); methodName = null;
	}

	/**
	 * A method invocation needs at least the target object, so this
	 * always reports a wrong argument count.
	 */
	public Object invoke()
	{
		// With no arguments there is no object to call the method on, so this overload never
		// builds the stub.
		return badArgsCount(0);
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 The target object.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0 )
	{
		// Lazy initialisation: the first call of any arity resolves the method and builds the
		// stub, and later calls go straight to the stub.
		if( stub == null ) init();
		// The one-argument form reaches methods without parameters. An arity that the generated
		// stub does not override throws StubException from Stub, which is turned here into the
		// wrong-count result for one argument.
		try { return stub.invoke( arg0 ); }
		catch( StubException ex ) { return badArgsCount( 1 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 The target object.
	 * @param arg1 Argument 1.
	 *
	 * @return  Returns the return value generated by the corresponding method.
	 */
	public Object invoke( Object arg0, Object arg1 )
	{
		if( stub == null ) init();
		// Target plus one parameter. Any other arity mismatch surfaces as StubException and is
		// reported as two arguments.
		try { return stub.invoke( arg0, arg1 ); }
		catch( StubException ex ) { return badArgsCount( 2 ); }
	}
	
	/**
	 * Invokes the corresponding method.
	 *
	 * @param arg0 The target object.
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
	 * @param arg0 The target object.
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
	 * @param arg0 The target object.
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
	 * @param arg0 The target object.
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
		// Six arguments are the largest arity Stub offers, which here means the target plus five
		// parameters.
		try { return stub.invoke( arg0, arg1, arg2, arg3, arg4, arg5 ); }
		catch( StubException ex ) { return badArgsCount( 6 ); }
	}

	/**
	 * Returns the number of parameters this routine takes.
	 * The number includes the parameter at index 0 representing the object on
	 * which the encapsulated method executes.
	 *
	 * @return  Returns the number of parameters this routine takes.
	 */
	public int getParameterCount()
	{
		// init must run first because, for the name-based constructors, paramsCount is only set
		// once the method has been resolved.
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

		Class[] ret = new Class[paramsCount];
		// Slot 0 holds the target type, taken as the class that declares the method. When
		// getMethod found an inherited method, this may be a superclass of definingClass.
		ret[0] = method.getDeclaringClass();
		// The declared parameter types fill slots 1 onward. For a method with no parameters
		// paramsCount is 1 and nothing is copied.
		if( paramsCount > 1 ) System.arraycopy( method.getParameterTypes(), 0, ret, 1, paramsCount-1 );
		
		return ret;
	}
}
