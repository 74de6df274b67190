/*
 * Adapts one method of a target object into a Function, where the method is found by name alone,
 * by name and parameter types, or given directly as a Method. Lookup is deferred: each invoke
 * overload and both parameter queries call init while the stub is still null. init resolves the
 * method, rejects more than six parameters, obtains a stub from StubManager and drops the name and
 * target references. Calls go through the stub, and a StubException becomes badArgsCount with the
 * attempted argument count.
 */
package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

/**
 * MethodInvocation is an adaptor class making a given method a Function.
 * The target method may have a maximum of 6 parameters.
 */

public final class MethodInvocation extends Function
{
    private Object invocationTarget;
    private String methodName;
    private Class[] argumentTypes;
    private int paramsCount;
    private Method method;
    private Stub stub = null;


    /**
     * findLastMethod gives the index of the last method with this name, or -1 if there is none.
     * Same-named methods sit next to each other, as Dynamic.findMatchingMethod also relies on, so
     * a same-named entry just before that index means the name is overloaded and therefore
     * ambiguous.
     */
    private static Method findMethod(Object target, String methodName)
    {
	Method[] methods = PackageUtils.getMethods(target.getClass());
	int n = PackageUtils.findLastMethod(methods, methodName);
	if (n == -1) {
	    throw new DynamicInvocationException("No method named " + 
		methodName + " found in class " + target.getClass().getName());
	}
	else if (n > 0) {
	    Method m = methods[n-1];
	    if (m.getName().equals(methodName)) 
		throw new DynamicInvocationException("More than one method named " 
		    + methodName + " found in class " + target.getClass().getName());
        }

	return methods[n];
    }

    private static Method findMethod(Object target, String methodName, 
           Class[] argumentTypes)
     {
	try {
	   // getMethod searches only public methods, including inherited ones, and any failure is
	   // reported as a missing method.
	   return target.getClass().getMethod(methodName, argumentTypes);
	}
	catch(Exception e) {
	    throw new DynamicInvocationException("No method named " + 
		PackageUtils.describeMethod(methodName, argumentTypes) +
		" found in class " + target.getClass().getName());
	}
      }

    public MethodInvocation(Object target, String method) 
    {
	super(0);
	invocationTarget = target;
	methodName = method;
    }

    public MethodInvocation(Object target, String method, Class[] types)
    {
	super(0);
	invocationTarget = target;
	methodName = method;
	// A null types array becomes an empty one, so init still takes the exact-signature path and
	// finds the no-argument method rather than using the name-only search.
	argumentTypes = types == null ? new Class[0] : types;
    }

    public MethodInvocation(Object target, Method method)
    {
	super(0);
	this.method = method;
	invocationTarget = target;
	paramsCount = method.getParameterTypes().length;
    }

    private void init()
    {
	// A Method given to the constructor skips lookup entirely; otherwise a non-null argumentTypes
	// selects the exact-signature search.
	if (method == null) {
	      if (argumentTypes != null) {
		method = findMethod(invocationTarget, methodName, argumentTypes);
		argumentTypes = null;
	      }
	      else {
		  method = findMethod(invocationTarget, methodName);
              }
	 }

	 paramsCount = method.getParameterTypes().length;
	 if (paramsCount > 6)
	     throw new DynamicInvocationException("Maximum of 6 method parameters supported");

	 stub = StubManager.getStub(method, StubCompiler.STUB_DYNAMIC, invocationTarget);
	 // The name and target are not read again once the stub exists, because a non-null stub keeps
	 // init from running a second time.
	 methodName = null;
	 invocationTarget = null;
    }

    public Object invoke() 
    {
	if (stub == null)
	    init();
	try {
	return stub.invoke();
	}
	catch(StubException e) {
	    // A StubException from the stub is reported as a call made with zero arguments.
	    return badArgsCount(0);
	}
    }

    public Object invoke(Object i0) 
    {
	if (stub == null)
	    init();
	try {
	return stub.invoke(i0);
	}
	catch(StubException e) {
	    return badArgsCount(1);
	}
    }

    public Object invoke(Object i0, Object i1)
    {
	if (stub == null) 
	    init();
	try {
	return stub.invoke(i0, i1);
	}
	catch(StubException e) {
	    return badArgsCount(2);
	}
    }

    public Object invoke(Object i0, Object i1, Object i2) 
    {
	if (stub == null) 
	    init();
	try {
	return stub.invoke(i0, i1, i2);
	}
	catch(StubException e) {
	    return badArgsCount(3);
	}
    }

    public Object invoke(Object i0, Object i1, Object i2, Object i3)
    { 
	if (stub == null)
	    init();
	try {
	return stub.invoke(i0, i1, i2, i3);
	}
	catch(StubException e) {
	    return badArgsCount(4);
	}
    }

    public Object invoke(Object i0, Object i1, Object i2, Object i3, Object i4)
    {
	if (stub == null) 
	    init();
	try {
	return stub.invoke(i0, i1, i2, i3, i4);
	}
	catch(StubException e) {
	    return badArgsCount(5);
	}
    }

    public Object invoke(Object i0, Object i1, Object i2, Object i3, Object i4, Object i5)
    {
	if (stub == null) 
	    init();
	try {
	return stub.invoke(i0, i1, i2, i3, i4, i5);
	}
	catch(StubException e) {
	    return badArgsCount(6);
	}
    }

    public int getParameterCount() {
	// This forces resolution, so the count reflects the real method rather than the 0 passed to
	// the superclass constructor.
	if (stub == null) 
	    init();

	return paramsCount;
    }

    public Class[] getParameterTypes() {
	if (stub == null) 
	    init();

	return method.getParameterTypes();
    }
}
