// Stand-in for the toolchain's no-op detailed monitor (ct.core).
package ct.core;

public class NullDetailedMonitorImpl implements DetailedMonitor {

    @Override
    public DetailedMonitor createSubMonitor(int subTotal, int parentUnits, boolean showSubTaskNames) {
        return new NullDetailedMonitorImpl();
    }

    @Override
    public void addCompletedAmount(double amount) {
    }

    @Override
    public void setTaskDescriptionPrefix(String prefix) {
    }

    @Override
    public void setFinished() {
    }
}
