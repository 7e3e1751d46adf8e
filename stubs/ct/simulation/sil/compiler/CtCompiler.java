// Stand-in for the toolchain's C compiler service (ct.simulation.sil.compiler): runs the machine's gcc.
package ct.simulation.sil.compiler;

import ct.core.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtCompiler {

    /**
     * Compiles each source on its own into a position-independent object named after the source.
     */
    public List<File> compileToObjects(List<File> sources, File objectDir, List<String> includeDirs,
            Map<String, String> defines, ProgressMonitor monitor) throws CompilationFailedException {
        List<File> objects = new ArrayList<>();
        for (File source : sources) {
            File object = new File(objectDir, source.getName().replaceFirst("\\.c$", "") + ".o");
            List<String> command = new ArrayList<>(List.of("gcc", "-c", "-fPIC"));
            if (includeDirs != null) {
                includeDirs.forEach(dir -> command.add("-I" + dir));
            }
            if (defines != null) {
                defines.forEach((name, value) -> command.add("-D" + name + (value == null ? "" : "=" + value)));
            }
            command.addAll(List.of("-o", object.getAbsolutePath(), source.getAbsolutePath()));
            run(command);
            objects.add(object);
        }
        return objects;
    }

    /**
     * Links the objects into a shared library.
     */
    public File linkSharedLibrary(List<File> objects, File library) throws CompilationFailedException {
        List<String> command = new ArrayList<>(List.of("gcc", "-shared", "-o", library.getAbsolutePath()));
        objects.forEach(object -> command.add(object.getAbsolutePath()));
        run(command);
        return library;
    }

    private void run(List<String> command) throws CompilationFailedException {
        String output;
        int exitCode;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            output = new String(process.getInputStream().readAllBytes());
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new CompilationFailedException(e.toString());
        }
        if (exitCode != 0) {
            throw new CompilationFailedException(String.join(" ", command) + "\n" + output);
        }
    }
}
