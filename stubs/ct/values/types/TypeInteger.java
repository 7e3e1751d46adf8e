// Stand-in for the toolchain's integer value type (ct.values.types).
package ct.values.types;

import ct.values.Type;

public class TypeInteger extends Type {

    public TypeInteger(int bits, boolean signed) {
        super(bits, signed);
    }

    @Override
    public boolean isInteger() {
        return true;
    }
}
