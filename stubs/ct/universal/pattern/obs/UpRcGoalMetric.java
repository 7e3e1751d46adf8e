// Stand-in for the toolchain's requirement coverage goal metric (ct.universal.pattern.obs).
package ct.universal.pattern.obs;

public enum UpRcGoalMetric {
    Once, Twice
}
