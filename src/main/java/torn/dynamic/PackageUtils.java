/*
 * Caches reflection results per class and searches them. getMethods keeps each class's public
 * methods sorted by name, so findFirstMethod and findLastMethod can binary-search a run of
 * same-named overloads. getConstructors caches public constructors unsorted. describeMethod and
 * describeConstructor format argument types for error messages.
 */
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import torn.util.CollectionUtils;
import torn.util.TextUtils;

/*
 * Reflection helpers used by the dynamic package.
 */
final class PackageUtils
{
	/**
	 * Orders members by name only, so overloads compare equal and end up adjacent, while their
	 * order within one name is left open.
	 */
	private static final Comparator memberComparator = new Comparator()
	{
		public int compare( Object method1, Object method2 )
		{
			return ((Member)method1).getName().compareTo(((Member)method2).getName());
		}
	};
	
	private static final Object lock = new Object();

	/**
	 * Map from a Class to its name-sorted Method array, filled by getMethods.
	 */
	private static volatile HashMap methodsCache = null;
	private static volatile HashMap constructorCache = null;

	static Method[] getMethods( Class c )
	{  
		Method[] methods = null;
		
		// A missing map is created under the lock with a second null check. On that first call the
		// get is skipped because the new map would be empty.
		if( methodsCache == null )
		{
			synchronized(lock)
			{
				if( methodsCache == null ) methodsCache = new HashMap(17);
			}
		}
		else synchronized(lock) { methods = (Method[])methodsCache.get( c ); }

		if( methods == null )
		{
			synchronized(lock)
			{
				// The result of Class.getMethods is sorted in place and stored. Later callers
				// receive this same array, so it must not be modified or the binary searches lose
				// their ordering.
				methods = c.getMethods();
				Arrays.sort( methods, memberComparator );
				methodsCache.put( c, methods );
			}
		}

		return methods;
	}
	
	static Constructor[] getConstructors( Class c )
	{
		Constructor[] constructors = null;

		if( constructorCache == null )
		{
			synchronized(lock)
			{
				if( constructorCache == null ) constructorCache = new HashMap(17);
			}
		}
		else synchronized(lock) { constructors = (Constructor[])constructorCache.get( c ); }
		
		if( constructors == null )
		{
			synchronized(lock)
			{
				// Constructors are stored in the order Class.getConstructors returns them, not
				// sorted.
				constructors = c.getConstructors();
				constructorCache.put( c, constructors );
			}
		}

		return constructors;
	}
	
	/**
	 * Finds the first method in the array <CODE>methods</CODE> whose name
	 * equals to <CODE>name</CODE>.
	 *
	 * @param methods  A sorted array of methods.
	 * @param name     The method name to search for.
	 */
	public static int findFirstMethod( Method[] methods, String name )
	{
		// Binary search on method names. It stops at any match, which may lie in the middle of a
		// run of overloads.
		int low = 0, high = methods.length - 1, middle = 0;

		while( low <= high )
		{
			middle = ( low + high ) / 2;
			int cmp = methods[middle].getName().compareTo( name );
			if( cmp < 0 ) low = middle + 1;
			else if( cmp > 0 ) high = middle - 1;
			else break;
		}

		// Walks left from the hit to the first overload. With names [a, b, b, b, c] and b, the hit
		// at index 2 steps back to 1.
		for( ; middle > 0; middle -- )
			if( !methods[middle-1].getName().equals( name ) ) break;
		
		return ( low > high ) ? -1 : middle;
	}
	
	/**
	 * Finds the last method in the array <CODE>methods</CODE> whose name
	 * equals to <CODE>name</CODE>.
	 *
	 * @param methods  A sorted array of methods.
	 * @param name     The method name to search for.
	 */
	public static int findLastMethod( Method[] methods, String name )
	{
		int low = 0, high = methods.length - 1, middle = 0;

		while( low <= high )
		{
			middle = ( low + high ) / 2;
			int cmp = methods[middle].getName().compareTo( name );
			if( cmp < 0 ) low = middle + 1;
			else if( cmp > 0 ) high = middle - 1;
			else break;
		}

		// Walks right to the last overload. With [a, b, b, b, c] and b, the hit at 2 advances to 3
		// and stops because c differs.
		for( ; middle < methods.length - 1; middle ++ )
			if( !methods[middle+1].getName().equals( name ) ) break;
		
		return ( low > high ) ? -1 : middle;
	}

	/**
	 * Returns a textual description of a method signature.
	 *
	 * @param methodName The name of the method.
	 * @param argTypes   The types of argument values expected by the method.
	 *
	 * @return  A string describing the method and it's signature.
	 */
	public static String describeMethod( String methodName, Class[] argTypes )
	{
		// argTypes are handed to CollectionUtils.mapArray together with a MethodInvocation2
		// calling Class.getName, and the results are joined with ", ".
		return methodName + " with arguments [ "
			+ TextUtils.join( CollectionUtils.mapArray( argTypes, new MethodInvocation2(Class.class, "getName")), ", " )
			+ " ]";
	}

	
	/**
	 * Returns a textual description of a constructor signature.
	 *
	 * @param argTypes   The types of argument values expected by the constructor.
	 *
	 * @return  A string describing the constructor's signature.
	 */
	public static String describeConstructor( Class[] argTypes )
	{
		return " with arguments [ "
			+ TextUtils.join( CollectionUtils.mapArray( argTypes, new MethodInvocation2(Class.class, "getName")), ", " )
			+ " ]";
	}
}
