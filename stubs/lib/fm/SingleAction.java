// Stand-in for the IceLink SDK's SingleAction (outside code no registry serves): a one-argument callback.
package fm;

public abstract class SingleAction<T> {

	public abstract void invoke(T p);
}
