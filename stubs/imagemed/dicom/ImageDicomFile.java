// Stand-in for the platform's stored image object, made from a parsed DICOM file.
package imagemed.dicom;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ImageDicomFile {
	private final DicomParser dp;

	public ImageDicomFile(DicomParser dp, boolean option) {
		this.dp = dp;
	}

	public void moveTemp2Processed(boolean option) throws IOException {
		Path target = Files.createDirectories(dp.folder.resolve("processed")).resolve(dp.file + ".cw4");
		Files.move(dp.temp, target, StandardCopyOption.REPLACE_EXISTING);
	}
}
