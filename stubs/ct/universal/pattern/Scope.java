// Stand-in for the toolchain's model scope (ct.universal.pattern): the signals a harness reads.
package ct.universal.pattern;

import java.util.List;

public record Scope(List<Signal> signals) {

    /**
     * lsb and offset give fixed-point scaling (value = raw * lsb + offset) when both are set.
     */
    public record Signal(String identifier, Datatype type, Double lsb, Double offset) {
    }

    /**
     * typeName is the C type the harness declares the signal with.
     */
    public record Datatype(String typeName, int bits, boolean isSigned, boolean isFloat) {
    }
}
