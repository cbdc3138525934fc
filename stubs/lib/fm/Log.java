// Stand-in for the IceLink SDK's Log (outside code no registry serves): static logging through the provider set with setProvider (nothing is written before one is set).
package fm;

public class Log {

	private static AndroidLogProvider _provider;

	public static void setProvider(AndroidLogProvider provider) {
		_provider = provider;
	}

	public static void debug(String message) {
		write(android.util.Log.DEBUG, message, null);
	}

	public static void debugFormat(String format, String[] args) {
		debug(format(format, args));
	}

	public static void infoFormat(String format, String[] args) {
		write(android.util.Log.INFO, format(format, args), null);
	}

	public static void warn(String message) {
		write(android.util.Log.WARN, message, null);
	}

	public static void error(String message) {
		write(android.util.Log.ERROR, message, null);
	}

	public static void error(String message, Exception ex) {
		write(android.util.Log.ERROR, message, ex);
	}

	private static void write(int priority, String message, Exception ex) {
		AndroidLogProvider provider = _provider;
		if (provider != null) {
			provider.log(priority, message, ex);
		}
	}

	// replaces {0}, {1}, ... with the arguments
	private static String format(String format, String[] args) {
		for (int i = 0; i < args.length; i++) {
			format = format.replace("{" + i + "}", args[i]);
		}
		return format;
	}
}
