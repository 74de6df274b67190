package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.CollectionUtils;
import torn.util.Function;

/**
 * Dynamic Invocation utilities
 */
public class Dynamic {

    private static DynamicInvocationException cannotInstantiate(Class clazz, Throwable th)
    {
	return new DynamicInvocationException("Could not instantiate object of " +
"class " + clazz.getName(), th);
    }
    /**
     * Finds a constructor with the same number of arguments
     * as <code>args</code>'s length, and compatible parameter types.
     */ 

    public static Constructor findMatchingConstructor(Class clazz, 
	Object[] args) throws NoSuchMethodException
    {
	// A null args array asks for the public no-argument constructor only. An empty array instead
	// goes through matching below and may return any zero-parameter constructor that PackageUtils
	// lists.
	if (args == null)
	    return clazz.getConstructor(null);

	int l = args.length;
	Constructor[] candidates = PackageUtils.getConstructors(clazz);

	// Candidates are scanned from the end, and the first match wins. If several constructors
	// accept the arguments, the one returned depends on the order PackageUtils gives.
	for(int i = candidates.length-1; i >= 0; i--) {
	    Constructor ctor = candidates[i];
	    Class[] types = ctor.getParameterTypes();
	    // The count must match exactly. A constructor is never chosen for fewer or more arguments
	    // than supplied.
	    if (types.length == l && checkActualArgs(types, args))
		return ctor;
	}

	throw new NoSuchMethodException();
    }

    // if all formal arguments types are compatible with actual ones

    private static boolean checkActualArgs(Class[] types, Object[] args) 
    {
	for(int i = types.length-1; i >= 0; i--) {
	    Class t = types[i];
	    Object o = args[i];
	    if (t.isPrimitive()) {
		if (o == null || o.getClass() != getWrapperClass(t))
		    return false;
	    }
	    else {
		if (!(o == null || t.isInstance(o)))
		    return false;
	    }
	}
	return true;
    }

    /**
     * Returns the wrapper class of a primitive type.
     */
    private static Class getWrapperClass(Class clazz) 
    {
	if (clazz == Integer.TYPE)
	    return Integer.class;
	else if (clazz == Boolean.TYPE)
	    return Boolean.class;
	else if (clazz == Long.TYPE)
	    return Long.class;
	else if (clazz == Short.TYPE)
	    return Short.class;
	else if (clazz == Byte.TYPE)
	    return Byte.class;
	else if (clazz == Character.TYPE)
	    return Character.class;
	else if (clazz == Double.TYPE)
	    return Double.class;
	else if (clazz == Float.TYPE)
	    return Float.class;

	// Reached only for a primitive type not listed above, which is void.
	throw  new IllegalArgumentException();
    }

    /**
     * Finds suitable <code>method</code> which has the same number of arguments as <code>args'</code>.
     * A method with compatible parameter types is returned. 
     */

    public static Method findMatchingMethod(Class clazz, String method, 
	Object[] args) throws NoSuchMethodException
    {
	// As with constructors, null args means a public method with no parameters, found through
	// getMethod.
	if (args == null)
	    return clazz.getMethod(method, null);

	int l = args.length;
	Method[] methods = PackageUtils.getMethods(clazz);
	// findLastMethod gives the index of the last method with this name, or a negative value when
	// there is none, in which case the loop is skipped. Same-named methods must sit next to each
	// other in the array, because the scan stops at the first different name.
	int i = PackageUtils.findLastMethod(methods, method);

	for(Method m; i >= 0; i--) {
	    m = methods[i];
	    if (!m.getName().equals(method))
		break;
	    else {
		Class[] types = m.getParameterTypes();
		if (types.length == l && checkActualArgs(types, args))
		    return m;
	    }
	}

	throw new NoSuchMethodException();
    }
    /**
     * Instantiates an object with given constructor and arguments
     * array, converting reflection exceptions into unchecked 
     * <code>DynamicInvocationException</code>.
     */

     public static Object constructObject(Constructor constructor, Object[] args)
	 throws DynamicInvocationException
      {
	  try {
	      return constructor.newInstance(args);
	  }
	  catch(ExceptionInInitializerError e) {
	      throw cannotInstantiate(constructor.getDeclaringClass(), e);
	  }
	  catch(InvocationTargetException e) {
	      // A failure thrown inside the constructor is printed as well as wrapped.
	      e.printStackTrace();
	      throw cannotInstantiate(constructor.getDeclaringClass(), e);
	  }
	  catch(IllegalAccessException e) {
	      throw cannotInstantiate(constructor.getDeclaringClass(), e);
	  }
	  catch(InstantiationException e) {
	      throw cannotInstantiate(constructor.getDeclaringClass(), e);
	  }

    }

    private static Constructor findConstructorForFactory(Class clazz,
	Object[] args)
    {
 	try {
	    return findMatchingConstructor(clazz, args);
	}
	catch(NoSuchMethodException e) {
	    throw new DynamicInvocationException("Cannot create a factory for class " +
		clazz.getName() + " : no appropriate constructor found", e);
	}
    }

    private static Constructor findConstructorForInstantiation(Class clazz,
	 Object[] args)
    {
 	try {
	    return findMatchingConstructor(clazz, args);
	}
	catch(NoSuchMethodException e) {
	    throw new DynamicInvocationException("Cannot instantiate class " +
		clazz.getName() + " : " + " no appropriate constructor found", e);
	}
    }
    /**
     * Returns a factory based on particular <code> constructor </code> 
     * constructor, without any arguments. If this is not the constructor
     * you are looking for, look at the other factory methods.
     */

    public static Factory factory(final Constructor constructor)
    {
	// With null args, constructObject passes a null array to newInstance, which suits only a
	// no-argument constructor.
	return factory(constructor, (Object[])null);
    }

    /**
     * Returns a factory based on particular <code> constructor </code> and
     * one argument <code> arg</code>.
     */

    public static Factory factory(final Constructor constructor, Object arg)
    {
	return factory(constructor, new Object[] { arg });
    }
    /**
     * Returns a factory based on particular <code> constructor </code> 
     * and given <code> args</code> as constructor's arguments.
     */

    public static Factory factory(final Constructor constructor, 
	final Object[] args)
    {
	// The same args array is passed to every createObject call. Changing it later changes what the
	// factory builds.
	return new Factory() {
	    public Object createObject() {
		return constructObject(constructor, args);
	    }
	};
    }
    /**
     * Finds a no-argument constructor of given class identified by 
     * <code> className</code>. The constructor must be public.
     */

    public static Factory factory(String className)
    {
	return factory(className, (Class)null, (Object[])null);
    }
    /**
     * Finds a no-argument constructor of given class identified by 
     * <code> className</code>. The constructed object must be an
     * instance of <code> shouldBeInstance</code>. Constructor must be public.
     */

    public static Factory factory(String className, Class shouldBeInstance)
    {
	return factory(className, shouldBeInstance, (Object[])null);
    }
    /**
     * Finds a constructor matching <code> args</code> with respect to
     * arguments' number and types. The constructed object is returned by 
     * <code> createObject</code> method of the factory.
     */ 

    public static Factory factory(String className, Object[] args)
    {
	return factory(className, null, args);
    }
    /**
     * Finds a constructor matching one <code> arg</code> argument with 
     * respect to
     * arguments' number and types. The constructed object is returned by 
     * <code> createObject</code> method of the factory.
     */ 

    public static Factory factory(String className, Class shouldBeInstance, 
	Object arg)
    {
	return factory(className, shouldBeInstance, new Object[] { arg });
    }
    /** 
     * Returns a factory creating instances of the class given by 
     * <code> className</code> string. The constructed object is
     * expected to be a subclass of class <code> shouldBeInstance </code>,
     * or if null - don't care.
     */
    
    public static Factory factory(final String className, 
	final Class shouldBeInstance, final Object[] args)
    {
	return new Factory() {
	    // The constructor is resolved on the first createObject, so loading the class and matching
	    // the constructor are deferred until then. If that lookup throws, the field stays null and
	    // the next call tries again.
	    Constructor constructor = null;

	    public Object createObject() {
		if (constructor == null) {
		    synchronized(this) {
			try {
			    constructor =  findConstructorForInstantiation(
				Class.forName(className), args);
			  }
			catch(ClassNotFoundException e) {
			    throw new DynamicInvocationException("Class " +
				className + " not found", e);
			}
		    }
		}

		Object obj = constructObject(constructor, args);
		// The type check runs after construction, so a wrongly typed object has already been built
		// when the exception is thrown.
		if (shouldBeInstance != null && !shouldBeInstance.isInstance(obj))
		    throw new DynamicInvocationException("Class " +
			className + " should be subclass of " +
			shouldBeInstance.getName());

		return obj;
	    }
	};
    }

    /**
     * Returns a factory using <code>fun</code>'s <code>invoke</code> method 
     * to produce objects.
     */

    public static Factory factory(final Function fun)
    {
	return new Factory() {
	    public Object createObject() {
		return fun.invoke();
	    } 
	};
    }
    /**
     * Returns a factory using <code>fun</code>'s <code>apply</code> method 
     * to produce objects.
     */

    public static Factory factory(final Function fun, final Object[] args)
    {
	return new Factory() {
	    public Object createObject() {
		return fun.apply(args);
	    } 
	};
    }

    /**
     * returns a thread-safe, lazily-evaluated value. The factory of the
     * value object is given by <code> fun</code>'s <code>invoke</code> method.
     * The <code>fun</code> gets called at most once throughout the
     * value object's lifetime. Concurrent calls to <code> get </code>
     * are performed in a serialized manner.
     */

     public static LazyValue lazyValue(Function fun)
     {
	 return new FunLazy(fun,null);
     }
    /**
     * returns a thread-safe, lazily-evaluated value. The factory of the
     * value object is given by <code> fun</code>'s <code>apply</code> method
     * working on array of arguments <code> args</code>.
     * The <code>fun</code> gets called at most once throughout the
     * value object's lifetime. Concurrent calls to <code> get </code>
     * are performed in a serialized manner.
     */

     public static LazyValue lazyValue(Function fun, Object[] args)
     {
	 return new FunLazy(fun,args);
     }

    /**
     * creates an instance of the class of given class name *
     * converts <code>ClassNotFoundException</code> exception to 
     * <code> DynamicInvocationException</code> exception.
     */

    public static Object instantiate(String className, Class typeCheck)
	throws DynamicInvocationException
    {
	return instantiate(className, typeCheck, (Object[])null);
    }

    public static Object instantiate(String className, Class typeCheck, Object arg)
	throws DynamicInvocationException
    {
	return instantiate(className, typeCheck, new Object[] { arg });
    }

    public static Object instantiate(String className, Class typeCheck, Object[] args)
	throws DynamicInvocationException
    {
 	 try {
	    Object obj =
		constructObject(findConstructorForInstantiation(Class.forName(className),
		    args), args);
	 if (typeCheck != null && !typeCheck.isInstance(obj))
	     throw new DynamicInvocationException("Class " +
		className + " should be subclass of " +
		typeCheck.getName());

	 return obj;
	 }
	 catch(ClassNotFoundException e) {
	     throw new DynamicInvocationException("Class " +
		className + " not found", e);
	 }
    }

    public static Object instantiate(Class clazz)
    {
	return instantiate(clazz, (Object[])null);
    }

    public static Object instantiate(Class clazz, Object arg)
    {
	return instantiate(clazz, new Object[] { arg });
    }

    public static Object instantiate(Class clazz, Object[] args)
    {
	return constructObject(findConstructorForInstantiation(clazz, args), args);
    }

    public static Factory factory(Class clazz)
    {
	return factory(clazz, (Object[])null);
    }

    public static Factory factory(Class clazz, Object arg)
    {
	return factory(clazz, new Object[] { arg });
    }

    public static Factory factory(final Class aClass, final Object[] args)
    {
	return new Factory() {
	    Constructor constructor = null;

	    public Object createObject() {
		if (constructor == null) {
		    // Resolved on first use. Unlike the class-name factory, this lookup is not
		    // synchronized.
		    constructor = findConstructorForInstantiation(aClass, args);
		}
		return constructObject(constructor, args);
	    }
	};
    }

    public static LazyValue lazyValue(Class clazz)
    {
	return lazyValue(clazz, (Object[])null);
    }

    public static LazyValue lazyValue(Class clazz, Object arg)
    {
	// A null single argument becomes "no arguments" here. factory(Class, Object) instead passes a
	// one-element array holding null.
	return (arg == null) ? 
	  lazyValue(clazz, (Object[]) null) :
	  lazyValue(clazz, new Object[] { arg });
    }

    public static LazyValue lazyValue(Class clazz, Object[] args)
    {
	return lazyValue(factory(clazz, args));
    }

    public static LazyValue lazyValue(String className)
    {
	return lazyValue(className, (Object[])null);
    }

    public static LazyValue lazyValue(String className, Object arg)
    {
	// As in the Class overload, a null arg selects the no-argument constructor.
	return (arg == null) ? 
	  lazyValue(className, (Object[]) null) :
	  lazyValue(className, new Object[] { arg });
    }

    public static LazyValue lazyValue(String className,  Object[] args)
    {
	return lazyValue(factory(className, args));
    }

    public static LazyValue lazyValue(final Factory factory)
    {
	return new Lazy(factory);
    }

    /**
     * The factory field doubles as the "not yet created" flag. It is cleared only after
     * createObject returns, so if creation throws, a later get tries again. A null result is still
     * cached.
     */
    static final class Lazy implements LazyValue {
	volatile Factory factory;
	Object instance = null;

	Lazy(Factory f) {
	    factory = f;
	}

	public Object get() {
	    if (factory != null) {
		synchronized(this) {
		    if (factory != null) {
			instance = factory.createObject();
			// Dropping the factory marks the value as created and releases the factory.
			factory = null;
		    }
		}
	    }
	    return instance;
	}
    }

    /**
     * Works the same way as Lazy. fun is cleared only after a successful call, and args is cleared
     * with it.
     */
    static final class FunLazy implements LazyValue {
	volatile Function fun;
	Object[] args;
	Object instance = null;

	FunLazy(Function f, Object[] args) {
	    fun = f;
	    this.args = args;
	}

	public Object get() {
	    if (fun != null) {
		synchronized(this) {
		    if (fun != null) {
			// A null args array selects invoke() with no arguments. Any array, even an empty one,
			// goes to apply.
			instance = (args == null)
			    ? fun.invoke()
			    : fun.apply(args);
			fun = null;
			args = null;
		    }
		}
	    }
	    return instance;
	}
    }

    /**
     * Returns null both when invocation fails and when the method itself returns null. Callers
     * cannot tell these apart.
     */
    public static Object tryInvoke(Object target, String methodName)
    {
	try {
	    return invoke(target,methodName);
	}
	catch(DynamicInvocationException e) {
	    return null;
	}
    }

    public static Object tryInvoke(Object target, String methodName, Object[] args)
    {
	try {
	    return invoke(target, methodName, args);
	}
	catch(DynamicInvocationException e) {
	    return null;
	}
    }

    public static Object tryInvoke(Object target, String mName, Class rtype)
    {
	try {
	    Object obj = invoke(target, mName);
	    // A result of the wrong type is also reported as null. A null rtype accepts any result.
	    return ((rtype == null) || rtype.isInstance(obj)) ? obj : null;
	}
	catch(DynamicInvocationException e) {
	    return null;
	}
    }

    public static Object invoke(Object target, String methodName)
    {
       return invoke(target, methodName, null);
    }

    private static DynamicInvocationException badInvocation(String methodName,
	Exception e) 
     {
	    return new DynamicInvocationException("Dynamicly invokation of method " +
	     methodName + " failed : " + e.getMessage(), e);
     }

     /**
      * A null target fails in getClass with a NullPointerException, which is not wrapped. Only the
      * three reflection exceptions below become DynamicInvocationException.
      */
     public static Object invoke(Object target, String methodName, 
	Object[] args)
     {
	 try {
	    return findMatchingMethod(target.getClass(), methodName, args)
	     .invoke(target, args);
	 }
	 catch(NoSuchMethodException e) {
	     throw badInvocation(methodName, e);
	 }
	 catch(InvocationTargetException e) {
	     throw badInvocation(methodName, e);
	 }
	 catch(IllegalAccessException e) {
	     throw badInvocation(methodName, e);
	 }
    }

    /**
     * produces a new function created by bounding the <code> args</code>
     * array of arguments to  given <code> fun </code> function. If 
     * <code>args</code>' length exceeds the parameter count of the function
     * to be curried, then an <code> IllegalArgumentException</code> gets
     * thrown.
     */
    public static Function curry(Function fun, Object[] args)
    {
        // n is the number of parameters left open. A 3-parameter function curried with 1 argument
        // gives n = 2.
        int n = fun.getParameterCount() - args.length;
        if (n < 0)
            throw new IllegalArgumentException(
                    "Too many arguments to curry the function");

        // When every parameter is bound, the result is a zero-parameter function.
        return (n == 0) ? new CurriedFunction0(fun, args) :
                new CurriedFunction(fun, args, n);
    }

    /**
     * makes a <code> Runnable </code> out of a function with no parameters.
     * <code> Runnable</code>'s <code> run</code> method calls the
     * functions <code> invoke</code> method and discards result,
     * if any.
     */

    public static Runnable runnable(final Function fun)
    {
	return new Runnable() {
	    public void run() {
		fun.invoke();
	    }
	};
    }
    /**
     * makes a <code> Runnable </code> out of a function with parameters.
     * <code> Runnable</code>'s <code> run</code> method calls the
     * functions <code> apply </code> method with specified by <code> args</code>
     * array and discards result, if any.
     */

    public static Runnable runnable(final Function fun, final Object[] args)
    {
	return new Runnable() {
	    public void run() {
		fun.apply(args);
	    }
	};
    }

    static final class CurriedFunction0 extends Function {
	final Function fun;
	final Object[] curriedArgs;

	CurriedFunction0(Function fun, Object[] args) {
	    super(0);
	    this.fun = fun;
	    // The array is copied, so later changes to the caller's array do not affect the bound
	    // values.
	    this.curriedArgs = (Object[])args.clone();
	}

	public Object invoke() {
	    return fun.apply(curriedArgs);
	}
    }

    /**
     * Bound arguments always come first, and the call-time arguments are appended after them. Each
     * invoke overload accepts only exactly argsCount arguments.
     */
    static final class CurriedFunction extends Function  {
	final Function fun;
	final Object[] curriedArgs;
	final int argsCount;

	CurriedFunction(Function fun, Object[] args, int restArgsCount) {
	    super(restArgsCount);
	    this.fun = fun;
	    curriedArgs = (Object[])args.clone();
	    argsCount = restArgsCount;
	}

	public Object invoke() {
	    if (argsCount != 0)
		return badArgsCount(0);

	    return fun.apply(curriedArgs);
	}

	public Object invoke(Object i0) {
	    if (argsCount != 1)
		return badArgsCount(1);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, new Object[] { i0 } ));
	}

	public Object invoke(Object i0, Object i1) {
	    if (argsCount != 2)
		return badArgsCount(2);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, new Object[] { i0, i1 }));
	}

	public Object invoke(Object i0, Object i1, Object i2) {
	    if (argsCount != 3)
		return badArgsCount(3);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, new Object[] { i0, i1, i2}));
	}

	public Object invoke(Object i0, Object i1, Object i2, Object i3) {
	    if (argsCount != 4)
		return badArgsCount(4);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, 
		    new Object[] { i0, i1, i2, i3}));
	}

	public Object invoke(Object i0, Object i1, Object i2, Object i3, Object i4) {
	    if (argsCount != 5)
		return badArgsCount(5);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, 
		    new Object[] { i0, i1, i2, i3, i4 }));
	}

	public Object invoke(Object i0, Object i1, Object i2, Object i3, Object i4, Object i5) {
	    if (argsCount != 6)
		return badArgsCount(6);

	    return fun.apply(
		 CollectionUtils.join(curriedArgs, 
		    new Object[] { i0, i1, i2, i3, i4, i5 }));
	}

	public Object apply(Object[] args) {
	    // The supplied array must hold exactly the remaining number of arguments.
	    if (argsCount != args.length)
		return badArgsCount(args.length);

	    return fun.apply(CollectionUtils.join(curriedArgs, args));
	}

    }
}
