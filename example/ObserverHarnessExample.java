/*
 * Builds an observer harness for a spec with two speed requirements that share one temperature
 * assumption, adds a separately generated temperature observer, and prints what the harness
 * exposes. The Scope, the Spec and the extra observer all feed one HarnessConfig, whose chained
 * with-methods add tolerance, coverage and boundary settings. ObserverHarnessFactory.createHarness
 * then compiles the harness library with CtCompiler and returns a Harness. The printing helpers
 * walk that result: first the library and step function, then the input and output variables, then
 * each requirement's goals and assumptions, and last the assumptions that come from additional
 * observers.
 */
import adt.interfaces.Harness;

import ct.observerharnessgeneration.HarnessConfig;
import ct.observerharnessgeneration.ObserverHarnessFactory;
import ct.observerharnessgeneration.Spec;
import ct.simulation.sil.compiler.CtCompiler;
import ct.universal.pattern.BoundaryCoverageSettings;
import ct.universal.pattern.Scope;
import ct.universal.pattern.model.UniversalPattern;
import ct.universal.pattern.observergeneration.UpObserver;
import ct.universal.pattern.observergeneration.UpObserverGenerationSettings;
import ct.universal.pattern.observergeneration.UpObserverGenerator;

import java.util.List;

/**
 * Builds the observer harness of a two-requirement spec and prints it.
 */
public class ObserverHarnessExample {

    /**
     * A minimal Spec.SpecFormalRequirement whose data come only from the record components, so the
     * example needs no other spec model.
     */
    record Requirement(String id, String name, UniversalPattern pattern, boolean isAcceptOverflow,
            List<Spec.SpecAssumption> assumptions) implements Spec.SpecFormalRequirement {
    }

    record Assumption(String id, String name, UniversalPattern pattern, boolean isAcceptOverflow) implements Spec.SpecAssumption {
    }

    public static void main(String[] args) throws Exception {
        // Speed is a signed 16-bit integer with scaling 0.5 and offset 0.0, and those values reach
        // the harness as the input's lsb and offset. Temp is a float and must keep null scaling:
        // the tests expect a float signal with a scaling to be rejected with an
        // IllegalStateException.
        Scope scope = new Scope(List.of(
                new Scope.Signal("speed", new Scope.Datatype("int16_t", 16, true, false), 0.5, 0.0),
                new Scope.Signal("temp", new Scope.Datatype("float", 32, true, true), null, null)));
        // Both requirements hold this one object. The tests show that a shared assumption normally
        // gets one observer, but it is split once a requirement that uses it gets its own
        // tolerance, as "Speed limit" does below.
        Assumption temperature = new Assumption("A1", "Temperature range", new UniversalPattern("temp", "<", 90), true);
        // Spec is assigned a lambda, so it is a functional interface whose single method returns
        // the requirement list.
        Spec spec = () -> List.of(
                new Requirement("R1", "Speed limit", new UniversalPattern("speed", "<=", 120), false, List.of(temperature)),
                new Requirement("R2", "No reversing", new UniversalPattern("speed", ">=", 0), true, List.of(temperature)));

        // An observer for temp > -40, built over the same scope. Passed to withAdditionalObserver,
        // it shows up under harness.additionalAssumptions() rather than under any requirement.
        UpObserver sensorCheck = UpObserverGenerator.getInstance().generate(
                UpObserverGenerationSettings.createUPObserverGenerationSettings()
                        .setScope(scope)
                        .setObserverName("TempSensor")
                        .setPattern(new UniversalPattern("temp", ">", -40)),
                true);

        // The tolerance is looked up by requirement name, so the string must match the
        // Requirement's name exactly. With target ALL and metric TWICE, the tests expect each
        // requirement to carry a coverage goal with metric "Twice" in additionalGoals. Boundary
        // coverage adds goals to requirement observers only, not to assumption observers.
        HarnessConfig config = new HarnessConfig(spec, scope, new CtCompiler())
                .withFormalRequirementTolerance("Speed limit", 3)
                .withRequirementCoverageTarget(UpObserverGenerator.RequirementCoverageTarget.ALL)
                .withRequirementCoverageMetric(UpObserverGenerator.RequirementCoverageMetric.TWICE)
                .withBoundaryCoverageSettings(new BoundaryCoverageSettings(true, 0.05, 0.5))
                .withAdditionalObserver(sensorCheck);

        // A null monitor is accepted here, as in the tests.
        Harness harness = new ObserverHarnessFactory().createHarness(config, null, true);

        Harness.HarnessScope harnessScope = harness.scope();
        // exists() shows whether the compiled library is actually on disk.
        System.out.println("Library: " + harnessScope.simulationDll() + " (exists: " + harnessScope.simulationDll().exists() + ")");
        System.out.println("Step function: " + harnessScope.stepFunctionName() + ", scope " + harnessScope.scopeId());
        for (Harness.Variable input : harnessScope.inputs()) {
            // lsb and offset are strings and are null for an unscaled signal, so temp prints
            // "lsb=null offset=null".
            System.out.println("Input:  " + input.name() + " " + input.type() + " lsb=" + input.lsb() + " offset=" + input.offset());
        }
        for (Harness.Variable output : harnessScope.outputs()) {
            System.out.println("Output: " + output.name() + " " + output.type());
        }
        for (Harness.FormalRequirement requirement : harness.formalRequirements()) {
            // In the tests, a requirement created with isAcceptOverflow true has no overflow
            // variable, so "No reversing" is expected to print "none".
            System.out.println("Requirement " + requirement.name() + ", overflow variable " + name(requirement.overflowVariable()));
            System.out.println("  fulfillment goal " + describe(requirement.fulfillmentGoal()));
            requirement.additionalGoals().forEach(goal -> System.out.println("  additional goal " + describe(goal)));
            requirement.assumptions().forEach(ObserverHarnessExample::print);
        }
        System.out.println("Additional assumptions");
        // Holds one entry for each observer passed to withAdditionalObserver, here TempSensor.
        harness.additionalAssumptions().forEach(ObserverHarnessExample::print);
    }

    private static void print(Harness.Assumption assumption) {
        System.out.println("  assumption " + assumption.name() + ", overflow variable " + name(assumption.overflowVariable()));
        System.out.println("    violation goal " + describe(assumption.violationGoal()));
        System.out.println("    not violated invariant goal " + describe(assumption.notViolatedInvariantGoal()));
    }

    /**
     * Every goal prints as "id (type) == expected". A coverage goal also prints its metric, both
     * expressions and its phase. A boundary goal has no phase part, so its expression type prints
     * as "null".
     */
    private static String describe(Harness.Goal goal) {
        String text = goal.variableIdentifier() + " (" + goal.variableType() + ") == " + goal.expectedValue();
        if (goal instanceof Harness.UPCoverageGoal coverage) {
            text += ", metric " + coverage.metric() + ", expression " + coverage.abstractExpression() + " / " + coverage.frontendExpression()
                    + ", phase " + coverage.phaseIndex() + " " + coverage.expressionType();
        }
        return text;
    }

    /**
     * Requirements and assumptions that accept overflow carry no overflow variable, so null is
     * shown as "none" instead of causing a NullPointerException.
     */
    private static String name(Harness.Variable variable) {
        return variable == null ? "none" : variable.name() + " (" + variable.type() + ")";
    }
}
