// Stand-in for the IceLink SDK's EmptyAction (outside code no registry serves): a callback without arguments.
package fm;

public abstract class EmptyAction {

	public abstract void invoke();
}
