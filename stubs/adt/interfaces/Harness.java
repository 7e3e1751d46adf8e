// Stand-in for the test tool's harness model (adt.interfaces): plain data.
package adt.interfaces;

import java.io.File;
import java.util.List;

public record Harness(HarnessScope scope, List<FormalRequirement> formalRequirements, List<Assumption> additionalAssumptions) {

    public record HarnessScope(File simulationDll, List<Variable> inputs, List<Variable> outputs, String stepFunctionName, String scopeId) {
    }

    public record FormalRequirement(String name, List<Assumption> assumptions, Goal fulfillmentGoal, List<Goal> additionalGoals, Variable overflowVariable) {
    }

    public record Assumption(String name, Goal violationGoal, Goal notViolatedInvariantGoal, Variable overflowVariable) {
    }

    public record Variable(String name, String type, String id, String lsb, String offset) {
        public Variable(String name, String type, String globalName) {
            this(name, type, globalName, null, null);
        }
    }

    public enum UPBooleanExpression { ACTION }

    public static class Goal {
        private final String variableIdentifier;
        private final String variableType;
        private final String expectedValue;

        public Goal(String variableIdentifier, String variableType, String expectedValue) {
            this.variableIdentifier = variableIdentifier;
            this.variableType = variableType;
            this.expectedValue = expectedValue;
        }

        public String variableIdentifier() {
            return variableIdentifier;
        }

        public String variableType() {
            return variableType;
        }

        public String expectedValue() {
            return expectedValue;
        }
    }

    public static class UPCoverageGoal extends Goal {
        private final String metric;
        private final String abstractExpression;
        private final String frontendExpression;
        private final String phaseIndex;
        private final UPBooleanExpression expressionType;

        public UPCoverageGoal(String metric, String variableIdentifier, String variableType, String expectedValue,
                String abstractExpression, String frontendExpression, String phaseIndex, UPBooleanExpression expressionType) {
            super(variableIdentifier, variableType, expectedValue);
            this.metric = metric;
            this.abstractExpression = abstractExpression;
            this.frontendExpression = frontendExpression;
            this.phaseIndex = phaseIndex;
            this.expressionType = expressionType;
        }

        public String metric() {
            return metric;
        }

        public String abstractExpression() {
            return abstractExpression;
        }

        public String frontendExpression() {
            return frontendExpression;
        }

        public String phaseIndex() {
            return phaseIndex;
        }

        public UPBooleanExpression expressionType() {
            return expressionType;
        }
    }
}
