// Stand-in for the toolchain's observer variable (ct.observer).
package ct.observer;

public record Variable(String identifier, CCodeBuiltinDataType type) {
}
