// Stand-in for the platform's logging: log lines go to standard error.
package imagemed.util;

public class Helper {
	public static void INFOLOG(String message) {
		System.err.println("INFO " + message);
	}

	public static void DEBUG(String message) {
		System.err.println("DEBUG " + message);
	}

	public static void ERRORLOG(String source, String message) {
		System.err.println("ERROR " + source + ": " + message);
	}

	public static void defaultCatch(Throwable th) {
		System.err.println("ERROR " + th);
	}
}
