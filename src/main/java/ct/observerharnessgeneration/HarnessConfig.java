/*
 * Holds the settings that one harness build reads: the requirement spec, the signal scope, the
 * compiler, and the coverage options. The constructor fills the required parts and sets defaults:
 * coverage target NONE, metric ONCE, no tolerances and no extra observers. The with-methods change
 * the same instance and return it, so calls can be chained in any order before the config is
 * handed to the harness factory. The getters return the stored objects themselves, not copies.
 */
package ct.observerharnessgeneration;

import ct.observer.Observer;
import ct.simulation.sil.compiler.CtCompiler;
import ct.universal.pattern.BoundaryCoverageSettings;
import ct.universal.pattern.Scope;
import ct.universal.pattern.observergeneration.UpObserverGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class HarnessConfig {

    private UpObserverGenerator.RequirementCoverageTarget target;
    private UpObserverGenerator.RequirementCoverageMetric metric;
    /**
     * Tolerance in steps, keyed by formal requirement name; requirements with no entry get no
     * tolerance from this config.
     */
    private Map<String, Integer> tolerances;
    /**
     * A HashSet, so adding an observer that equals one already present leaves the collection
     * unchanged.
     */
    private Collection<Observer> additionalObservers;
    private CtCompiler ctCompiler;
    private Scope scope;
    private Spec spec;
    /**
     * Stays null unless withBoundaryCoverageSettings is called; the constructor sets no default
     * for it.
     */
    private BoundaryCoverageSettings boundaryCoverageSettings;

    public HarnessConfig(Spec spec, Scope scope, CtCompiler ctCompiler) {
        this.spec = spec;
        this.scope = scope;
        this.ctCompiler = ctCompiler;
        this.target = UpObserverGenerator.RequirementCoverageTarget.NONE;
        this.metric = UpObserverGenerator.RequirementCoverageMetric.ONCE;
        this.tolerances = new HashMap<>();
        this.additionalObservers = new HashSet<>();
    }

    public HarnessConfig withAdditionalObserver(Observer observer) {
        this.additionalObservers.add(observer);
        return this;
    }

    public HarnessConfig withRequirementCoverageTarget(UpObserverGenerator.RequirementCoverageTarget target) {
        this.target = target;
        return this;
    }

    public HarnessConfig withRequirementCoverageMetric(UpObserverGenerator.RequirementCoverageMetric metric) {
        this.metric = metric;
        return this;
    }

    /**
     * Calling this again with the same name replaces the earlier tolerance, so the last call wins.
     */
    public HarnessConfig withFormalRequirementTolerance(String formalRequirementName, int toleranceInSteps) {
        this.tolerances.put(formalRequirementName, toleranceInSteps);
        return this;
    }

    public HarnessConfig withBoundaryCoverageSettings(BoundaryCoverageSettings boundaryCoverageSettings) {
        this.boundaryCoverageSettings = boundaryCoverageSettings;
        return this;
    }

    public BoundaryCoverageSettings getBoundaryCoverageSettings() {
        return boundaryCoverageSettings;
    }

    public Spec getSpec() {
        return spec;
    }

    public Scope getScope() {
        return scope;
    }

    public UpObserverGenerator.RequirementCoverageTarget getRequirementCoverageTarget() {
        return target;
    }

    public UpObserverGenerator.RequirementCoverageMetric getRequirementCoverageMetric() {
        return metric;
    }

    /**
     * Returns the live map, so changes made through it are seen by later readers of this config.
     */
    public Map<String, Integer> getToleranceInStepsPerFormalRequirement() {
        return tolerances;
    }

    public Collection<Observer> getAdditionalAssumptionObservers() {
        return additionalObservers;
    }

    public CtCompiler getCtCompiler() {
        return ctCompiler;
    }
}
