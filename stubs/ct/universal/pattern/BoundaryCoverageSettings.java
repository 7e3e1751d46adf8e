// Stand-in for the toolchain's boundary coverage settings (ct.universal.pattern).
package ct.universal.pattern;

public class BoundaryCoverageSettings {

    public boolean checkBoundaryCoverage;
    private final double relativeEpsilon;
    private final double minimumEpsilon;

    public BoundaryCoverageSettings(boolean checkBoundaryCoverage, double relativeEpsilon, double minimumEpsilon) {
        this.checkBoundaryCoverage = checkBoundaryCoverage;
        this.relativeEpsilon = relativeEpsilon;
        this.minimumEpsilon = minimumEpsilon;
    }

    public double getRelativeEpsilon() {
        return relativeEpsilon;
    }

    public double getMinimumEpsilon() {
        return minimumEpsilon;
    }
}
