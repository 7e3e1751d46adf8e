// Stand-in for the toolchain's requirement coverage goal (ct.universal.pattern.observergeneration).
package ct.universal.pattern.observergeneration;

import ct.observer.Goal;
import ct.observer.Variable;
import ct.universal.pattern.obs.UpRcGoalMetric;

public class UpCoverageGoal extends Goal {

    private final UpRcGoalMetric goalMetric;
    private final String abstractExpression;
    private final String frontendExpression;
    private final Origin origin;

    public UpCoverageGoal(Variable variable, Object expectedValue, UpRcGoalMetric goalMetric, String abstractExpression,
            String frontendExpression, Origin origin) {
        super(variable, expectedValue);
        this.goalMetric = goalMetric;
        this.abstractExpression = abstractExpression;
        this.frontendExpression = frontendExpression;
        this.origin = origin;
    }

    public UpRcGoalMetric getGoalMetric() {
        return goalMetric;
    }

    public String getAbstractExpression() {
        return abstractExpression;
    }

    public String getFrontendExpression() {
        return frontendExpression;
    }

    public Origin getOrigin() {
        return origin;
    }

    /**
     * Where in the pattern the goal comes from; the phase part may be null.
     */
    public static class Origin {
        private final String phaseIndex;
        private final UpBooleanExpressions phasePart;

        public Origin(String phaseIndex, UpBooleanExpressions phasePart) {
            this.phaseIndex = phaseIndex;
            this.phasePart = phasePart;
        }

        public String getPhaseIndex() {
            return phaseIndex;
        }

        public UpBooleanExpressions getPhasePart() {
            return phasePart;
        }
    }
}
