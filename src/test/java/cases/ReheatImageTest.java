/*
 * Tests the ReheatImage script against a temporary store folder, calling its task methods directly
 * in the order the task daemon would. setUp points the store and selfId system properties at that
 * folder, and the registration database and DICOM parser read the store property. object writes a
 * small file with a DICM marker under study S1, args parses an argument list and fails the test if
 * it is refused, and registration reads back what the script saved. Each test checks return codes,
 * output files, registration entries and the child tasks recorded in the context.
 */
package cases;

import static org.junit.Assert.*;

import imagemed.taskd.IMScriptContext;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReheatImageTest {
	/**
	 * Gives each test a new empty folder and deletes it afterwards, so no store state carries over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Path store;
	private final ReheatImage script = new ReheatImage();
	/**
	 * JUnit makes a new instance for each test method, so cx starts empty in each test and then
	 * collects children across every runCommand call in that test.
	 */
	private final IMScriptContext cx = new IMScriptContext();

	@Before
	public void setUp() {
		store = tmp.getRoot().toPath();
		// System properties are global to the JVM and are read when the store classes are
		// constructed, so they must be set before runCommand.
		System.setProperty("store", store.toString());
		System.setProperty("selfId", "node1");
	}

	private Properties args(String... argv) {
		Properties args = new Properties();
		assertTrue(script.parseArguments(argv, args));
		return args;
	}

	private String object(String file) throws IOException {
		// 128 NUL characters, each one byte in UTF-8, put the DICM marker at offset 128 where the
		// parser looks for it; appending the file name makes each object's bytes different, so the
		// outputs can be told apart.
		String content = "\0".repeat(128) + "DICM" + file;
		Files.writeString(Files.createDirectories(store.resolve("S1")).resolve(file), content);
		return content;
	}

	private Properties registration() throws IOException {
		Properties db = new Properties();
		try (Reader in = Files.newBufferedReader(store.resolve("registration.properties"))) {
			db.load(in);
		}
		return db;
	}

	@Test
	public void reheatsObjectsAndQueuesPrepStudy() throws IOException {
		String first = object("img1.dcm"), second = object("img2.dcm");
		// Only this first run passes -p.
		assertEquals(0, script.runCommand(args("-s", "S1", "-f", "img1.dcm", "-p"), 0, cx));
		assertEquals(0, script.runCommand(args("-s", "S1", "-f", "img2.dcm"), 0, cx));
		assertEquals(first, Files.readString(store.resolve("S1/processed/img1.dcm.cw4")));
		assertEquals(second, Files.readString(store.resolve("S1/processed/img2.dcm.cw4")));
		Properties db = registration();
		assertEquals("COOKING", db.getProperty("PS/S1"));
		// The lock id ends with the selfId set in setUp.
		assertNotNull(db.getProperty("LOCK/COOK_S1_node1"));
		// childIDs is a TreeMap, so names print in sorted order, and a later set of a name
		// overwrites its earlier value.
		assertEquals("{DCREG=2, STUDY_SYNCHRONIZER=1}", cx.childIDs.toString());
		// The -p of the first run is carried into its PrepStudy command; the second run's command
		// has no -p.
		assertEquals("[PREPSTUDY, cases.PrepStudy -s \"S1\" -p, JavaClass, future 3, Post]",
				cx.children.get(0).toString());
		assertEquals("cases.PrepStudy -s \"S1\"", cx.children.get(1).get(1));
	}

	@Test
	public void failedReheatsStillQueuePrepStudy() throws IOException {
		object("img1.dcm");
		// A non-empty directory at the target path makes the move into processed fail, since
		// REPLACE_EXISTING cannot replace a non-empty directory.
		Files.createDirectories(store.resolve("S1/processed/img1.dcm.cw4/taken"));
		assertEquals(-1, script.runCommand(args("-s", "S1", "-f", "img1.dcm"), 0, cx));
		try (var files = Files.list(store.resolve("S1"))) {
			assertEquals(2, files.count()); // the object and processed, no temporary file
		}
		// S2 has no folder in the store: the run returns 1, and no preparing status is written for
		// S2.
		assertEquals(1, script.runCommand(args("-s", "S2", "-f", "img1.dcm"), 0, cx));
		assertNull(registration().getProperty("PS/S2"));
		// Both failed runs queued a PrepStudy child.
		assertEquals(2, cx.children.size());
		// Without -f the run returns -3 and, as the unchanged size shows, queues nothing.
		assertEquals(-3, script.runCommand(args("-s", "S1"), 0, cx));
		assertEquals(2, cx.children.size());
	}

	@Test
	public void parsesArgumentsAndRefusesBadOnes() {
		Properties args = args("-s", "S1", "-f", "img1.dcm", "-p");
		assertEquals(Arrays.asList("S1", "img1.dcm", "true"), Arrays.asList(args.getProperty("study"),
				args.getProperty("file"), args.getProperty("preserveTimes")));
		// Refused cases: an unknown option, -f with no value, and a null argument array.
		assertFalse(script.parseArguments(new String[] { "-s", "S1", "-x" }, new Properties()));
		assertFalse(script.parseArguments(new String[] { "-s", "S1", "-f" }, new Properties()));
		assertFalse(script.parseArguments(null, new Properties()));
	}

	@Test
	public void cleanupRemovesOnlyThisObjectsReference() throws IOException {
		Files.writeString(store.resolve("registration.properties"),
				"OBJECTFILE/S1/img1.dcm/dcreg=1\nOBJECTFILE/S1/img2.dcm/dcreg=1\n");
		// Without -f nothing is removed, so both references remain.
		script.cleanup(args("-s", "S1"));
		assertEquals(2, registration().size());
		script.cleanup(args("-s", "S1", "-f", "img1.dcm"));
		assertEquals("{OBJECTFILE/S1/img2.dcm/dcreg=1}", registration().toString());
	}

	@Test
	public void alertsOnFailureAndEveryTenthRetry() {
		Properties args = args("-s", "S1", "-f", "img1.dcm");
		// Return code -1 gives a FAILED alert even on the first attempt.
		assertEquals("ReheatImage.S1.img1.dcm.failed (1, 0): FAILED: Reheating S1/img1.dcm",
				script.getWatsonMessage(args, 0, -1).toString());
		assertEquals("ReheatImage.S1.img1.dcm.10 (1, 0): ERROR: Reheating S1/img1.dcm [Retry #10]",
				script.getWatsonMessage(args, 10, 2).toString());
		// A retry that is not a multiple of ten gives no alert, and return code 0 gives none even
		// at retry 10.
		assertNull(script.getWatsonMessage(args, 3, 2));
		assertNull(script.getWatsonMessage(args, 10, 0));
	}

	@Test
	public void describesTheTask() {
		Properties args = args("-s", "S1", "-f", "img1.dcm");
		assertEquals("Reheating S1/img1.dcm", script.toPrintString(args));
		assertEquals("Creates cw4 files for image objects", script.getDisplayName(args));
		assertEquals("S1", script.getProperty("1PST", args));
		assertEquals(Arrays.asList("System.CPU", "System.DISK"), script.getResources(args));
		assertEquals("reheatimage_S1_img1.dcm 1", script.getDuplicateID(args).toString());
	}
}
