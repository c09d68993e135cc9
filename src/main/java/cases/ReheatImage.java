package cases;

import com.erad.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.erad.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.erad.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.erad.pacs.modules.gwt.exception.usermanager.SessionException;
import com.erad.pacs.store.RegistrationDBConnector;

import imagemed.dicom.DicomParser;
import imagemed.dicom.ImageDicomFile;
import imagemed.dotcom.DotcomConfig;
import imagemed.exception.IMException;
import imagemed.taskd.Collapsible;
import imagemed.taskd.IMScript;
import imagemed.taskd.IMScriptContext;
import imagemed.taskd.TaskDuplicate;
import imagemed.types.enumeration.IMTypeps;
import imagemed.util.BenchTimer;
import imagemed.util.DrWatson;
import imagemed.util.GetOpt;
import imagemed.util.Helper;
import imagemed.util.ReferenceCounter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * IMScript subclass that reheats a single dicom image object: it reparses the
 * file forcing a cw4, moves it to processed and spawns a PrepStudy task for
 * the study.
 */
public class ReheatImage extends IMScript implements Collapsible {

	static void setChildIDs(IMScriptContext cx) {
		cx.setChildID("STUDY_SYNCHRONIZER", 1);
		cx.setChildID("DCREG", 2);
	}

	/**
	 * Parses the arguments passed to the script.
	 * 
	 * The following switches are accepted: -s study, -f file that should be
	 * loaded, -p preserve times.
	 * 
	 * @param argv
	 *            Arguments that were passed to the script.
	 * @param prpArgs
	 *            Properties that should be filled.
	 * @return true if all arguments were valid.
	 *
	 */
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		// With null arguments nothing is parsed.
		if (argv == null)
			return false;
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "s:f:p"); // last option is: preserve
													// times
			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else if ("f".equals(opt))
					prpArgs.setProperty("file", go.getArgument());
				else if ("p".equals(opt))
					prpArgs.setProperty("preserveTimes", "true");
				else
					bReturn = false;
			}
			// A GetOpt error rejects the arguments even if every option was recognised.
			if (0 != go.getError())
				bReturn = false;
		} catch (Throwable th) {
			// Any Throwable during option parsing counts as invalid arguments.
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Required by IMScript, removes the dcreg reference on the object file.
	 *
	 * @param prpArguments
	 *            Properties holding the study and file.
	 */
	@Override
	protected void cleanup(Properties prpArguments) {

		// check if mandatory parameters are included
		String study, file;
		study = prpArguments.getProperty("study");
		file = prpArguments.getProperty("file");
		if (study == null || file == null)
			return;

		// take measurements on database access time
		BenchTimer bt = new BenchTimer();

		// remove the dcreg reference on the object file
		bt.benchTime(1);
		// The reference key "study/file" with owner "dcreg" must match the key under which the
		// reference was added. Cleanup does nothing if either argument is missing.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			ReferenceCounter.removeReference(rdbc.nativeDB(),
					"OBJECTFILE",
					study + "/" + file,
					"dcreg");
		}

		bt.benchTime(2);

		// add the benchtime measurements to the logging output
		Helper.INFOLOG("ReheatImage cleanup " + study + " " + file
				+ " times(nanosec): ;" + bt.getNumbers());

		return;
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		String file = args.getProperty("file", "UNKNOWN_OBJECT");
		return "Reheating " + study + "/" + file;
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected DrWatson getWatsonMessage(Properties prpArguments,
			int numRetryCount, int returnCode) {
		String study = prpArguments.getProperty("study", "UNKNOWN_STUDY");
		String file = prpArguments.getProperty("file", "UNKNOWN_OBJECT");
		String id = "ReheatImage." + study + "." + file;
		String message = "Reheating " + study + "/" + file;
		if (returnCode == -1) {
			return new DrWatson(id + ".failed",
					1,
					0,
					"FAILED: " + message);
		} else if (returnCode > 0 && (numRetryCount % 10) == 0) {
			return new DrWatson(id + "." + numRetryCount,
					1,
					0,
					"ERROR: " + message + " [Retry #" + numRetryCount + "]");
		}
		return null;
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected String getDisplayName(Properties prpArguments) {
		return "Creates cw4 files for image objects";
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected String getProperty(String property, Properties prpArguments) {
		if ("1PST".equals(property))
			return prpArguments.getProperty("study", "Unknown study");

		return super.getProperty(property, prpArguments);
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected List<String> getResources(Properties prpArgs) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.CPU");
		resources.add("System.DISK");
		return resources;
	}

	/**
	 * Implement IMScript method
	 */
	@Override
	protected int runCommand(Properties prpArgs,
			int numRetryCount,
			IMScriptContext cx) {

		int returnCode = 0;

		BenchTimer bt = new BenchTimer();

		try {
			getTaskdSession();
		} catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException
				| IOException e) {
			Helper.defaultCatch(e);
		}
		bt.benchTime(1);
		String parStudy = prpArgs.getProperty("study");
		String parFile = prpArgs.getProperty("file");
		// Only the exact value "true" enables preserving times. parseArguments sets it for -p.
		final boolean parUsePreserveTimestamps =
				"true".equals(prpArgs.getProperty("preserveTimes"));

		// verify mandatory parameters
		if (parStudy == null || parFile == null)
			return -3;

		// Child ids are set here, before the PREPSTUDY child task is created.
		setChildIDs(cx);

		bt.benchTime(2);
		// perform the cooking operation
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {

			bt.benchTime(3);
			// post a cook lock before changing the preparing status
			final String cookId = "COOK_" + parStudy + "_" + DotcomConfig.selfId();
			// The lock id combines the study with this node's id, so reheats of the same study on
			// one node share one cook lock. It is posted before the status is set to COOKING.
			rdbc.lDB().postLock(cookId, cookId, "rhtimg", 0);

			bt.benchTime(4);
			// set the status
			rdbc.sDB().setPreparingStatus(parStudy,
					IMTypeps.PsValue.COOKING);

			bt.benchTime(5);
			// open the file and do a reheat
			DicomParser dp = null;
			try {
				dp = new DicomParser(parStudy, parFile, false);
				// CW4 is forced before parse() so the parse produces the cw4 output.
				dp.forceCW4();

				// parse the file
				dp.parse(true, "reheat");
				bt.benchTime(6);

				// instantiate the ImageDicomFile and save the file
				ImageDicomFile idf = new ImageDicomFile(dp, true);

				// move the temporary file to processed
				idf.moveTemp2Processed(false);

			} catch (Exception e) {
				Helper.defaultCatch(e);
				returnCode = -1;
			} finally {
				bt.benchTime(7);
				// The parser is cleaned up even when parsing or saving threw.
				if (dp != null)
					dp.cleanup();
			}
		} catch (IMException e) {
			Helper.ERRORLOG("ReheatImage",
					"Failed to set processing status for study " + parStudy);
			e.printStackTrace();
			returnCode = 1;
		}

		bt.benchTime(8);
		// spawn PrepStudy, delayed by 3; -p passes on the preserve times flag
		Helper.DEBUG("Reheat spawning PrepStudy task");
		// The study is quoted so a value with spaces stays one argument. -p is passed on only when
		// preserve times was requested.
		String cmd = "cases.PrepStudy -s " + '"' + parStudy + '"'
				+ (parUsePreserveTimestamps ? " -p" : "");

		// This runs whether the reheat failed or an IMException was caught. Only missing study or
		// file arguments (return -3) skip it. PrepStudy starts 3 time units in the future and uses
		// the Post collapse type.
		cx.createChildTask("PREPSTUDY",
				cmd,
				TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.future, 3),
				TaskCollapseType.Post);

		// add the benchtime measurements to the logging output
		bt.benchTime(9);
		Helper.INFOLOG("ReheatImage benchamrk " + parStudy + " " + parFile
				+ " times(nanosec): ;" + bt.getNumbers());

		return returnCode;
	}

	/**
	 * Try to remove duplicate attempts to reheat the same object
	 */
	@Override
	public TaskDuplicate getDuplicateID(Properties prpArguments) {
		String parStudy = prpArguments.getProperty("study");
		String parFile = prpArguments.getProperty("file");
		// A missing study or file is concatenated as "null", so such tasks share one duplicate id.
		return new TaskDuplicate(
				"reheatimage_" + parStudy + "_" + parFile, 1);
	}

	/**
	 * Collapsible interface method
	 * 
	 * @return null, there are no collapsed arguments
	 */
	@Override
	public String[] getCollapsedArguments(String[] argRemains,
			String[] argDies) {
		return null;
	}
}
