// Stand-in for the toolchain's value types (ct.values): a plain Type is a float of its width.
package ct.values;

import ct.values.types.TypeFixedPoint;
import ct.values.types.TypeInteger;

public class Type {

    private final int bits;
    private final boolean signed;

    protected Type(int bits, boolean signed) {
        this.bits = bits;
        this.signed = signed;
    }

    public static TypeInteger getTypeInt8() {
        return new TypeInteger(8, true);
    }

    public static TypeInteger getTypeInt16() {
        return new TypeInteger(16, true);
    }

    public static TypeInteger getTypeInt32() {
        return new TypeInteger(32, true);
    }

    public static TypeInteger getTypeInt64() {
        return new TypeInteger(64, true);
    }

    public static TypeInteger getTypeUInt8() {
        return new TypeInteger(8, false);
    }

    public static TypeInteger getTypeUInt16() {
        return new TypeInteger(16, false);
    }

    public static TypeInteger getTypeUInt32() {
        return new TypeInteger(32, false);
    }

    public static TypeInteger getTypeUInt64() {
        return new TypeInteger(64, false);
    }

    public static Type getTypeFloat32() {
        return new Type(32, true);
    }

    public static Type getTypeFloat64() {
        return new Type(64, true);
    }

    public static TypeInteger createBitfieldType(int bits, boolean signed) {
        return new TypeInteger(bits, signed);
    }

    public static TypeFixedPoint createFixedPointType(double lsb, double offset, TypeInteger baseType) {
        return new TypeFixedPoint(lsb, offset, baseType);
    }

    public int getBits() {
        return bits;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isFixedPoint() {
        return false;
    }

    public boolean isInteger() {
        return false;
    }

    /**
     * The stand-in has no boolean type.
     */
    public boolean isBoolean() {
        return false;
    }
}
