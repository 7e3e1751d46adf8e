/*
 * Builds a formal specification step by step: the scope is fixed at construction, while
 * requirements, the goal-reached-depth observer and extra assumption observers are added or set
 * afterwards. Assumptions are not stored here; they are gathered from the requirements on each
 * request.
 */
package ct.observerharnessgeneration.internal.model;

import ct.observer.GoalReachedDepthObserver;
import ct.observer.Observer;
import ct.universal.pattern.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FormalSpecificationImpl implements FormalSpecification {
    private Scope scope;
    private List<FormalRequirement> formalRequirements;
    private GoalReachedDepthObserver goalReachedDepthObserver;

    private Collection<? extends Observer> additionalAssumptionObservers;

    public FormalSpecificationImpl(Scope s) {
        this.scope = s;
        this.formalRequirements = new ArrayList<>();
        // Starts as an empty immutable list rather than null, so it can be iterated before
        // setAdditionalObservers runs.
        this.additionalAssumptionObservers = Collections.emptyList();
    }

    @Override
    public GoalReachedDepthObserver goalReachedDepthObserver() {
        // Null until setGoalReachedDepthObserver is called.
        return goalReachedDepthObserver;
    }

    public void setGoalReachedDepthObserver(GoalReachedDepthObserver observer) {
        this.goalReachedDepthObserver = observer;
    }

    @Override
    public Collection<FormalRequirement> formalRequirements() {
        return formalRequirements;
    }

    @Override
    public Collection<Assumption> assumptions() {
        // Builds a new set on every call, so an assumption shared by two requirements appears once
        // (for AssumptionImpl only the same object counts), and edits to the result do not reach
        // the requirements.
        return formalRequirements.stream().map(FormalRequirement::assumptions).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    @Override
    public Scope scope() {
        return scope;
    }

    public void addFormalRequirement(FormalRequirementImpl freq) {
        formalRequirements.add(freq);
    }

    @Override
    public Collection<? extends Observer> additionalAssumptionObservers() {
        return additionalAssumptionObservers;
    }

    public void setAdditionalObservers(Collection<Observer> additionalAssumptionObservers) {
        // Keeps the given collection itself, so later changes to it show through the getter.
        this.additionalAssumptionObservers = additionalAssumptionObservers;
    }
}
