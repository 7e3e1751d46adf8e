// Stand-in for the toolchain's pattern observer generator (ct.universal.pattern.observergeneration): plain C for one comparison.
package ct.universal.pattern.observergeneration;

import ct.codebase.CodeBaseFactory;
import ct.observer.CCodeBuiltinDataType;
import ct.observer.Goal;
import ct.observer.Variable;
import ct.universal.pattern.Scope;
import ct.universal.pattern.model.UniversalPattern;
import ct.universal.pattern.obs.UpRcGoalMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpObserverGenerator {

    public enum RequirementCoverageTarget { NONE, ALL }

    public enum RequirementCoverageMetric { ONCE, TWICE }

    public enum RequirementCoverageType { FULFILLING }

    private static final UpObserverGenerator INSTANCE = new UpObserverGenerator();

    private final Map<String, Integer> usedNames = new HashMap<>();

    public static UpObserverGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Writes an observer of "signal relation bound" at every step into a new code base. A name used
     * before gets a suffix, so no two observers share a file or a global name.
     */
    public synchronized UpObserver generate(UpObserverGenerationSettings settings, boolean useC99Mode) {
        int uses = usedNames.merge(settings.observerName, 1, Integer::sum);
        String name = uses == 1 ? settings.observerName : settings.observerName + "_" + uses;
        UniversalPattern pattern = settings.pattern;
        Scope.Signal signal = settings.scope.signals().stream()
                .filter(s -> s.identifier().equals(pattern.signal()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No signal " + pattern.signal() + " in the scope"));
        String value = signal.lsb() != null && signal.offset() != null
                ? "(" + signal.identifier() + " * " + signal.lsb() + " + " + signal.offset() + ")"
                : signal.identifier();
        String condition = value + " " + pattern.relation() + " " + pattern.bound();
        String frontendExpression = pattern.signal() + " " + pattern.relation() + " " + pattern.bound();
        int tolerance = settings.toleranceInSteps == null ? 0 : Integer.parseInt(settings.toleranceInSteps);
        String flagType = useC99Mode ? "uint8_t" : "unsigned char";

        Goal violationGoal = flagGoal(name + "_violated");
        Goal notViolatedInvariant = flagGoal(name + "_ok");
        List<String> flags = new ArrayList<>(List.of(name + "_violated", name + "_ok"));
        List<Goal> allGoals = new ArrayList<>();
        Variable overflowVariable = settings.checkOverflow ? new Variable(name + "_overflow", CCodeBuiltinDataType.UINT8) : null;

        StringBuilder eval = new StringBuilder("void " + name + "_eval(void) {\n"
                + "    if (" + condition + ") {\n"
                + "        " + name + "_fails = 0;\n"
                + "        if (" + name + "_holds < 2) " + name + "_holds++;\n"
                + "    } else if (++" + name + "_fails > " + tolerance + ") {\n"
                + "        " + name + "_violated = 1;\n"
                + "        " + name + "_ok = 0;\n"
                + (settings.restartOnFailure ? "        " + name + "_fails = 0;\n" : "")
                + "    }\n");
        if (settings.requirementCoverageTarget != RequirementCoverageTarget.NONE) {
            boolean twice = settings.requirementCoverageMetric == RequirementCoverageMetric.TWICE;
            allGoals.add(new UpCoverageGoal(new Variable(name + "_covered", CCodeBuiltinDataType.UINT8), 1,
                    twice ? UpRcGoalMetric.Twice : UpRcGoalMetric.Once, condition, frontendExpression,
                    new UpCoverageGoal.Origin("1", UpBooleanExpressions.ACTION)));
            flags.add(name + "_covered");
            eval.append("    if (" + name + "_holds >= " + (twice ? 2 : 1) + ") " + name + "_covered = 1;\n");
        }
        if (settings.checkBoundaryCoverage) {
            double epsilon = Math.max(settings.minimumEpsilon, settings.relativeEpsilon * Math.abs(pattern.bound()));
            String near = value + " >= " + (pattern.bound() - epsilon) + " && " + value + " <= " + (pattern.bound() + epsilon);
            allGoals.add(new UpCoverageGoal(new Variable(name + "_boundary", CCodeBuiltinDataType.UINT8), 1, UpRcGoalMetric.Once,
                    near, "|" + pattern.signal() + " - " + pattern.bound() + "| <= " + epsilon, new UpCoverageGoal.Origin("1", null)));
            flags.add(name + "_boundary");
            eval.append("    if (" + near + ") " + name + "_boundary = 1;\n");
        }
        eval.append("}\n");

        StringBuilder code = new StringBuilder("/* Observer " + name + ": " + frontendExpression + " at every step. */\n");
        if (useC99Mode) {
            code.append("#include <stdint.h>\n");
        }
        code.append("\nextern " + signal.type().typeName() + " " + signal.identifier() + ";\n");
        if (overflowVariable != null) {
            code.append("extern " + flagType + " " + overflowVariable.identifier() + ";\n");
        }
        StringBuilder reset = new StringBuilder("void " + name + "_reset(void) {\n");
        for (String flag : flags) {
            code.append(flagType + " " + flag + ";\n");
            reset.append("    " + flag + " = " + (flag.equals(name + "_ok") ? 1 : 0) + ";\n");
        }
        code.append("static int " + name + "_fails;\nstatic int " + name + "_holds;\n\n");
        reset.append("    " + name + "_fails = 0;\n    " + name + "_holds = 0;\n");
        if (overflowVariable != null) {
            reset.append("    " + overflowVariable.identifier() + " = 0;\n");
        }
        code.append(reset).append("}\n\n").append(eval);

        return new UpObserver(violationGoal, notViolatedInvariant, name + "_reset", name + "_eval",
                CodeBaseFactory.getInstance().createCodeBase(name + ".c", code.toString()), allGoals, overflowVariable);
    }

    private static Goal flagGoal(String identifier) {
        return new Goal(new Variable(identifier, CCodeBuiltinDataType.UINT8), 1);
    }
}
