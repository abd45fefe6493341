/*
 * Tests two ways of pairing up list items: the plain DiffUtils.diff alignment, and a caller's
 * SequenceTypeDeltaAlgorithm subclass used on its own or registered in a ClassDeltaPolicy for one
 * attribute of a Pair. In each aligned pair, an item present on only one side is matched with
 * null. The engine is initialised once before any test. The pairs helper renders each alignment as
 * "(first,second)" groups so a whole result can be checked with one string comparison.
 */
package selveria.cfmu.common.iem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.SequenceTypeDeltaAlgorithm;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.DeltaHelper;
import selveria.cfmu.common.iem.delta.SequenceTypeDelta;

public class SequenceDiffTest {

    /** A caller's sequence algorithm: items compared case-insensitively, shown in upper case. */
    static final class Words extends SequenceTypeDeltaAlgorithm<String> {
        /**
         * Ignoring case makes "a" and "A" count as the same item, which the tests rely on when
         * they expect a null delta for lists that differ only in case.
         */
        public int compare(String left, String right) {
            return left.compareToIgnoreCase(right);
        }

        /**
         * The expected strings show pair items in upper case, so the delta pairs hold these
         * rendered values rather than the raw list items.
         */
        public String toString(String value) {
            return value.toUpperCase();
        }
    }

    /**
     * Case-sensitive ordering, used where the tests call DiffUtils directly.
     */
    private static final Comparator<String> NATURAL = Comparator.naturalOrder();

    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
    }

    /**
     * StringBuilder.append(Object) writes a null side as "null", so a one-sided pair reads
     * "(b,null)", and an empty list renders as "".
     */
    private static <T> String pairs(List<Pair<T>> pairs) {
        StringBuilder text = new StringBuilder();
        for (Pair<T> pair : pairs) {
            text.append('(').append(pair.getFirst()).append(',').append(pair.getSecond()).append(')');
        }
        return text.toString();
    }

    @Test
    public void diffAlignsTwoListsOnTheirLongestCommonSubsequence() {
        List<String> left = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        List<String> right = new ArrayList<String>(Arrays.asList("a", "c", "d", "e"));
        // The longest common subsequence of abcd and acde is acd, so b appears only on the left as
        // (b,null) and e only on the right as (null,e).
        assertEquals("(a,a)(b,null)(c,c)(d,d)(null,e)", pairs(DiffUtils.diff(left, right, NATURAL)));
        // Both inputs must come back unchanged after the diff.
        assertEquals(Arrays.asList("a", "b", "c", "d"), left);
        assertEquals(Arrays.asList("a", "c", "d", "e"), right);
    }

    @Test
    public void diffBreaksTiesAndHandlesEmptyAndOneSidedLists() {
        // In [a,b] against [b,a] either letter could be the match; the expected result keeps a
        // matched and emits the right's b before it and the left's b after it.
        assertEquals("(null,b)(a,a)(b,null)", pairs(DiffUtils.diff(Arrays.asList("a", "b"), Arrays.asList("b", "a"), NATURAL)));
        assertEquals("(a,null)(b,null)", pairs(DiffUtils.diff(Arrays.asList("a", "b"), Collections.<String>emptyList(), NATURAL)));
        assertEquals("(null,a)", pairs(DiffUtils.diff(Collections.<String>emptyList(), Arrays.asList("a"), NATURAL)));
        // Left-only items that come before the match are emitted ahead of it, in their original
        // order.
        assertEquals("(x,null)(y,null)(a,a)", pairs(DiffUtils.diff(Arrays.asList("x", "y", "a"), Arrays.asList("a"), NATURAL)));
    }

    @Test
    public void sequenceAlgorithmDiffsAListAttributeNamedInAPolicy() {
        Words words = new Words();
        // a and A match ignoring case, while b and c are emitted as a single pair (B,C) at the
        // same position rather than as two one-sided pairs.
        SequenceTypeDelta delta = words.delta(Arrays.asList("a", "b"), Arrays.asList("A", "c"), new DeltaContext());
        assertEquals("(A,A)(B,C)", pairs(delta.getPairs()));
        assertNull(words.delta(Arrays.asList("a"), Arrays.asList("A"), new DeltaContext()));
        // A null right-hand list yields a delta whose null-delta marks the right side as null.
        assertEquals(Boolean.TRUE, words.delta(Arrays.asList("a"), null, new DeltaContext()).getNullDelta().getRight());

        Pair<Object> left = new Pair<Object>();
        left.setFirst("same");
        left.setSecond(new ArrayList<String>(Arrays.asList("x", "y")));
        Pair<Object> right = new Pair<Object>();
        right.setFirst("other");
        right.setSecond(new ArrayList<String>(Arrays.asList("x", "z")));
        DeltaContext context = new DeltaContext(ExchangeModelType.IEM);
        // The policy is keyed by Pair's type id and routes only the second attribute to the Words
        // algorithm.
        ClassDeltaPolicy policy = new ClassDeltaPolicy(Pair.TYPE_ID);
        policy.registerPolicy(Pair.Attributes.second, words);
        context.registerPolicy(policy);
        ClassTypeDelta pairDelta = left.delta(right, context);
        // The test expects exactly one attribute delta, which is then looked up by the name
        // second.
        assertEquals(1, pairDelta.getAttributeDeltas().length);
        SequenceTypeDelta second = (SequenceTypeDelta) DeltaHelper.getAttributeDeltaMap(pairDelta).get("second").getTypeDelta();
        assertEquals("(X,X)(Y,Z)", pairs(second.getPairs()));
        // Without the policy context the default delta still reports a difference.
        assertNotNull(left.delta(right));
    }
}
