// Stand-in for patchdroid (cn.sgwhp.patchdroid), a native bspatch wrapper no registry here serves;
// the work is done by the served io.sigpipe:jbsdiff.
package cn.sgwhp.patchdroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch: old file + patch file -> new file.
 */
public class PatchClient {

	/** The native library of the original; nothing to load here. */
	public static void loadLib() {
	}

	public static void applyPatch(String oldPath, String newPath, String patchPath) throws IOException {
		byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
		byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
		OutputStream out = new FileOutputStream(newPath);
		try {
			Patch.patch(oldBytes, patchBytes, out);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// a bad patch header or compression
			throw new IOException(e);
		} finally {
			out.close();
		}
	}
}
