/*
 * A key with no fields whose instances all equal one another and share one fixed hash code, so any
 * two act as the same map key.
 */
package ad.render;

public final class ZeroFloatKey {

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && ZeroFloatKey.class == obj.getClass()) {
            return Float.compare(0f, 0f) == 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = Float.floatToIntBits(0f);
        result += 16337;
        return result;
    }

}
