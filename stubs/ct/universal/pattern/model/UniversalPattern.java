// Stand-in for the toolchain's requirement pattern (ct.universal.pattern.model): "signal relation bound" holds at every step.
package ct.universal.pattern.model;

/**
 * relation is one of <, <=, >, >=, ==, !=.
 */
public record UniversalPattern(String signal, String relation, double bound) {
}
