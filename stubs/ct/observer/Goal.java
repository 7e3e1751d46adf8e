// Stand-in for the toolchain's observer goal (ct.observer): reached when the variable has the expected value.
package ct.observer;

public class Goal {

    private final Variable variable;
    private final Object expectedValue;

    public Goal(Variable variable, Object expectedValue) {
        this.variable = variable;
        this.expectedValue = expectedValue;
    }

    public Variable getVariable() {
        return variable;
    }

    public Object getExpectedValue() {
        return expectedValue;
    }
}
