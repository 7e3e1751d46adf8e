// Stand-in for the toolchain's observer generation settings (ct.universal.pattern.observergeneration).
package ct.universal.pattern.observergeneration;

import ct.universal.pattern.Scope;
import ct.universal.pattern.model.UniversalPattern;

public class UpObserverGenerationSettings {

    Scope scope;
    UniversalPattern pattern;
    String observerName;
    UpObserverGenerator.RequirementCoverageTarget requirementCoverageTarget = UpObserverGenerator.RequirementCoverageTarget.NONE;
    UpObserverGenerator.RequirementCoverageMetric requirementCoverageMetric = UpObserverGenerator.RequirementCoverageMetric.ONCE;
    boolean restartOnFailure;
    boolean checkOverflow;
    String toleranceInSteps;
    boolean checkBoundaryCoverage;
    double relativeEpsilon;
    double minimumEpsilon;

    public static UpObserverGenerationSettings createUPObserverGenerationSettings() {
        return new UpObserverGenerationSettings();
    }

    public UpObserverGenerationSettings setScope(Scope scope) {
        this.scope = scope;
        return this;
    }

    public UpObserverGenerationSettings setPattern(UniversalPattern pattern) {
        this.pattern = pattern;
        return this;
    }

    public UpObserverGenerationSettings setObserverName(String observerName) {
        this.observerName = observerName;
        return this;
    }

    /**
     * Not modelled by the stand-in.
     */
    public UpObserverGenerationSettings createExpressionRawValueVariables(boolean create) {
        return this;
    }

    /**
     * Not modelled by the stand-in.
     */
    public UpObserverGenerationSettings createExpressionValueVariables(boolean create) {
        return this;
    }

    public UpObserverGenerationSettings requirementCoverageMetric(UpObserverGenerator.RequirementCoverageMetric metric) {
        this.requirementCoverageMetric = metric;
        return this;
    }

    public UpObserverGenerationSettings requirementCoverageTarget(UpObserverGenerator.RequirementCoverageTarget target) {
        this.requirementCoverageTarget = target;
        return this;
    }

    /**
     * Not modelled by the stand-in: its only type is FULFILLING.
     */
    public UpObserverGenerationSettings requirementCoverageType(UpObserverGenerator.RequirementCoverageType type) {
        return this;
    }

    public UpObserverGenerationSettings restartOnFailure(boolean restartOnFailure) {
        this.restartOnFailure = restartOnFailure;
        return this;
    }

    public UpObserverGenerationSettings checkOverflow(boolean checkOverflow) {
        this.checkOverflow = checkOverflow;
        return this;
    }

    /**
     * Null means no tolerance.
     */
    public UpObserverGenerationSettings toleranceInSteps(String toleranceInSteps) {
        this.toleranceInSteps = toleranceInSteps;
        return this;
    }

    public UpObserverGenerationSettings setCheckBoundaryCoverage(boolean checkBoundaryCoverage) {
        this.checkBoundaryCoverage = checkBoundaryCoverage;
        return this;
    }

    public UpObserverGenerationSettings setRelativeEpsilon(double relativeEpsilon) {
        this.relativeEpsilon = relativeEpsilon;
        return this;
    }

    public UpObserverGenerationSettings setMinimumEpsilon(double minimumEpsilon) {
        this.minimumEpsilon = minimumEpsilon;
        return this;
    }
}
