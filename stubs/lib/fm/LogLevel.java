// Stand-in for the IceLink SDK's LogLevel (outside code no registry serves): the lowest level a log provider writes, as an android.util.Log priority.
package fm;

public enum LogLevel {
	Info(android.util.Log.INFO);

	final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
