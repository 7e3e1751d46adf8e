// Stand-in for the toolchain's code base factory (ct.codebase).
package ct.codebase;

import ct.nativeaccess.ResourceServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class CodeBaseFactory {

    private static final CodeBaseFactory INSTANCE = new CodeBaseFactory();

    public static CodeBaseFactory getInstance() {
        return INSTANCE;
    }

    public CodeBase createCodeBase() {
        return new CodeBase();
    }

    /**
     * A new code base of one generated C file, for the observer stand-ins.
     */
    public CodeBase createCodeBase(String fileName, String code) {
        File file = new File(ResourceServiceFactory.getInstance().createManagedTempDirectory().getPath(), fileName);
        try {
            Files.writeString(file.toPath(), code);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CodeBase codeBase = createCodeBase();
        codeBase.importCodeBaseFile(file, fileName, true);
        return codeBase;
    }
}
