// Stand-in for the platform's getopt-style option parser. The spec lists the option letters, each
// followed by ':' when it takes an argument.
package imagemed.util;

public class GetOpt {
	private final String[] argv;
	private final String spec;
	private int index;
	private int error;
	private String argument;

	public GetOpt(String[] argv, String spec) {
		this.argv = argv;
		this.spec = spec;
	}

	/** The next option letter, "?" for an unknown one, null when the options end. */
	public String getNextOption() {
		argument = null;
		if (index >= argv.length || argv[index].length() < 2 || argv[index].charAt(0) != '-')
			return null;
		String arg = argv[index++];
		if ("--".equals(arg))
			return null;
		String opt = arg.substring(1, 2);
		int at = spec.indexOf(opt);
		if (at < 0 || ":".equals(opt)) {
			error = 1;
			return "?";
		}
		if (at + 1 < spec.length() && spec.charAt(at + 1) == ':') {
			if (arg.length() > 2)
				argument = arg.substring(2);
			else if (index < argv.length)
				argument = argv[index++];
			else {
				error = 1;
				return null;
			}
		}
		return opt;
	}

	public String getArgument() {
		return argument;
	}

	public int getError() {
		return error;
	}
}
