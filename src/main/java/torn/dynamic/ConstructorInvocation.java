/*
 * Calls a public constructor chosen by class name, by Constructor object, or by class plus
 * parameter types, through a stub that takes up to six arguments. Nothing is resolved when the
 * object is built: the first invoke, getParameterCount or getParameterTypes runs init, which loads
 * the class if needed, picks the constructor, checks its parameter count and fetches the stub from
 * StubManager. A non-null stub marks the object as initialized, so later calls go straight to the
 * stub, and a StubException raised during a call is reported through badArgsCount with the number
 * of arguments that call passed.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;

import torn.util.Function;

/**
 * A ConstructorInvocation object allows you to invoke any public constructor
 * of any public class including 0 to 6 parameters.
 * You build a ConstructorInvocation object with one of the three supplied
 * constructors. You pass the object the name of the class whose constructor
 * to invoke, or the java.lang.reflect.Constructor object, or its java.lang.Class
 * and parameter types.
 */

public final class ConstructorInvocation extends Function {

    /**
     * Each public constructor sets only its own inputs here; init derives constructor from
     * className or clazz when it was not given directly.
     */
    private Constructor constructor;
    private String className;
    private Class clazz;
    private Class[] argumentTypes;
    private int paramsCount;


    /**
     * Used when no parameter types were given, so the class must declare exactly one public
     * constructor; zero or several make the choice impossible and throw.
     */
    private static Constructor findConstructor(Class clazz) {
        Constructor[] constructors = clazz.getConstructors();

        if (constructors.length == 1) {
            return constructors[0];
        } else {
            if (constructors.length == 0)
                throw new DynamicInvocationException(
                        "Class " + clazz.getName() + " has no public constructor");
            else
                throw new DynamicInvocationException(
                        "Class " + clazz.getName() + " has more than one constructor");
        }
    }


    public ConstructorInvocation(String className) {
        super(0);
        this.className = className;
    }

    public ConstructorInvocation(Constructor constructor) {
        super(0);
        this.constructor = constructor;
    }

    /**
     * The constructor is looked up on first use; if no public constructor
     * matches the provided parameter types a DynamicInvocationException is thrown.
     */

    public ConstructorInvocation(Class clazz, Class[] argumentTypes) {
        super(0);
        this.clazz = clazz;
        this.argumentTypes = argumentTypes;
    }

    private Stub stub = null;

    /**
     * getConstructor requires an exact public match for the types; any failure, whether there is
     * no such constructor or a security refusal, is rethrown as a DynamicInvocationException that
     * names the class.
     */
    private static Constructor findConstructor(Class clazz, Class[] argumentTypes) {
        Constructor m = null;

        try {
            m = clazz.getConstructor(argumentTypes);
        } catch (Exception ex) {
            throw new DynamicInvocationException("No constructor " +
                    PackageUtils.describeConstructor(argumentTypes) +
                    " found in class " + clazz.getName());
        }

        return m;
    }

    private void init() {
        if (constructor == null) {
            try {
                if (clazz == null) clazz = Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new DynamicInvocationException(
                        "Class declaring the routine to be invoked not found : " + className);
            }


            if (argumentTypes != null) {
                constructor = findConstructor(clazz, argumentTypes);
                // The types are dropped once used, because constructor now holds the lookup result
                // and init skips this branch on any rerun.
                argumentTypes = null;
            } else {
                constructor = findConstructor(clazz);
            }

        }

        paramsCount = constructor.getParameterTypes().length;

        // This check runs after the lookup but before the stub is set, so for a seven-parameter
        // constructor stub stays null, and every later call reruns init and throws again.
        if (paramsCount > 6)
            throw new DynamicInvocationException("Maximum of 6 method parameters supported");

        stub = StubManager.getStub(constructor, StubCompiler.STUB_CONSTRUCTOR, null);

        className = null;

    }


    public Object invoke() {
        if (stub == null) init();

        try {
            return stub.invoke();
        } catch (StubException se) {
            return badArgsCount(0);
        }

    }


    public Object invoke(Object id0) {
        if (stub == null) init();

        try {
            return stub.invoke(id0);
        } catch (StubException se) {
            return badArgsCount(1);
        }

    }


    public Object invoke(Object id0, Object id1) {

        if (stub == null) init();

        try {
            return stub.invoke(id0, id1);
        } catch (StubException se) {
            return badArgsCount(2);
        }
    }

    public Object invoke(Object id0,
                         Object id1, Object id2) {
        if (stub == null) init();

        try {
            return stub.invoke(id0, id1, id2);
        } catch (StubException se) {
            return badArgsCount(3);
        }
    }

    public Object invoke(Object id0,
                         Object id1, Object id2, Object id3) {
        if (stub == null) init();

        try {
            return stub.invoke(id0, id1, id2, id3);
        } catch (StubException se) {
            return badArgsCount(4);
        }
    }

    public Object invoke(Object id0, Object id1,
                         Object id2, Object id3, Object id4) {
        if (stub == null) init();

        try {
            return stub.invoke(id0, id1, id2, id3, id4);
        } catch (StubException se) {
            return badArgsCount(5);
        }
    }

    public Object invoke(Object id0, Object id1, Object id2,
                         Object id3, Object id4, Object id5) {
        if (stub == null) init();
        try {
            return stub.invoke(id0, id1, id2, id3, id4, id5);
        } catch (StubException se) {
            return badArgsCount(6);
        }
    }

    /**
     * Returns the number of parameters accepted by the enclosed constructor.
     */

    public int getParameterCount() {
        if (stub == null) init();
        return paramsCount;
    }

    /**
     * Reflection returns a fresh copy of the parameter type array on each call, so callers may
     * change it without affecting the constructor.
     */
    public Class[] getParameterTypes() {
        if (stub == null) init();
        return constructor.getParameterTypes();
    }

}
