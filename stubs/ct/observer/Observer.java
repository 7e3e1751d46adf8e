// Stand-in for the toolchain's observer (ct.observer): goals, C functions and the code base that holds them.
package ct.observer;

import ct.codebase.CodeBase;

public class Observer {

    private final Goal violationGoal;
    private final Goal notViolatedInvariant;
    private final String resetFunction;
    private final String evalFunction;
    private final CodeBase codeBase;

    public Observer(Goal violationGoal, Goal notViolatedInvariant, String resetFunction, String evalFunction, CodeBase codeBase) {
        this.violationGoal = violationGoal;
        this.notViolatedInvariant = notViolatedInvariant;
        this.resetFunction = resetFunction;
        this.evalFunction = evalFunction;
        this.codeBase = codeBase;
    }

    public Goal getObserverViolationGoal() {
        return violationGoal;
    }

    public Goal getObserverNotViolatedInvariant() {
        return notViolatedInvariant;
    }

    public String getObserverResetFunction() {
        return resetFunction;
    }

    public String getObserverEvalFunction() {
        return evalFunction;
    }

    public CodeBase getCodeBase() {
        return codeBase;
    }
}
