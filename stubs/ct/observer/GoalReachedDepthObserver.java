// Stand-in for the toolchain's goal-reached-depth observer (ct.observer): one depth variable per tracked goal.
package ct.observer;

import ct.codebase.CodeBase;

import java.util.Collection;
import java.util.Map;

public class GoalReachedDepthObserver extends Observer {

    private final Map<Goal, Variable> goalIos;

    public GoalReachedDepthObserver(Map<Goal, Variable> goalIos, String resetFunction, String evalFunction, CodeBase codeBase) {
        super(null, null, resetFunction, evalFunction, codeBase);
        this.goalIos = goalIos;
    }

    /**
     * Null for a goal this observer does not track.
     */
    public Variable getGoalReachedDepthIo(Goal goal) {
        return goalIos.get(goal);
    }

    public Collection<Variable> getGoalIos() {
        return goalIos.values();
    }
}
