// Stand-in for the toolchain's resource service (ct.nativeaccess): temporary folders under java.io.tmpdir.
package ct.nativeaccess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class ResourceService {

    public ManagedTempDirectory createManagedTempDirectory() {
        try {
            return new ManagedTempDirectory(Files.createTempDirectory("ct").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
