// Stand-in for the toolchain's observer service (ct.observer): plain C for the goal-reached-depth observer.
package ct.observer;

import ct.codebase.CodeBaseFactory;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ObserverService {

    private static final ObserverService INSTANCE = new ObserverService();
    private static final String NAME = "goal_reached_depth";

    public static ObserverService getInstance() {
        return INSTANCE;
    }

    /**
     * Each goal gets an int32_t that stays -1 until the first step (counted from 0) on which the
     * goal's variable has its expected value, then holds that step. The first and third sets and the
     * observers are not modelled by the stand-in.
     */
    public GoalReachedDepthObserver deriveGoalReachedDepthObserver(Set<Goal> unusedGoals, Set<Goal> goals,
            Set<Goal> moreUnusedGoals, Set<Observer> observers) {
        Map<Goal, Variable> goalIos = new LinkedHashMap<>();
        goals.stream().sorted(Comparator.comparing(goal -> goal.getVariable().identifier()))
                .forEach(goal -> goalIos.put(goal, new Variable(goal.getVariable().identifier() + "_depth", CCodeBuiltinDataType.INT32)));

        StringBuilder declarations = new StringBuilder("#include <stdint.h>\n\nstatic int32_t " + NAME + "_step;\n");
        StringBuilder reset = new StringBuilder("void " + NAME + "_reset(void) {\n    " + NAME + "_step = 0;\n");
        StringBuilder eval = new StringBuilder("void " + NAME + "_eval(void) {\n");
        goalIos.forEach((goal, io) -> {
            Variable goalVariable = goal.getVariable();
            declarations.append("extern " + goalVariable.type() + " " + goalVariable.identifier() + ";\n");
            declarations.append("int32_t " + io.identifier() + " = -1;\n");
            reset.append("    " + io.identifier() + " = -1;\n");
            eval.append("    if (" + io.identifier() + " < 0 && " + goalVariable.identifier() + " == " + goal.getExpectedValue() + ") {\n"
                    + "        " + io.identifier() + " = " + NAME + "_step;\n    }\n");
        });
        eval.append("    " + NAME + "_step++;\n}\n");
        String code = declarations + "\n" + reset + "}\n\n" + eval;
        return new GoalReachedDepthObserver(goalIos, NAME + "_reset", NAME + "_eval",
                CodeBaseFactory.getInstance().createCodeBase(NAME + ".c", code));
    }
}
