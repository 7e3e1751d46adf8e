// Stand-in for the toolchain's C code base (ct.codebase): files under relative paths, with dependencies.
package ct.codebase;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeBase {

    private final Map<String, File> files = new LinkedHashMap<>();
    private final Set<String> translationUnits = new LinkedHashSet<>();
    private final List<CodeBase> dependencies = new ArrayList<>();

    public void importCodeBaseFile(File file, String relativePath, boolean isTranslationUnit) {
        files.put(relativePath, file);
        if (isTranslationUnit) {
            translationUnits.add(relativePath);
        }
    }

    public void addCodeBaseDependency(CodeBase codeBase) {
        dependencies.add(codeBase);
    }

    /**
     * Writes the files of this code base and of all its dependencies under their relative paths.
     */
    public void exportCodeBaseFiles(File dir) {
        try {
            for (CodeBase codeBase : withDependencies(new LinkedHashSet<>())) {
                for (Map.Entry<String, File> file : codeBase.files.entrySet()) {
                    File target = new File(dir, file.getKey());
                    target.getParentFile().mkdirs();
                    Files.copy(file.getValue().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<String, Boolean> getAllTranslationUnits() {
        Map<String, Boolean> units = new LinkedHashMap<>();
        for (CodeBase codeBase : withDependencies(new LinkedHashSet<>())) {
            codeBase.translationUnits.forEach(tu -> units.put(tu, true));
        }
        return units;
    }

    /**
     * The relative folders that hold headers.
     */
    public List<String> getAllIncludePaths() {
        Set<String> paths = new LinkedHashSet<>();
        for (CodeBase codeBase : withDependencies(new LinkedHashSet<>())) {
            for (String path : codeBase.files.keySet()) {
                if (!codeBase.translationUnits.contains(path)) {
                    String parent = new File(path).getParent();
                    paths.add(parent == null ? "." : parent);
                }
            }
        }
        return new ArrayList<>(paths);
    }

    public Map<String, String> getAllPreprocessorDefines() {
        return new LinkedHashMap<>();
    }

    private Set<CodeBase> withDependencies(Set<CodeBase> seen) {
        if (seen.add(this)) {
            dependencies.forEach(dependency -> dependency.withDependencies(seen));
        }
        return seen;
    }
}
