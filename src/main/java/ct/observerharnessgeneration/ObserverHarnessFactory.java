/*
 * Builds a Harness from a HarnessConfig in three steps. First the spec service turns the config
 * into a formal specification of observers, reporting progress on a sub-monitor. Then the observer
 * harness library is generated into a fresh managed temp directory. Last, every generated
 * requirement, assumption, goal and overflow variable is mapped onto the matching plain Harness
 * type. Progress is charged in two blocks of 150 units: one for observer generation through the
 * sub-monitor, and one added directly once the library exists.
 */
package ct.observerharnessgeneration;

import adt.interfaces.Harness;

import ct.core.DetailedMonitor;
import ct.core.NullDetailedMonitorImpl;
import ct.nativeaccess.ResourceServiceFactory;
import ct.observer.Goal;
import ct.observer.GoalReachedDepthObserver;
import ct.observer.Observer;
import ct.observer.Variable;
import ct.observerharnessgeneration.internal.ObserverHarnessApp;
import ct.observerharnessgeneration.internal.SpecObserverService;
import ct.observerharnessgeneration.internal.model.FormalSpecification;
import ct.universal.pattern.obs.UpRcGoalMetric;
import ct.universal.pattern.observergeneration.UpBooleanExpressions;
import ct.universal.pattern.observergeneration.UpCoverageGoal;
import ct.universal.pattern.observergeneration.UpObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ObserverHarnessFactory {

    /**
     * Share of the caller's progress given to observer generation through the sub-monitor.
     */
    private static final int PROGRESS_OBSERVER = 150;
    /**
     * Amount added to the caller's monitor once the harness library has been generated.
     */
    private static final int PROGRESS_HARNESS = 150;

    private SpecObserverService specObserverService;

    public ObserverHarnessFactory() {
        this(new SpecObserverService());
    }

    public ObserverHarnessFactory(SpecObserverService specObserverService) {
        this.specObserverService = specObserverService;
    }

    public Harness createHarness(HarnessConfig config, DetailedMonitor monitor, boolean useC99Mode) throws IOException {
        // A null monitor is replaced by a no-op one, so the progress calls below need no null
        // checks.
        DetailedMonitor activeMonitor = monitor == null ? new NullDetailedMonitorImpl() : monitor;

        // Ten units per formal requirement, plus ten more in the sub-monitor size; for 3
        // requirements that gives 30 + 10 = 40 units.
        int progressObserversTotal = config.getSpec().formalRequirements().size() * 10;
        DetailedMonitor observerMonitor = activeMonitor.createSubMonitor(progressObserversTotal + 10, PROGRESS_OBSERVER, false);
        FormalSpecification formalSpec = specObserverService.generateFormalSpecification(
                config.getSpec(),
                config.getScope(),
                config.getRequirementCoverageTarget(),
                config.getRequirementCoverageMetric(),
                config.getToleranceInStepsPerFormalRequirement(),
                config.getAdditionalAssumptionObservers(),
                config.getBoundaryCoverageSettings(),
                observerMonitor,
                useC99Mode);
        // Closes the sub-monitor once generation returns, so its full share counts even if fewer
        // units were reported.
        observerMonitor.setFinished();

        // Each call builds in its own fresh temp directory, so builds do not share output files.
        File workingDir = ResourceServiceFactory.getInstance().createManagedTempDirectory().getPath();
        Harness.HarnessScope harnessScope = generateObserverHarnessDLL(config, formalSpec, workingDir);

        activeMonitor.addCompletedAmount(PROGRESS_HARNESS);

        return createHarnessData(harnessScope, formalSpec);
    }

    /**
     * Protected so a subclass can replace the native build step, for example to return a prepared
     * scope.
     */
    protected Harness.HarnessScope generateObserverHarnessDLL(HarnessConfig config, FormalSpecification formalSpec, File workingDir) throws IOException {
        return new ObserverHarnessApp(config.getCtCompiler()).generateObserverHarnessDLL(workingDir, formalSpec);
    }

    /**
     * Maps every generated requirement, then every additional assumption observer, in the order
     * the formal specification lists them; all goals are resolved through the same reached-depth
     * observer.
     */
    private Harness createHarnessData(Harness.HarnessScope harnessScope, FormalSpecification formalSpec) {
        List<Harness.FormalRequirement> formalRequirements = new ArrayList<>();
        GoalReachedDepthObserver reachedDepthObserver = formalSpec.goalReachedDepthObserver();
        for (FormalSpecification.FormalRequirement freq : formalSpec.formalRequirements()) {
            formalRequirements.add(adaptFormalRequirement(freq, reachedDepthObserver));
        }

        List<Harness.Assumption> additionalAssumptions = new ArrayList<>();
        for (Observer additionalObserver : formalSpec.additionalAssumptionObservers()) {
            additionalAssumptions.add(adapt(additionalObserver, reachedDepthObserver));
        }

        return new Harness(harnessScope, formalRequirements, additionalAssumptions);
    }

    /**
     * The requirement's fulfillment goal is the violation goal of its observer. Its assumptions
     * are mapped through the observer that the requirement holds for each one.
     */
    protected Harness.FormalRequirement adaptFormalRequirement(FormalSpecification.FormalRequirement freq, GoalReachedDepthObserver reachedDepthObserver) {
        String name = freq.name();

        List<Harness.Assumption> assumptions = new ArrayList<>();
        for (FormalSpecification.Assumption ass : freq.assumptions()) {
            assumptions.add(adapt(ass, freq.assumptionObserver(ass), reachedDepthObserver));
        }

        Harness.Goal fulfillmentGoal = adapt(freq.upObserver().getObserverViolationGoal(), reachedDepthObserver);

        List<Harness.Goal> additionalGoals = new ArrayList<>();
        for (Goal additionalGoal : freq.upObserver().getAllGoals()) {
            additionalGoals.add(adapt(additionalGoal, reachedDepthObserver));
        }

        Harness.Variable overflowVariable = adapt(freq.upObserver().getOverflowVariable());

        return new Harness.FormalRequirement(name, assumptions, fulfillmentGoal, additionalGoals, overflowVariable);
    }

    /**
     * Passes null through for observers that have no overflow variable. The identifier serves as
     * both the name and the global name.
     */
    protected Harness.Variable adapt(Variable overflowVariable) {
        if (overflowVariable == null) return null;
        return new Harness.Variable(overflowVariable.identifier(), overflowVariable.type().toString(), overflowVariable.identifier());
    }

    protected Harness.Assumption adapt(FormalSpecification.Assumption ass, UpObserver assObserver, GoalReachedDepthObserver reachedDepthObserver) {
        String name = ass.name();
        Harness.Goal assumptionViolationGoal = adapt(assObserver.getObserverViolationGoal(), reachedDepthObserver);
        Harness.Goal assumptionNotViolatedInvariantGoal = adapt(assObserver.getObserverNotViolatedInvariant(), reachedDepthObserver);
        Harness.Variable overflowVariable = adapt(assObserver.getOverflowVariable());

        return new Harness.Assumption(name, assumptionViolationGoal, assumptionNotViolatedInvariantGoal, overflowVariable);
    }

    /**
     * Extra observers from the config have no name of their own, so all of them share one fixed
     * label and carry no overflow variable.
     */
    private Harness.Assumption adapt(Observer assObserver, GoalReachedDepthObserver reachedDepthObserver) {
        String name = "additional assumption observer";
        Harness.Goal assumptionViolationGoal = adapt(assObserver.getObserverViolationGoal(), reachedDepthObserver);
        Harness.Goal assumptionNotViolatedInvariantGoal = adapt(assObserver.getObserverNotViolatedInvariant(), reachedDepthObserver);

        return new Harness.Assumption(name, assumptionViolationGoal, assumptionNotViolatedInvariantGoal, null);
    }

    /**
     * Goal mapping. When the reached-depth observer has a variable for this goal, that variable's
     * identifier is used; otherwise the goal's own variable is used.
     */
    protected Harness.Goal adapt(Goal observerGoal, GoalReachedDepthObserver reachedDepthObserver) {
        Variable reachedDepthIo = reachedDepthObserver.getGoalReachedDepthIo(observerGoal);
        if (reachedDepthIo == null) reachedDepthIo = observerGoal.getVariable();
        String variableIdentifier = reachedDepthIo.identifier();
        String expectedValue = observerGoal.getExpectedValue().toString();
        // The type always comes from the goal's own variable, even when the identifier came from
        // the reached-depth variable.
        String variableType = observerGoal.getVariable().type().toString();

        Harness.Goal result;
        if (observerGoal instanceof UpCoverageGoal) {
            UpCoverageGoal upCovGoal = (UpCoverageGoal)observerGoal;
            UpRcGoalMetric goalMetric = upCovGoal.getGoalMetric();
            String abstractExpression = upCovGoal.getAbstractExpression();
            String frontendExpression = upCovGoal.getFrontendExpression();
            String phaseIndex = upCovGoal.getOrigin().getPhaseIndex();
            UpBooleanExpressions expressionPhase = upCovGoal.getOrigin().getPhasePart();
            Harness.UPBooleanExpression expressionType = null;
            if (expressionPhase != null) {
                // Maps the phase part by constant name; Enum.valueOf throws
                // IllegalArgumentException if Harness.UPBooleanExpression has no constant with
                // that name.
                expressionType = Harness.UPBooleanExpression.valueOf(expressionPhase.name());
            }
            result = new Harness.UPCoverageGoal(
                    goalMetric == null ? "Once" : goalMetric.name(),
                    variableIdentifier,
                    variableType,
                    expectedValue,
                    abstractExpression,
                    frontendExpression,
                    phaseIndex,
                    expressionType);
        } else {
            result = new Harness.Goal(variableIdentifier, variableType, expectedValue);
        }

        return result;
    }
}
