// Stand-in for the toolchain's no-op progress monitor (ct.core).
package ct.core;

public class NullProgressMonitorImpl implements ProgressMonitor {
}
