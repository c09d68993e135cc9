// Stand-in for the platform's node settings.
package imagemed.dotcom;

public class DotcomConfig {
	/** This node's id, from the system property selfId. */
	public static String selfId() {
		return System.getProperty("selfId");
	}
}
