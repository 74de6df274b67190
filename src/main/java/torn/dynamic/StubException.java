/*
 * Signals a Stub call of an arity or operation that the stub does not support.
 */
package torn.dynamic;

/*
 * Unchecked exception thrown when a stub does not support the requested invocation.
 */ 
class StubException extends DynamicInvocationException
{
	public StubException() { super(); }
	public StubException( String s ) { super( s ); }
}
