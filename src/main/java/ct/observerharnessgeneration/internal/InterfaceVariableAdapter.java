/*
 * Wraps two kinds of variables behind the InterfaceVariable interface: scope signals, and
 * variables generated for observers. Each wrapper reports the type name, the global identifier,
 * and no default value. Equality and hashing come from the wrapped object, so wrappers of equal
 * objects count as duplicates in hash-based collections.
 */
package ct.observerharnessgeneration.internal;

import ct.observer.Variable;
import ct.observerharness.InterfaceVariable;
import ct.universal.pattern.Scope;

public class InterfaceVariableAdapter {

    /**
     * Wraps a scope signal; its type comes from the signal type's typeName.
     */
    private class InterfaceVariableImpl implements InterfaceVariable {

        private Scope.Signal signal;

        public InterfaceVariableImpl(Scope.Signal signal) {
            this.signal = signal;
        }

        public String getCBuiltInType() {
            return signal.type().typeName();
        }

        @Override
        public String getGlobalName() {
            return signal.identifier();
        }

        /**
         * No default value is given, so callers must handle null.
         */
        public String getDefaultValue() {
            return null;
        }

        @Override
        public int hashCode() {
            return signal.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            // Only another signal wrapper can be equal; an ObserverVariableAdapter with the same
            // name and type is never equal to this.
            if (other == null || !(other instanceof InterfaceVariableImpl)) return false;
            return ((InterfaceVariableImpl)other).signal.equals(this.signal);
        }

        @Override
        public String toString() {
            // Renders a C-style declaration; a signal of type "int" named "speed" gives "int
            // speed;".
            return getCBuiltInType() + " " + getGlobalName() + ";";
        }
    }

    /**
     * Wraps an observer variable. Unlike the signal wrapper, its type string comes from the type's
     * toString.
     */
    private class ObserverVariableAdapter implements InterfaceVariable {
        private Variable variable;

        public ObserverVariableAdapter(Variable variable) {
            this.variable = variable;
        }

        public String getCBuiltInType() {
            return variable.type().toString();
        }

        @Override
        public String getGlobalName() {
            return variable.identifier();
        }

        public String getDefaultValue() {
            return null;
        }

        @Override
        public int hashCode() {
            return variable.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            // Equality is limited to the same wrapper class, matching how hashCode delegates to
            // the variable.
            if (other == null || !(other instanceof ObserverVariableAdapter)) return false;
            return ((ObserverVariableAdapter)other).variable.equals(this.variable);
        }

        @Override
        public String toString() {
            return getCBuiltInType() + " " + getGlobalName() + ";";
        }
    }

    public InterfaceVariable adapt(Scope.Signal signal) {
        return new InterfaceVariableImpl(signal);
    }

    /**
     * Each call returns a new wrapper, so callers that need to spot duplicates rely on equals
     * rather than identity.
     */
    public InterfaceVariable adapt(Variable variable) {
        return new ObserverVariableAdapter(variable);
    }
}
