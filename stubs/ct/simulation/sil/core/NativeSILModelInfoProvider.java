// Stand-in for the toolchain's simulation model description (ct.simulation.sil.core).
package ct.simulation.sil.core;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NativeSILModelInfoProvider {

    private final List<NativeSILScope> scopes;
    private final List<File> objectFiles;

    /**
     * The last list and map are not modelled by the stand-in.
     */
    public NativeSILModelInfoProvider(List<NativeSILScope> scopes, List<File> objectFiles, List<?> unusedList, Map<?, ?> unusedMap) {
        this.scopes = scopes;
        this.objectFiles = objectFiles;
    }

    public List<NativeSILScope> getScopes() {
        return scopes;
    }

    public List<File> getObjectFiles() {
        return objectFiles;
    }
}
