// Stand-in for the toolchain's simulation variable (ct.simulation.sil.core).
package ct.simulation.sil.core;

import ct.values.Type;

public class NativeSILVariable {

    private final String name;
    private final Type type;
    private final String accessFunctionID;

    /**
     * The flag is not modelled by the stand-in.
     */
    public NativeSILVariable(String name, Type type, String accessFunctionID, boolean flag) {
        this.name = name;
        this.type = type;
        this.accessFunctionID = accessFunctionID;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /**
     * The global name under which the simulation library exports the variable.
     */
    public String getAccessFunctionID() {
        return accessFunctionID;
    }
}
