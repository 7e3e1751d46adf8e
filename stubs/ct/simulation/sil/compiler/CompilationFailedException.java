// Stand-in for the toolchain's compiler error (ct.simulation.sil.compiler): carries the compiler's output.
package ct.simulation.sil.compiler;

import java.io.IOException;

public class CompilationFailedException extends IOException {

    public CompilationFailedException(String message) {
        super(message);
    }
}
