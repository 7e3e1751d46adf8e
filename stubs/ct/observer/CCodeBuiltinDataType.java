// Stand-in for the toolchain's C builtin types (ct.observer).
package ct.observer;

import ct.values.Type;

public enum CCodeBuiltinDataType {
    INT8("int8_t", Type.getTypeInt8()),
    INT16("int16_t", Type.getTypeInt16()),
    INT32("int32_t", Type.getTypeInt32()),
    INT64("int64_t", Type.getTypeInt64()),
    UINT8("uint8_t", Type.getTypeUInt8()),
    UINT16("uint16_t", Type.getTypeUInt16()),
    UINT32("uint32_t", Type.getTypeUInt32()),
    UINT64("uint64_t", Type.getTypeUInt64()),
    FLOAT("float", Type.getTypeFloat32()),
    DOUBLE("double", Type.getTypeFloat64());

    private final String cName;
    private final Type valueType;

    CCodeBuiltinDataType(String cName, Type valueType) {
        this.cName = cName;
        this.valueType = valueType;
    }

    public Type valueType() {
        return valueType;
    }

    @Override
    public String toString() {
        return cName;
    }

    /**
     * The smallest C type of the same kind and sign that holds the type's width.
     */
    public static CCodeBuiltinDataType getCTypeForType(Type type) {
        for (CCodeBuiltinDataType cType : values()) {
            Type candidate = cType.valueType;
            if (candidate.isInteger() == type.isInteger() && candidate.isSigned() == type.isSigned()
                    && candidate.getBits() >= type.getBits()) {
                return cType;
            }
        }
        throw new IllegalArgumentException("No C type for " + type.getBits() + " bits");
    }
}
