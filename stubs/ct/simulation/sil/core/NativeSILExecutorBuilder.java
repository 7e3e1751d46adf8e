// Stand-in for the toolchain's simulation builder (ct.simulation.sil.core): links the model's objects into a shared library.
package ct.simulation.sil.core;

import ct.core.ProgressMonitor;
import ct.nativeaccess.ResourceService;
import ct.simulation.sil.compiler.CompilationFailedException;
import ct.simulation.sil.compiler.CtCompiler;

import java.io.File;
import java.io.UncheckedIOException;

public class NativeSILExecutorBuilder {

    private File workingDirectory;
    private CtCompiler compiler;
    private NativeSILModelInfoProvider modelInfoProvider;

    /**
     * The library exports every global symbol, so the stand-in needs nothing from the scope.
     */
    public NativeSILExecutorBuilder(NativeSILScope scope) {
    }

    /**
     * The stand-in keeps no cache.
     */
    public NativeSILExecutorBuilder useCacheDirectory(File cacheDirectory) {
        return this;
    }

    public NativeSILExecutorBuilder useWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
        return this;
    }

    public NativeSILExecutorBuilder useCompilerService(CtCompiler compiler) {
        this.compiler = compiler;
        return this;
    }

    /**
     * The stand-in needs no further resources.
     */
    public NativeSILExecutorBuilder useResourceService(ResourceService resourceService) {
        return this;
    }

    public NativeSILExecutorBuilder useNativeSILModelInfoProvider(NativeSILModelInfoProvider modelInfoProvider) {
        this.modelInfoProvider = modelInfoProvider;
        return this;
    }

    public NativeSILSimulationExecutor build(ProgressMonitor monitor) {
        try {
            File library = new File(workingDirectory, "observer_simulation.so");
            return new NativeSILSimulationExecutor(compiler.linkSharedLibrary(modelInfoProvider.getObjectFiles(), library));
        } catch (CompilationFailedException e) {
            throw new UncheckedIOException(e);
        }
    }
}
