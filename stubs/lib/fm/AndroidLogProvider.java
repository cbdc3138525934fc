// Stand-in for the IceLink SDK's AndroidLogProvider (outside code no registry serves): writes fm.Log messages at or above its level to android.util.Log.
package fm;

public class AndroidLogProvider {

	private LogLevel _level;

	public AndroidLogProvider(LogLevel level) {
		_level = level;
	}

	void log(int priority, String message, Exception ex) {
		if (priority >= _level.priority) {
			android.util.Log.println(priority, "IceLink", ex == null ? message : message + "\n" + android.util.Log.getStackTraceString(ex));
		}
	}
}
