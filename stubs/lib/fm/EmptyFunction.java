// Stand-in for the IceLink SDK's EmptyFunction (outside code no registry serves): a factory callback without arguments.
package fm;

public abstract class EmptyFunction<R> {

	public abstract R invoke();
}
