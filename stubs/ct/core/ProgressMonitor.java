// Stand-in for the toolchain's progress monitor type that the compiler calls take (ct.core).
package ct.core;

public interface ProgressMonitor {
}
