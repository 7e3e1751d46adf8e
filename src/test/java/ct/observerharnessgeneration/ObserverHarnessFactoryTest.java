/*
 * Checks ObserverHarnessFactory end to end on a two-requirement spec over the signals level and
 * speed. Most tests build a harness through config and build, assert on the returned model, and
 * then run the compiled library with simulate. simulate writes, compiles and runs a small C
 * driver, so these tests need gcc and dlopen on the machine. The asserted goal outputs equal the
 * zero-based step at which each goal is first reached, or -1 where it is never reached. The
 * remaining tests call adapt, FormalSpecAdapter and SpecObserverService directly, or check the
 * exceptions for a scaled float signal and for code that does not compile.
 */
package ct.observerharnessgeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import adt.interfaces.Harness;

import ct.core.DetailedMonitor;
import ct.observer.CCodeBuiltinDataType;
import ct.observer.Goal;
import ct.observer.GoalReachedDepthObserver;
import ct.observer.ObserverService;
import ct.observer.Variable;
import ct.observerharnessgeneration.internal.FormalSpecAdapter;
import ct.observerharnessgeneration.internal.SpecObserverService;
import ct.observerharnessgeneration.internal.model.FormalSpecification;
import ct.simulation.sil.compiler.CompilationFailedException;
import ct.simulation.sil.compiler.CtCompiler;
import ct.universal.pattern.BoundaryCoverageSettings;
import ct.universal.pattern.Scope;
import ct.universal.pattern.model.UniversalPattern;
import ct.universal.pattern.observergeneration.UpCoverageGoal;
import ct.universal.pattern.observergeneration.UpObserverGenerationSettings;
import ct.universal.pattern.observergeneration.UpObserverGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ObserverHarnessFactoryTest {

    record Requirement(String id, String name, UniversalPattern pattern, boolean isAcceptOverflow,
            List<Spec.SpecAssumption> assumptions) implements Spec.SpecFormalRequirement {
    }

    record Assumption(String id, String name, UniversalPattern pattern, boolean isAcceptOverflow) implements Spec.SpecAssumption {
    }

    /**
     * Unscaled, so its harness input has null lsb and offset. It must stay an int16_t named speed,
     * because simulate writes the values through an int16_t pointer to the global "speed".
     */
    private static final Scope.Signal SPEED = new Scope.Signal("speed", new Scope.Datatype("int16_t", 16, true, false), null, null);
    /**
     * The order of the signals is the order of scope.inputs(). Level's scaling comes back as the
     * strings "0.25" and "1.0".
     */
    private static final Scope SCOPE = new Scope(List.of(
            new Scope.Signal("level", new Scope.Datatype("uint8_t", 8, false, false), 0.25, 1.0), SPEED));

    /**
     * "Speed limit" (speed <= 100) and "Not seven" (speed != 7) share the assumption "Ready" (speed >= 0).
     */
    private static Spec spec() {
        // One object shared by both requirements, which lets the tests check whether the two
        // requirements share its observer.
        Assumption ready = new Assumption("A1", "Ready", new UniversalPattern("speed", ">=", 0), true);
        return () -> List.of(
                new Requirement("R1", "Speed limit", new UniversalPattern("speed", "<=", 100), false, List.of(ready)),
                new Requirement("R2", "Not seven", new UniversalPattern("speed", "!=", 7), true, List.of(ready)));
    }

    private static HarnessConfig config(Scope scope) {
        return new HarnessConfig(spec(), scope, new CtCompiler());
    }

    private static Harness build(HarnessConfig config) throws Exception {
        // Passes no monitor, so progress reporting is left to the factory.
        return new ObserverHarnessFactory().createHarness(config, null, true);
    }

    @Test
    void buildsHarnessLibraryThatTracksEveryGoal() throws Exception {
        Harness harness = build(config(SCOPE));

        Harness.HarnessScope scope = harness.scope();
        assertTrue(scope.simulationDll().isFile());
        assertEquals("btc_observer_eval_step_fct", scope.stepFunctionName());
        assertEquals("1", scope.scopeId());
        assertEquals(List.of(new Harness.Variable("level", "uint8_t", "level", "0.25", "1.0"),
                new Harness.Variable("speed", "int16_t", "speed", null, null)), scope.inputs());
        assertEquals(List.of("Speed limit", "Not seven"), harness.formalRequirements().stream().map(Harness.FormalRequirement::name).toList());
        Harness.FormalRequirement limit = harness.formalRequirements().get(0);
        Harness.FormalRequirement notSeven = harness.formalRequirements().get(1);
        Harness.Assumption ready = limit.assumptions().get(0);
        assertEquals("Ready", ready.name());
        // Both requirements point at the same violation output, because the shared assumption got
        // only one observer.
        assertEquals(ready.violationGoal().variableIdentifier(), notSeven.assumptions().get(0).violationGoal().variableIdentifier());
        assertTrue(limit.additionalGoals().isEmpty());
        // "Not seven" accepts overflow, so it has no overflow variable. "Speed limit" does not
        // accept overflow, so it has one.
        assertNull(notSeven.overflowVariable());
        assertTrue(harness.additionalAssumptions().isEmpty());

        // Speeds 50, 150, -1 run as steps 0, 1 and 2. Speed first exceeds 100 at step 1, giving 1.
        // Speed is never 7, giving -1. Speed first drops below 0 at step 2, giving 2.
        Map<String, Long> outputs = simulate(harness, 50, 150, -1);
        assertEquals(1, outputs.get(limit.fulfillmentGoal().variableIdentifier()));
        assertEquals(-1, outputs.get(notSeven.fulfillmentGoal().variableIdentifier()));
        assertEquals(2, outputs.get(ready.violationGoal().variableIdentifier()));
        assertEquals(0, outputs.get(limit.overflowVariable().id()));
    }

    @Test
    void toleranceReachesRequirementAndItsAssumptionObservers() throws Exception {
        // The tolerance also reaches the assumption observer of "Speed limit". Because "Not seven"
        // has no tolerance, "Ready" is split into a tolerant observer and a strict one, with
        // different output variables.
        Harness harness = build(config(SCOPE).withFormalRequirementTolerance("Speed limit", 2));

        Harness.FormalRequirement limit = harness.formalRequirements().get(0);
        String tolerantReady = limit.assumptions().get(0).violationGoal().variableIdentifier();
        String strictReady = harness.formalRequirements().get(1).assumptions().get(0).violationGoal().variableIdentifier();
        assertNotEquals(tolerantReady, strictReady);

        // The first 150 comes at step 0, and 0 plus tolerance 2 gives 2. The first -1 comes at
        // step 3, which gives 3 for the strict observer and 3 + 2 = 5 for the tolerant one.
        Map<String, Long> outputs = simulate(harness, 150, 150, 150, -1, -1, -1);
        assertEquals(2, outputs.get(limit.fulfillmentGoal().variableIdentifier()));
        assertEquals(5, outputs.get(tolerantReady));
        assertEquals(3, outputs.get(strictReady));
    }

    @Test
    void requirementCoverageGoalsBecomeAdditionalGoals() throws Exception {
        // Only "Speed limit" is inspected: its single additional goal is the coverage goal for the
        // action phase of speed <= 100.
        Harness harness = build(config(SCOPE)
                .withRequirementCoverageTarget(UpObserverGenerator.RequirementCoverageTarget.ALL)
                .withRequirementCoverageMetric(UpObserverGenerator.RequirementCoverageMetric.TWICE));

        List<Harness.Goal> goals = harness.formalRequirements().get(0).additionalGoals();
        assertEquals(1, goals.size());
        Harness.UPCoverageGoal covered = assertInstanceOf(Harness.UPCoverageGoal.class, goals.get(0));
        assertEquals("Twice", covered.metric());
        assertEquals("1", covered.phaseIndex());
        assertEquals(Harness.UPBooleanExpression.ACTION, covered.expressionType());
        // The bound is rendered as a double, 100.0, even though the pattern was given the integer
        // 100.
        assertEquals("speed <= 100.0", covered.frontendExpression());

        // Speed is at most 100 at steps 1 and 3. The second time, as metric "Twice" asks, is step
        // 3.
        assertEquals(3, simulate(harness, 150, 50, 150, 60).get(covered.variableIdentifier()));
    }

    @Test
    void boundaryCoverageReachesOnlyRequirementObservers() throws Exception {
        // Boundary coverage is switched on with the settings 0.0 and 1.0. The goal is checked on
        // "Speed limit", and the assumption observer is checked for having received nothing.
        Harness harness = build(config(SCOPE).withBoundaryCoverageSettings(new BoundaryCoverageSettings(true, 0.0, 1.0)));

        Harness.FormalRequirement limit = harness.formalRequirements().get(0);
        Harness.UPCoverageGoal boundary = assertInstanceOf(Harness.UPCoverageGoal.class, limit.additionalGoals().get(0));
        // A coverage goal with no phase part has no expression type.
        assertNull(boundary.expressionType());
        // With speeds 50 then 101, the boundary goal is first reached at step 1.
        assertEquals(1, simulate(harness, 50, 101).get(boundary.variableIdentifier()));

        // The assumption observer's only output is its violation depth: it got no boundary goal.
        String readyDepth = limit.assumptions().get(0).violationGoal().variableIdentifier();
        // Cutting "_violated_depth" leaves the observer's name prefix. If that suffix changes, the
        // filter below matches nothing and the assertion fails.
        String readyObserver = readyDepth.replace("_violated_depth", "_");
        assertEquals(List.of(readyDepth), harness.scope().outputs().stream()
                .map(Harness.Variable::id).filter(id -> id.startsWith(readyObserver)).toList());
    }

    @Test
    void additionalObserversBecomeAssumptionsTrackedByDepth() throws Exception {
        // The extra observer is generated over the same scope, with pattern speed != 42.
        HarnessConfig config = config(SCOPE).withAdditionalObserver(UpObserverGenerator.getInstance().generate(
                UpObserverGenerationSettings.createUPObserverGenerationSettings()
                        .setScope(SCOPE)
                        .setObserverName("NotFortyTwo")
                        .setPattern(new UniversalPattern("speed", "!=", 42)),
                true));

        Harness harness = build(config);

        assertEquals(1, harness.additionalAssumptions().size());
        Harness.Assumption extra = harness.additionalAssumptions().get(0);
        // Every additional observer gets this fixed name and no overflow variable.
        assertEquals("additional assumption observer", extra.name());
        assertNull(extra.overflowVariable());
        // Speed is 42 at step 1, so the violation depth is 1.
        assertEquals(1, simulate(harness, 1, 42).get(extra.violationGoal().variableIdentifier()));
    }

    /**
     * Records what the factory does with a monitor. The sub-monitor does not forward to its
     * parent, so any amount seen on the parent was added by the factory itself.
     */
    static class RecordingMonitor implements DetailedMonitor {
        int subTotal;
        int parentUnits;
        RecordingMonitor sub;
        double completed;
        boolean finished;

        @Override
        public DetailedMonitor createSubMonitor(int subTotal, int parentUnits, boolean showSubTaskNames) {
            // Each call overwrites the recorded values, so the test sees only the last sub-monitor
            // that was created.
            this.subTotal = subTotal;
            this.parentUnits = parentUnits;
            sub = new RecordingMonitor();
            return sub;
        }

        @Override
        public void addCompletedAmount(double amount) {
            completed += amount;
        }

        @Override
        public void setTaskDescriptionPrefix(String prefix) {
        }

        @Override
        public void setFinished() {
            finished = true;
        }
    }

    @Test
    void progressGoesThroughTheCallersMonitor() throws Exception {
        RecordingMonitor monitor = new RecordingMonitor();

        new ObserverHarnessFactory().createHarness(config(SCOPE), monitor, true);

        // The factory opens one sub-monitor of 30 units that fills 150 of the caller's units. It
        // completes all 30 and marks the sub-monitor finished, and it also adds the 150 to the
        // caller's monitor directly.
        assertEquals(30, monitor.subTotal);
        assertEquals(150, monitor.parentUnits);
        assertEquals(30, monitor.sub.completed);
        assertTrue(monitor.sub.finished);
        assertEquals(150, monitor.completed);
    }

    @Test
    void subclassReplacesTheCompileStep() throws Exception {
        Harness.HarnessScope fixed = new Harness.HarnessScope(new File("prebuilt.so"), List.of(), List.of(), "step", "7");
        // Overriding the protected compile step replaces only the library. The requirements, goals
        // and assumptions are still built from the spec around the returned scope.
        ObserverHarnessFactory factory = new ObserverHarnessFactory() {
            @Override
            protected Harness.HarnessScope generateObserverHarnessDLL(HarnessConfig config, FormalSpecification formalSpec, File workingDir) {
                return fixed;
            }
        };

        // No compiler: the overridden step must not need one.
        Harness harness = factory.createHarness(new HarnessConfig(spec(), SCOPE, null), null, true);

        assertSame(fixed, harness.scope());
        Harness.FormalRequirement limit = harness.formalRequirements().get(0);
        assertEquals("Speed limit", limit.name());
        // A requirement's fulfillment goal expects the value "1".
        assertEquals("1", limit.fulfillmentGoal().expectedValue());
        assertEquals("Ready", limit.assumptions().get(0).name());
        assertNotNull(limit.overflowVariable());
    }

    @Test
    void goalsUseTheDepthVariableOnlyWhereOneIsTracked() {
        // Only "tracked" is registered in the depth observer below. "untracked" is a coverage goal
        // that has no metric and an origin phase of "2".
        Goal tracked = new Goal(new Variable("tracked", CCodeBuiltinDataType.UINT8), 1);
        Goal untracked = new UpCoverageGoal(new Variable("untracked", CCodeBuiltinDataType.UINT8), 1, null, "a", "f",
                new UpCoverageGoal.Origin("2", null));
        GoalReachedDepthObserver depth = ObserverService.getInstance().deriveGoalReachedDepthObserver(Set.of(), Set.of(tracked), Set.of(), Set.of());
        ObserverHarnessFactory factory = new ObserverHarnessFactory();

        // A tracked goal is mapped to its depth output's identifier. The type comes from the C
        // name of the variable's builtin type.
        Harness.Goal trackedGoal = factory.adapt(tracked, depth);
        assertEquals(depth.getGoalReachedDepthIo(tracked).identifier(), trackedGoal.variableIdentifier());
        assertEquals("uint8_t", trackedGoal.variableType());

        // A goal with no depth output keeps its own variable name, and its cast shows that an
        // UpCoverageGoal adapts to a Harness.UPCoverageGoal.
        Harness.UPCoverageGoal untrackedGoal = (Harness.UPCoverageGoal) factory.adapt(untracked, depth);
        assertEquals("untracked", untrackedGoal.variableIdentifier());
        // No metric counts as "Once".
        assertEquals("Once", untrackedGoal.metric());
    }

    @Test
    void assumptionsAreMergedByNameAndTheFirstWins() {
        UniversalPattern first = new UniversalPattern("speed", ">=", 0);
        // Two assumptions share the name "Ready" but differ in uid, pattern and acceptOverflow, so
        // the test can tell which one survived the merge.
        Spec spec = () -> List.of(
                new Requirement("R1", "One", first, false, List.of(new Assumption("A1", "Ready", first, false))),
                new Requirement("R2", "Two", first, false, List.of(new Assumption("A2", "Ready", new UniversalPattern("speed", "<", 9), true))));

        List<FormalSpecification.FormalRequirement> requirements = List.copyOf(new FormalSpecAdapter().adapt(spec, SCOPE).formalRequirements());

        FormalSpecification.Assumption merged = requirements.get(0).assumptions().iterator().next();
        // The merge is by name: both requirements get the same instance, built from the first
        // occurrence, A1.
        assertSame(merged, requirements.get(1).assumptions().iterator().next());
        assertEquals("A1", merged.uid());
        assertSame(first, merged.pattern());
        assertFalse(merged.acceptOverflow());
    }

    /**
     * The observer name is "Obs_" followed by the name's String.hashCode without its sign.
     */
    @Test
    void observerNamesNeverKeepAMinus() {
        // "Speed limit".hashCode() is -2016708990.
        assertEquals("Obs_2016708990", SpecObserverService.normalizePatternName("Speed limit"));
    }

    @Test
    void floatSignalWithScalingIsRejected() {
        // Temp is a float with scaling 0.1, which the factory must refuse with the exact message
        // below.
        Scope scope = new Scope(List.of(SPEED, new Scope.Signal("temp", new Scope.Datatype("float", 32, true, true), 0.1, 0.0)));

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> build(config(scope)));
        assertEquals("Cannot create fixed point type on non int base type!", e.getMessage());
    }

    @Test
    void codeThatDoesNotCompileEndsWithTheCompilersMessage() {
        // "int16" is not a C type name, so compiling the generated code fails, and the exception
        // carries the compiler's output.
        Scope scope = new Scope(List.of(new Scope.Signal("speed", new Scope.Datatype("int16", 16, true, false), null, null)));

        CompilationFailedException e = assertThrows(CompilationFailedException.class, () -> build(config(scope)));
        assertTrue(e.getMessage().contains("error: unknown type name"), e.getMessage());
    }

    /**
     * Loads the harness library, sets speed to each value and calls the step function, then returns
     * every output by its id.
     */
    private static Map<String, Long> simulate(Harness harness, double... speeds) throws Exception {
        // Every call builds a new driver in a new temporary folder. The driver exits with 1 and
        // prints dlerror() when the library cannot be loaded.
        Harness.HarnessScope scope = harness.scope();
        StringBuilder code = new StringBuilder("#include <dlfcn.h>\n#include <stdio.h>\n#include <stdint.h>\nint main(void) {\n")
                .append("    void *lib = dlopen(\"" + scope.simulationDll().getAbsolutePath() + "\", RTLD_NOW);\n")
                .append("    if (!lib) { puts(dlerror()); return 1; }\n")
                .append("    void (*step)(void) = (void (*)(void)) dlsym(lib, \"" + scope.stepFunctionName() + "\");\n")
                .append("    int16_t *speed = dlsym(lib, \"speed\");\n");
        for (double speed : speeds) {
            // The Java double prints as, for example, "-1.0", and C converts it to int16_t on
            // assignment, so the values must fit that type.
            code.append("    *speed = " + speed + ";\n    step();\n");
        }
        for (Harness.Variable output : scope.outputs()) {
            // Each output is looked up by its id and read through its type name, so that name must
            // be a valid C type. The value is widened to long long for a single printf format.
            code.append("    printf(\"" + output.id() + " %lld\\n\", (long long) *(" + output.type() + " *) dlsym(lib, \"" + output.id() + "\"));\n");
        }
        code.append("    return 0;\n}\n");
        Path dir = Files.createTempDirectory("simulate");
        Files.writeString(dir.resolve("driver.c"), code);
        // inheritIO shows gcc's errors in the test log, and a nonzero exit fails the test.
        Process gcc = new ProcessBuilder("gcc", "-o", "driver", "driver.c", "-ldl").directory(dir.toFile()).inheritIO().start();
        assertEquals(0, gcc.waitFor());
        // stderr is merged into the output, so any failure text appears in the assertion message.
        Process driver = new ProcessBuilder(dir.resolve("driver").toString()).redirectErrorStream(true).start();
        String printed = new String(driver.getInputStream().readAllBytes());
        assertEquals(0, driver.waitFor(), printed);
        Map<String, Long> outputs = new HashMap<>();
        // Each line is split at spaces into an id and a value, so ids must not contain spaces. A
        // later duplicate id would replace the earlier one.
        printed.lines().map(line -> line.split(" ")).forEach(parts -> outputs.put(parts[0], Long.parseLong(parts[1])));
        return outputs;
    }
}
