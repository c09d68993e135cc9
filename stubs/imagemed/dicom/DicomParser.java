// Stand-in for the platform's DICOM parser: it checks the DICM marker of the file preamble. CW4
// encoding is not rebuilt: the cw4 output is the object's own bytes, in a temporary file.
package imagemed.dicom;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DicomParser {
	final Path folder;
	final String file;
	final Path temp;
	private boolean cw4;

	public DicomParser(String study, String file, boolean option) {
		this.folder = Paths.get(System.getProperty("store", "store"), study);
		this.file = file;
		this.temp = folder.resolve(file + ".cw4.tmp");
	}

	public void forceCW4() {
		cw4 = true;
	}

	public void parse(boolean option, String reason) throws IOException {
		byte[] data = Files.readAllBytes(folder.resolve(file));
		if (data.length < 132 || !"DICM".equals(new String(data, 128, 4, StandardCharsets.US_ASCII)))
			throw new IOException("No DICM marker in " + folder.resolve(file));
		if (cw4)
			Files.write(temp, data);
	}

	public void cleanup() {
		temp.toFile().delete();
	}
}
