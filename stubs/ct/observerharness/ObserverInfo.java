// Stand-in for the toolchain's harness view of an observer (ct.observerharness): its C functions, each may be null.
package ct.observerharness;

public interface ObserverInfo {
    String getInitFunctionName();

    String getPreStepFunctionName();

    String getPostStepFunctionName();

    String getStepFunctionName();
}
