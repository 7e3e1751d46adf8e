// Stand-in for the toolchain's harness interface variable (ct.observerharness).
package ct.observerharness;

/**
 * toString() renders the variable's C definition.
 */
public interface InterfaceVariable {
    String getCBuiltInType();

    String getGlobalName();

    String getDefaultValue();
}
