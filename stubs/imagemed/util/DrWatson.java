// Stand-in for the platform's operator alert.
package imagemed.util;

public class DrWatson {
	private final String text;

	public DrWatson(String id, int first, int second, String message) {
		text = id + " (" + first + ", " + second + "): " + message;
	}

	@Override
	public String toString() {
		return text;
	}
}
