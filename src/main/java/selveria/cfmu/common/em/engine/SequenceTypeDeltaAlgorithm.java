/*
 * Computes the delta between two lists whose item ordering and text form are supplied by a
 * subclass. A null on one side only is recorded as a boolean null delta. Otherwise the lists are
 * first compared item by item with compare, and only if they differ are they diffed by DiffUtils
 * using this object as comparator. Each diff pair is then turned into a pair of strings through
 * the subclass toString. Equal lists, or the same reference, give a null result.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.DiffUtils;
import selveria.cfmu.common.iem.Pair;
import selveria.cfmu.common.iem.delta.SequenceTypeDelta;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * This class contains the algorithm to compute delta between Sequence type fields.
 * Subclasses supply the item comparison and the item string conversion.
 *
 */
public abstract class SequenceTypeDeltaAlgorithm<ITEM_TYPE> implements TypeDeltaAlgorithm, Comparator<ITEM_TYPE>{

    /**
     * Called only for non-null items of diff pairs.
     */
    public abstract String toString(ITEM_TYPE value);

    @Override
    public SequenceTypeDelta delta(Object left, Object right, DeltaContext context) {
        SequenceTypeDelta delta = null;
        // The same reference, including both null, returns null.
        if (left != right) {
            if (left == null) {
                delta = new SequenceTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (right == null) {
                delta = new SequenceTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                @SuppressWarnings("unchecked")
                final List<ITEM_TYPE> leftList = (List<ITEM_TYPE>)left;
                @SuppressWarnings("unchecked")
                final List<ITEM_TYPE> rightList = (List<ITEM_TYPE>)right;
                // The quick item-by-item check skips the diff for equal lists and leaves the
                // result null.
                if (!equals(leftList, rightList)) {
                    List<Pair<ITEM_TYPE>> diff = DiffUtils.diff(leftList, rightList, this);
                    final List<Pair<String>> diffStr = new ArrayList<>(diff.size());
                    for (Pair<ITEM_TYPE> p : diff) {
                        Pair<String> ps = new Pair<String>();
                        // A null item on either side of a pair stays null instead of being passed
                        // to toString.
                        ps.setFirst(p.getFirst() != null ? toString(p.getFirst()) : null);
                        ps.setSecond(p.getSecond() != null ? toString(p.getSecond()) : null);
                        diffStr.add(ps);
                    }
                    delta = new SequenceTypeDelta();
                    delta.setPairs(diffStr);
                }
            }
        }
        return delta;
    }

    private boolean equals(final List<ITEM_TYPE> leftList, final List<ITEM_TYPE> rightList) {
        // Equality uses compare returning 0, not equals(); [1,2] against [1,3] stops at index 1.
        boolean equal = leftList.size() == rightList.size();
        if (equal) {
            for (int i=0; equal && i<leftList.size(); i++) {
                equal &= compare(leftList.get(i), rightList.get(i)) == 0;
            }
        }
        return equal;
    }

}
