// Stand-in for the toolchain's fixed-point value type (ct.values.types): value = base * lsb + offset.
package ct.values.types;

import ct.values.Type;

public class TypeFixedPoint extends Type {

    private final double scalingLSB;
    private final double scalingOffset;
    private final TypeInteger baseType;

    public TypeFixedPoint(double scalingLSB, double scalingOffset, TypeInteger baseType) {
        super(baseType.getBits(), baseType.isSigned());
        this.scalingLSB = scalingLSB;
        this.scalingOffset = scalingOffset;
        this.baseType = baseType;
    }

    public double getScalingLSB() {
        return scalingLSB;
    }

    public double getScalingOffset() {
        return scalingOffset;
    }

    public TypeInteger getBaseType() {
        return baseType;
    }

    @Override
    public boolean isFixedPoint() {
        return true;
    }
}
