/*
 * Base class of the generated stubs: setTarget plus one invoke for each arity from zero to six,
 * each throwing StubException by default. A generated subclass overrides only what its member
 * supports, and callers detect an unsupported arity by catching StubException.
 */
package torn.dynamic;

/*
 * This is the base class for all generated stubs.
 */
/**
 * The object that dispatches the actual method invocations on behalf of routines.
 * <P>
 * Every method of this class throws a <CODE>StubException</CODE> unless a
 * generated stub overrides it.
 */
public abstract class Stub
{
	/**
	 * Sets the object that is the invocation target of this stub.
	 * Unless overridden, throws a StubException.
	 *
	 * @param target  The target of the stub's invocations.
	 */
	public void setTarget( Object target ) { throw new StubException(); }

	
	/**
	 * Routine layer.
	 */
	public Object invoke() { throw new StubException(); }
		
	/**
	 * Every overload below keeps the same default, so an arity the subclass did not override
	 * throws StubException.
	 */
	public Object invoke( Object argument0 ) { throw new StubException(); }

	public Object invoke( Object argument0, Object argument1 ) { throw new StubException(); }
	
	public Object invoke( Object argument0, Object argument1, Object argument2 ) { throw new StubException(); }
	
	public Object invoke( Object argument0, Object argument1, Object argument2, Object argument3 ) { throw new StubException(); }
	
	public Object invoke( Object argument0, Object argument1, Object argument2, Object argument3, Object argument4 ) { throw new StubException(); }
	
	public Object invoke( Object argument0, Object argument1, Object argument2, Object argument3, Object argument4, Object argument5 ) { throw new StubException(); }
}
