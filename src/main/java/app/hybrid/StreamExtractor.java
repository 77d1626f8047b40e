/*
 * Contract for unpacking a stream into a target directory, returning whether extraction succeeded.
 */
package app.hybrid;

import java.io.InputStream;

public interface StreamExtractor {
     boolean extract(InputStream inputStream,String targetDir);
}
