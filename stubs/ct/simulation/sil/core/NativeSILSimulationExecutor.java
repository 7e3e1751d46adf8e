// Stand-in for the toolchain's native simulation (ct.simulation.sil.core): names the built library.
package ct.simulation.sil.core;

import java.io.File;

public class NativeSILSimulationExecutor {

    private final File simulationDLL;

    NativeSILSimulationExecutor(File simulationDLL) {
        this.simulationDLL = simulationDLL;
    }

    public File getSimulationDLL() {
        return simulationDLL;
    }
}
