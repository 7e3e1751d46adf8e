// Stand-in for the toolchain's pattern observer (ct.universal.pattern.observergeneration).
package ct.universal.pattern.observergeneration;

import ct.codebase.CodeBase;
import ct.observer.Goal;
import ct.observer.Observer;
import ct.observer.Variable;

import java.util.List;

public class UpObserver extends Observer {

    private final List<Goal> allGoals;
    private final Variable overflowVariable;

    public UpObserver(Goal violationGoal, Goal notViolatedInvariant, String resetFunction, String evalFunction, CodeBase codeBase,
            List<Goal> allGoals, Variable overflowVariable) {
        super(violationGoal, notViolatedInvariant, resetFunction, evalFunction, codeBase);
        this.allGoals = allGoals;
        this.overflowVariable = overflowVariable;
    }

    /**
     * The coverage goals; the violation and invariant goals are not among them.
     */
    public List<Goal> getAllGoals() {
        return allGoals;
    }

    /**
     * Null unless overflow is checked.
     */
    public Variable getOverflowVariable() {
        return overflowVariable;
    }
}
