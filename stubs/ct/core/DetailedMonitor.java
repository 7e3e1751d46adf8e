// Stand-in for the toolchain's progress monitor (ct.core): a caller hands in a working one.
package ct.core;

public interface DetailedMonitor {

    /**
     * A monitor of subTotal units that fills parentUnits of this one.
     */
    DetailedMonitor createSubMonitor(int subTotal, int parentUnits, boolean showSubTaskNames);

    void addCompletedAmount(double amount);

    void setTaskDescriptionPrefix(String prefix);

    void setFinished();
}
