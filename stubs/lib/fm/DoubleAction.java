// Stand-in for the IceLink SDK's DoubleAction (outside code no registry serves): a two-argument callback; the base does nothing, subclasses override invoke.
package fm;

public class DoubleAction<T1, T2> {

	public DoubleAction() {
	}

	public void invoke(T1 p1, T2 p2) {
	}
}
