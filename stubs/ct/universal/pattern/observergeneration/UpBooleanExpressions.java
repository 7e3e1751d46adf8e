// Stand-in for the toolchain's pattern phase parts (ct.universal.pattern.observergeneration).
package ct.universal.pattern.observergeneration;

public enum UpBooleanExpressions {
    ACTION
}
