// Stand-in for the toolchain's simulation scope (ct.simulation.sil.core).
package ct.simulation.sil.core;

import java.util.List;

public class NativeSILScope {

    private final String stepFunction;
    private final long id;
    private final List<NativeSILVariable> inputs;
    private final List<NativeSILVariable> outputs;

    /**
     * Parameters are not modelled by the stand-in.
     */
    public NativeSILScope(String stepFunction, long id, List<NativeSILVariable> inputs, List<NativeSILVariable> params,
            List<NativeSILVariable> outputs) {
        this.stepFunction = stepFunction;
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public String getStepFunction() {
        return stepFunction;
    }

    public long getId() {
        return id;
    }

    public List<NativeSILVariable> getInputs() {
        return inputs;
    }

    public List<NativeSILVariable> getOutputs() {
        return outputs;
    }
}
