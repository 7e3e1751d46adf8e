// Stand-in for the toolchain's managed temporary folder (ct.nativeaccess).
package ct.nativeaccess;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class ManagedTempDirectory {

    private final File path;

    ManagedTempDirectory(File path) {
        this.path = path;
    }

    public File getPath() {
        return path;
    }

    /**
     * Deletes the folder with all its content.
     */
    public void cleanup() {
        try (Stream<Path> walk = Files.walk(path.toPath())) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
