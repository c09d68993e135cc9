// Stand-in for the task daemon's script base class. Its main does the daemon's part for one task:
// java imagemed.taskd.IMScript <script class> <arguments>
package imagemed.taskd;

import com.erad.pacs.modules.gwt.exception.usermanager.SessionException;
import com.erad.pacs.services.usermanager.client.Session;

import imagemed.util.DrWatson;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class IMScript {
	protected abstract boolean parseArguments(String[] argv, Properties prpArgs);

	protected abstract void cleanup(Properties prpArguments);

	protected abstract String toPrintString(Properties args);

	protected abstract DrWatson getWatsonMessage(Properties prpArguments, int numRetryCount, int returnCode);

	protected abstract String getDisplayName(Properties prpArguments);

	protected abstract List<String> getResources(Properties prpArgs);

	protected abstract int runCommand(Properties prpArgs, int numRetryCount, IMScriptContext cx);

	protected String getProperty(String property, Properties prpArguments) {
		return prpArguments.getProperty(property);
	}

	public TaskDuplicate getDuplicateID(Properties prpArguments) {
		return null;
	}

	protected Session getTaskdSession() throws InvalidKeyException, SessionException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException, SignatureException,
			IOException {
		return new Session();
	}

	public static void main(String[] argv) throws Exception {
		IMScript script = (IMScript) Class.forName(argv[0]).getDeclaredConstructor().newInstance();
		Properties args = new Properties();
		if (!script.parseArguments(Arrays.copyOfRange(argv, 1, argv.length), args)) {
			System.out.println("Arguments refused: " + Arrays.toString(argv));
			System.exit(2);
		}
		System.out.println(script.toPrintString(args) + "\n" + script.getDisplayName(args)
				+ "\n1PST: " + script.getProperty("1PST", args) + "\nresources: " + script.getResources(args)
				+ "\nduplicate id: " + script.getDuplicateID(args));
		IMScriptContext cx = new IMScriptContext();
		int code = script.runCommand(args, 0, cx);
		cx.children.forEach(child -> System.out.println("child task: " + child));
		System.out.println("return code: " + code + "\nalert: " + script.getWatsonMessage(args, 0, code));
		script.cleanup(args);
	}
}
