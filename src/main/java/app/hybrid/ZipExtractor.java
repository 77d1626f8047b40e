/*
 * Unzips a stream entry by entry into a directory, creating that directory if needed. Each entry's
 * destination is resolved canonically and must stay within the target directory, otherwise
 * extraction stops with failure. Success is returned only after the last entry is read. Any
 * exception is printed and leaves the result false, with files already written left in place, and
 * the zip stream is closed in every case.
 */
package app.hybrid;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor implements StreamExtractor {

	@Override
	public boolean extract(InputStream is, String unZipDir){
		boolean isSuccess = false;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		
		File unZip = new File(unZipDir);
		if (!unZip.exists()){
			unZip.mkdirs();
		}
		try {
			String basePath = unZip.getCanonicalPath();
			while (true) {
				ZipEntry entry = zis.getNextEntry();
				if (entry == null) {
					isSuccess = true;
					break;
				}
				
				String name = entry.getName();
				// The path is built by concatenation, so unZipDir must end with a separator.
				// Example: with /data/w and entry a.txt the file becomes /data/wa.txt, which lies
				// outside the base and is rejected.
				File unZipTmp = new File(unZipDir+name);
				if (!isInside(basePath, unZipTmp)) {
					throw new IOException("Zip entry outside target directory: " + name);
				}
                if(entry.isDirectory()){
                    unZipTmp.mkdirs();
                }else{
					unZipTmp.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(unZipTmp);
					try {
						byte[] buffer = new byte[4096];
						int len;
						// zis.read returns -1 at the end of the current entry, not of the whole
						// archive, so each file gets only its own bytes.
						while ((len = zis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * A separator is appended to the base so that a sibling such as /data/wx does not pass a check
	 * against /data/w; the base directory itself also counts as inside.
	 */
	private static boolean isInside(String basePath, File file) throws IOException {
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
