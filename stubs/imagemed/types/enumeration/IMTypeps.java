// Stand-in for the platform's study preparing statuses.
package imagemed.types.enumeration;

public class IMTypeps {
	public enum PsValue {
		COOKING
	}
}
