/*
 * Exercises torn.dynamic: instantiating by class name, factories, lazy values, invoking by method
 * name, currying, and Function wrappers over static, instance, interface and constructor members.
 * AdderImpl supplies targets with mixed long, int and double parameters and six- and
 * seven-parameter sums. The stub tests expect four- and six-double members to work, while the
 * seven-double sum and regionMatches fail with a message beginning "Maximum". StubDescriptor
 * equality is checked against the mode number.
 */
package torn.dynamic;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.junit.Test;

import torn.util.Function;

public class DynamicTest {

    public interface Adder {
        long add(long a, int b, double c);
    }

    public static class AdderImpl implements Adder {
        public long add(long a, int b, double c) {
            // The cast truncates the double toward zero, so add(40, 1, 1.0) gives 42.
            return a + b + (long) c;
        }

        public double half(long x) {
            // Dividing by 2.0 keeps the fraction: 5 gives 2.5 and 3 gives 1.5.
            return x / 2.0;
        }

        /**
         * Six doubles: expected to be accepted by StaticInvocation.
         */
        public static double sum(double a, double b, double c, double d, double e, double f) {
            return a + b + c + d + e + f;
        }

        /**
         * Seven doubles: getParameterCount on this member's invocation is expected to throw.
         */
        public static double sum(double a, double b, double c, double d, double e, double f, double g) {
            return a + b + c + d + e + f + g;
        }
    }

    @Test
    public void instantiatesAndInvokesByName() {
        // instantiate takes the class name, an expected type and constructor arguments, here the
        // boxed 1 and 2 for a Point.
        Point p = (Point) Dynamic.instantiate("java.awt.Point", Point.class, new Object[] {new Integer(1), new Integer(2)});
        assertEquals(new Point(1, 2), p);
        assertTrue(Dynamic.factory(ArrayList.class).createObject() instanceof ArrayList);
        LazyValue lazy = Dynamic.lazyValue(ArrayList.class);
        // assertSame shows the lazy value creates one ArrayList and returns that same instance on
        // every get.
        assertSame(lazy.get(), lazy.get());
        assertEquals(new Integer(3), Dynamic.invoke("abc", "length"));
        // tryInvoke answers null for a missing method, where invoke throws
        // DynamicInvocationException.
        assertNull(Dynamic.tryInvoke("abc", "noSuchMethod"));
        try {
            Dynamic.invoke("abc", "noSuchMethod");
            fail();
        } catch (DynamicInvocationException expected) {
        }
    }

    @Test
    public void curriesAndRunsFunctions() {
        Function max = new StaticInvocation(Math.class, "max", new Class[] {int.class, int.class});
        // Fixes 7 as max's first argument, leaving one argument: max(7, 3) is 7 and max(7, 9) is
        // 9.
        Function curried = Dynamic.curry(max, new Object[] {new Integer(7)});
        assertEquals(new Integer(7), curried.invoke(new Integer(3)));
        assertEquals(new Integer(9), curried.apply(new Object[] {new Integer(9)}));
        try {
            // Two arguments to the curried one-argument function fail, and the message reports the
            // count given as "was : 2".
            curried.apply(new Object[] {new Integer(1), new Integer(2)});
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().indexOf("was : 2") > 0);
        }
        final StringBuffer ran = new StringBuffer();
        // runnable binds "x" as the argument, so run() calls ran.append("x").
        Dynamic.runnable(new MethodInvocation(ran, "append", new Class[] {String.class}), new Object[] {"x"}).run();
        assertEquals("x", ran.toString());
    }

    @Test
    public void invocationsThroughGeneratedStubs() throws Exception {
        // The int and long overloads of max are told apart by the parameter class arrays, and
        // results come back boxed as Integer and Long.
        assertEquals(new Integer(5), new StaticInvocation(Math.class, "max", new Class[] {int.class, int.class}).invoke(new Integer(3), new Integer(5)));
        assertEquals(new Long(5), new StaticInvocation(Math.class, "max", new Class[] {long.class, long.class}).invoke(new Long(3), new Long(5)));
        // No parameter classes are given, so sqrt is looked up by its name.
        assertEquals(new Double(4), new StaticInvocation(Math.class, "sqrt").invoke(new Double(16)));
        AdderImpl adder = new AdderImpl();
        assertEquals(new Double(2.5), new MethodInvocation(adder, "half").invoke(new Long(5)));
        // Invoking through the interface's Method reaches AdderImpl.add on adder: 40 + 1 + (long)
        // 1.0 = 42.
        Function viaInterface = new MethodInvocation(adder, Adder.class.getMethod("add", new Class[] {long.class, int.class, double.class}));
        assertEquals(new Long(42), viaInterface.invoke(new Long(40), new Integer(1), new Double(1)));
        assertEquals(new Point(3, 4), new ConstructorInvocation(Point.class.getConstructor(new Class[] {int.class, int.class})).invoke(new Integer(3), new Integer(4)));
        // MethodInvocation2 takes the target as its first invocation argument, so half is called
        // on adder with 3.
        Function target = new MethodInvocation2(AdderImpl.class.getMethod("half", new Class[] {long.class}));
        assertEquals(new Double(1.5), target.invoke(adder, new Long(3)));
    }

    @Test
    public void stubsTakeSeveralDoubleArguments() throws Exception {
        Class[] four = {double.class, double.class, double.class, double.class};
        Double one = new Double(1), two = new Double(2);
        // Builds Rectangle2D.Double(x 1, y 2, w 1, h 2); setRect then sets all four values to 2.
        Object rectangle = new ConstructorInvocation(Rectangle2D.Double.class, four).invoke(one, two, one, two);
        assertEquals(new Rectangle2D.Double(1, 2, 1, 2), rectangle);
        new MethodInvocation(rectangle, "setRect", four).invoke(two, two, two, two);
        assertEquals(new Rectangle2D.Double(2, 2, 2, 2), rectangle);
        Class[] six = {double.class, double.class, double.class, double.class, double.class, double.class};
        // 1 + 2 + 1 + 2 + 1 + 2 = 9.
        assertEquals(new Double(9), new StaticInvocation(AdderImpl.class, "sum", six).invoke(one, two, one, two, one, two));
        Function[] tooLong = {
            new MethodInvocation2(String.class.getMethod("regionMatches", new Class[] {boolean.class, int.class, String.class, int.class, int.class})),
            new StaticInvocation(AdderImpl.class, "sum", new Class[] {double.class, double.class, double.class, double.class, double.class, double.class, double.class})};
        for (int i = 0; i < tooLong.length; i++) {
            try {
                // Asking only for the parameter count is enough to raise the error for these
                // members.
                tooLong[i].getParameterCount();
                fail();
            } catch (DynamicInvocationException expected) {
                assertTrue(expected.getMessage().startsWith("Maximum"));
            }
        }
    }

    @Test
    public void stubsOfOneMemberDifferByMode() throws Exception {
        java.lang.reflect.Method half = AdderImpl.class.getMethod("half", new Class[] {long.class});
        // One method with modes 1 and 2 gives unequal descriptors, and the same mode gives equal
        // ones, so the mode is part of a descriptor's identity.
        assertFalse(new StubManager.StubDescriptor(half, 1).equals(new StubManager.StubDescriptor(half, 2)));
        assertTrue(new StubManager.StubDescriptor(half, 2).equals(new StubManager.StubDescriptor(half, 2)));
    }
}
