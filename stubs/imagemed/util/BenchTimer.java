// Stand-in for the platform's timer: the nanoseconds since it started, at each mark.
package imagemed.util;

import java.util.StringJoiner;

public class BenchTimer {
	private final long start = System.nanoTime();
	private final StringJoiner numbers = new StringJoiner(";");

	public void benchTime(int mark) {
		numbers.add(mark + "=" + (System.nanoTime() - start));
	}

	public String getNumbers() {
		return numbers.toString();
	}
}
