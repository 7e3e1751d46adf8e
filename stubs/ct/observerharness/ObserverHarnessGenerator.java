// Stand-in for the toolchain's harness writer (ct.observerharness): the C file with btc_observer_eval_step_fct.
package ct.observerharness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class ObserverHarnessGenerator {

    /**
     * Defines the interface variables and a step function that runs every init function on its first
     * call, then on every call each observer's pre-step, step and post-step functions in the list's order.
     */
    public void generateObserverHarness(File harnessFile, List<InterfaceVariable> variables, List<ObserverInfo> observers) throws IOException {
        StringBuilder prototypes = new StringBuilder();
        StringBuilder init = new StringBuilder();
        StringBuilder step = new StringBuilder();
        for (ObserverInfo observer : observers) {
            call(observer.getInitFunctionName(), "        ", prototypes, init);
            call(observer.getPreStepFunctionName(), "    ", prototypes, step);
            call(observer.getStepFunctionName(), "    ", prototypes, step);
            call(observer.getPostStepFunctionName(), "    ", prototypes, step);
        }
        StringBuilder code = new StringBuilder("#include <stdint.h>\n\n");
        variables.forEach(variable -> code.append(variable).append("\n"));
        code.append("\n").append(prototypes)
                .append("\nvoid btc_observer_eval_step_fct(void) {\n    static int initialized = 0;\n    if (!initialized) {\n")
                .append(init)
                .append("        initialized = 1;\n    }\n")
                .append(step)
                .append("}\n");
        Files.writeString(harnessFile.toPath(), code);
    }

    private static void call(String function, String indent, StringBuilder prototypes, StringBuilder calls) {
        if (function != null) {
            prototypes.append("void " + function + "(void);\n");
            calls.append(indent + function + "();\n");
        }
    }
}
