/*
 * Holds two references and compares pairs by identity, not equals: hashCode sums both identity
 * hash codes, which matches the == checks in equals.
 */
package selveria.cfmu.common.em.engine;

public final class IdentityPair<ITEM> {
    public final ITEM left;
    public final ITEM right;

    public IdentityPair(ITEM left, ITEM right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public int hashCode() {
        // The sum ignores order, so (a, b) and (b, a) share a hash code but are unequal pairs.
        return System.identityHashCode(this.left) + System.identityHashCode(this.right);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = this == o;
        if (!equals && o instanceof IdentityPair) {
            IdentityPair<?> that = (IdentityPair) o;
            equals = this.left == that.left && this.right == that.right;
        }

        return equals;
    }
}
