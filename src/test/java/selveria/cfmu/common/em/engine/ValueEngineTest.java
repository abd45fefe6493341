/*
 * Unit tests that drive the IEM value engines directly with hand-built values: numeric, string,
 * array, list, set, map and the dynamic engine. The tests check the validation errors, copies,
 * equality results and deltas that come back, field by field. Every test shares one
 * ValidateContext, one CopyContext and one EqualsContext, while delta() builds a new DeltaContext
 * for each diff call. IEMEngine.initialise() runs once before any test, ahead of building the
 * shared ValidateContext.
 */
package selveria.cfmu.common.em.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.iem.FileInfo;
import selveria.cfmu.common.iem.IEMEngine;
import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.DynamicTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.delta.ListTypeDelta;
import selveria.cfmu.common.iem.delta.MapTypeDelta;
import selveria.cfmu.common.iem.delta.SetItemDelta;
import selveria.cfmu.common.iem.delta.SetTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.IntTypeValidationError;
import selveria.cfmu.common.iem.validation.ListTypeValidationError;
import selveria.cfmu.common.iem.validation.MapTypeValidationError;
import selveria.cfmu.common.iem.validation.SetTypeValidationError;
import selveria.cfmu.common.iem.validation.StringTypeValidationError;

public class ValueEngineTest {

    /**
     * Not final because it is built in start(), after IEMEngine.initialise(). Every test validates
     * with the default validation context under the role "role".
     */
    private static ValidateContext validate;
    private static final CopyContext COPY = new CopyContext(ExchangeModelType.IEM);
    private static final EqualsContext EQUALS = new EqualsContext(ExchangeModelType.IEM);

    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
        validate = new ValidateContext(selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT, "role");
    }

    /**
     * Builds a new DeltaContext for every diff call, so no two delta calls in these tests share
     * one, unlike the shared copy and equals contexts.
     */
    private static DeltaContext delta() {
        return new DeltaContext(ExchangeModelType.IEM);
    }

    @Test
    public void intEngineChecksBoundsAndDiffsValues() {
        // Bounds 1..10 with flags (true, true) make the minimum exclusive and the maximum
        // inclusive, so 1 fails, 10 passes and 11 fails. A min violation reports the lowest
        // allowed value, 2, not the bound 1, while a max violation reports 10. The side that is
        // not violated stays null.
        IntTypeEngine engine = new IntTypeEngine(1, 10, true, true);
        IntTypeValidationError low = (IntTypeValidationError) engine.validate(1, validate);
        assertEquals(2, low.getMinViolation());
        assertTrue(low.isMaxViolationNull());
        assertNull(engine.validate(10, validate));
        IntTypeValidationError high = (IntTypeValidationError) engine.validate(11, validate);
        assertEquals(10, high.getMaxViolation());
        assertTrue(high.isMinViolationNull());

        // The shared instance has no bounds and is used only for diffs. Unequal values give left
        // and right, equal values give no delta at all, and a null on one side gives a null delta
        // whose TRUE flag marks the side that is null.
        IntTypeDelta change = IntTypeEngine.instance.delta(1, 2, delta());
        assertEquals(Integer.valueOf(1), change.getLeft());
        assertEquals(Integer.valueOf(2), change.getRight());
        assertNull(IntTypeEngine.instance.delta(3, 3, delta()));
        assertEquals(Boolean.TRUE, IntTypeEngine.instance.delta(null, 2, delta()).getNullDelta().getLeft());
        assertEquals(Boolean.TRUE, IntTypeEngine.instance.delta(1, null, delta()).getNullDelta().getRight());
    }

    /** Each numeric engine, primitive and boxed, with an exclusive min and inclusive max, then the reverse. */
    @Test
    public void everyNumericEngineHonoursExclusiveAndInclusiveBounds() {
        // Each row holds, for one numeric kind, an engine with (true, true), meaning exclusive
        // minimum 1 and inclusive maximum 10, and one with (false, false), meaning inclusive
        // minimum and exclusive maximum.
        TypeEngine[][] engines = {
            { new IntTypeEngine(1, 10, true, true), new IntTypeEngine(1, 10, false, false) },
            { new IntWrapperTypeEngine(1, 10, true, true), new IntWrapperTypeEngine(1, 10, false, false) },
            { new LongTypeEngine(1L, 10L, true, true), new LongTypeEngine(1L, 10L, false, false) },
            { new LongWrapperTypeEngine(1L, 10L, true, true), new LongWrapperTypeEngine(1L, 10L, false, false) },
            { new ShortTypeEngine((short) 1, (short) 10, true, true), new ShortTypeEngine((short) 1, (short) 10, false, false) },
            { new ShortWrapperTypeEngine((short) 1, (short) 10, true, true), new ShortWrapperTypeEngine((short) 1, (short) 10, false, false) },
            { new ByteTypeEngine((byte) 1, (byte) 10, true, true), new ByteTypeEngine((byte) 1, (byte) 10, false, false) },
            { new ByteWrapperTypeEngine((byte) 1, (byte) 10, true, true), new ByteWrapperTypeEngine((byte) 1, (byte) 10, false, false) },
            { new FloatTypeEngine(1f, 10f, true, true), new FloatTypeEngine(1f, 10f, false, false) },
            { new FloatWrapperTypeEngine(1f, 10f, true, true), new FloatWrapperTypeEngine(1f, 10f, false, false) },
            { new DoubleTypeEngine(1d, 10d, true, true), new DoubleTypeEngine(1d, 10d, false, false) },
            { new DoubleWrapperTypeEngine(1d, 10d, true, true), new DoubleWrapperTypeEngine(1d, 10d, false, false) },
        };
        // Values for the matching engine row, given in that engine's own numeric type: the lower
        // bound, a value just inside, the upper bound and one above it.
        Object[][] values = {
            { 1, 2, 10, 11 }, { 1, 2, 10, 11 }, { 1L, 2L, 10L, 11L }, { 1L, 2L, 10L, 11L },
            { (short) 1, (short) 2, (short) 10, (short) 11 }, { (short) 1, (short) 2, (short) 10, (short) 11 },
            { (byte) 1, (byte) 2, (byte) 10, (byte) 11 }, { (byte) 1, (byte) 2, (byte) 10, (byte) 11 },
            { 1f, 2f, 10f, 11f }, { 1f, 2f, 10f, 11f }, { 1d, 2d, 10d, 11d }, { 1d, 2d, 10d, 11d },
        };
        for (int i = 0; i < engines.length; i++) {
            // The engine's class name is the assertion message, so a failure names the kind that
            // broke.
            String name = engines[i][0].getClass().getSimpleName();
            Object[] v = values[i];
            assertNotNull(name, engines[i][0].validate(v[0], validate));
            assertNull(name, engines[i][0].validate(v[1], validate));
            assertNull(name, engines[i][0].validate(v[2], validate));
            assertNotNull(name, engines[i][0].validate(v[3], validate));
            // With (false, false) the checks flip: the lower bound 1 is accepted and the upper
            // bound 10 is rejected.
            assertNull(name, engines[i][1].validate(v[0], validate));
            assertNotNull(name, engines[i][1].validate(v[2], validate));
            // Null raises no error from any of these engines, primitive ones included.
            assertNull(name, engines[i][0].validate(null, validate));
        }
    }

    @Test
    public void stringEngineReportsLengthAndPatternViolations() {
        // Length 2..4 with flags (false, true) and a pattern. "a" is too short but matches, so
        // only the min length is reported. "abcd5" is too long and holds a digit, so both the max
        // length 4 and the pattern are reported, and the pattern violation carries the regex text.
        StringTypeEngine engine = new StringTypeEngine(ExchangeModelType.IEM, 2, 4, false, true, "[a-z]+");
        StringTypeValidationError shortValue = (StringTypeValidationError) engine.validate("a", validate);
        assertEquals(2, shortValue.getMinLengthViolation());
        assertNull(shortValue.getPatternViolation());
        StringTypeValidationError longValue = (StringTypeValidationError) engine.validate("abcd5", validate);
        assertEquals(4, longValue.getMaxLengthViolation());
        assertEquals("[a-z]+", longValue.getPatternViolation());
        assertNull(engine.validate("abcd", validate));
        // "ab1" has an allowed length of 3 and starts with letters, so rejecting it shows that the
        // pattern must match the whole value, not just a part of it.
        assertNotNull("the whole value must match", engine.validate("ab1", validate));

        // Length 1..3 with flags (true, false) makes both bounds exclusive. "xxx" fails on max 3,
        // and "x" fails on min 1 even though it matches x*, while "xx" passes. The last argument
        // replaces the regex as the pattern violation text, as "xy" shows.
        I18NStringTypeEngine withMessage = new I18NStringTypeEngine(ExchangeModelType.IEM, 1, 3, true, false, "x*", "only x");
        StringTypeValidationError error = (StringTypeValidationError) withMessage.validate("xxx", validate);
        assertTrue(error.isMinLengthViolationNull());
        assertEquals(3, error.getMaxLengthViolation());
        assertNull(withMessage.validate("xx", validate));
        assertEquals("only x", ((StringTypeValidationError) withMessage.validate("xy", validate)).getPatternViolation());
        assertNotNull(withMessage.validate("x", validate));

        StringTypeDelta change = StringTypeEngine.instance.delta("a", "b", delta());
        assertEquals("a", change.getLeft());
        assertEquals("b", change.getRight());
        // A distinct String with the same characters gives no delta, so strings are compared by
        // value, not by identity.
        assertNull(StringTypeEngine.instance.delta("a", new String("a"), delta()));
        // Here the left side is null, so the right flag of the null delta is FALSE, marking the
        // right side as present.
        assertEquals(Boolean.FALSE, StringTypeEngine.instance.delta(null, "b", delta()).getNullDelta().getRight());
    }
    @Test
    public void primitiveArraysValidateCopyAndDiffByIndex() {
        // Items are limited to 0..9 with both bounds inclusive, under a size limit of 3. {5, 12,
        // 1, -1} breaks the size limit with 4 items. Its item errors come out in index order, for
        // 12 at index 1 and -1 at index 3, and the valid 5 and 1 give none.
        ArrayTypeEngine bounded = new ArrayTypeEngine(null, 3, null, true, false, true, new IntTypeEngine(0, 9, false, true));
        ArrayTypeValidationError error = (ArrayTypeValidationError) bounded.validate(new int[] { 5, 12, 1, -1 }, validate);
        assertEquals(3, error.getMaxSizeViolation());
        IndexedItemValidationError[] items = error.getItemValidationErrors();
        assertEquals(1, items[0].getItemIndex());
        assertEquals(3, items[1].getItemIndex());
        // {4, 4} has 2 items and both lie within 0..9, so the error can only come from the
        // duplicate check.
        assertTrue(((ArrayTypeValidationError) bounded.validate(new int[] { 4, 4 }, validate)).getDuplicateItemsViolation());

        // Each row holds a primitive engine, an array, and a second array that differs from the
        // first only at index 1.
        Object[][] arrays = {
            { IntTypeEngine.instance, new int[] { 1, 2, 3 }, new int[] { 1, 5, 3 } },
            { LongTypeEngine.instance, new long[] { 1, 2, 3 }, new long[] { 1, 5, 3 } },
            { ShortTypeEngine.instance, new short[] { 1, 2, 3 }, new short[] { 1, 5, 3 } },
            { ByteTypeEngine.instance, new byte[] { 1, 2, 3 }, new byte[] { 1, 5, 3 } },
            { FloatTypeEngine.instance, new float[] { 1, 2, 3 }, new float[] { 1, 5, 3 } },
            { DoubleTypeEngine.instance, new double[] { 1, 2, 3 }, new double[] { 1, 5, 3 } },
            { CharTypeEngine.instance, new char[] { 'a', 'b', 'c' }, new char[] { 'a', 'x', 'c' } },
            { BooleanTypeEngine.instance, new boolean[] { true, false, true }, new boolean[] { true, true, true } },
        };
        for (Object[] row : arrays) {
            TypeEngine engine = (TypeEngine) row[0];
            String name = engine.getClass().getSimpleName();
            // The copy must be a new array with equal content. Comparing the original with the
            // second array then gives exactly one item delta, at index 1, and comparing it with
            // the copy gives none.
            Object copy = engine.deepCopyArray(row[1], COPY);
            assertNotSame(name, row[1], copy);
            assertTrue(name, engine.deepEqualsArray(row[1], copy, EQUALS));
            assertFalse(name, engine.deepEqualsArray(row[1], row[2], EQUALS));
            ArrayTypeDelta itemDelta = engine.deltaArray(row[1], row[2], delta());
            assertEquals(name, 1, itemDelta.getItemDeltas().length);
            assertEquals(name, 1, itemDelta.getItemDeltas()[0].getItemIndex());
            assertNull(name, engine.deltaArray(row[1], copy, delta()));
            // A null left array against a real one yields a delta with its null delta set.
            assertNotNull(name, engine.deltaArray(null, copy, delta()).getNullDelta());
        }
        // For {1} against {1, 2}, the size delta holds the new size 2. Neither the common item 1
        // nor the extra item 2 appears as an item delta, so getItemDeltas is null rather than an
        // empty array.
        ArrayTypeDelta sizeDelta = IntTypeEngine.instance.deltaArray(new int[] { 1 }, new int[] { 1, 2 }, delta());
        assertEquals(Integer.valueOf(2), sizeDelta.getSizeDelta().getRight());
        assertNull(sizeDelta.getItemDeltas());
    }

    @Test
    public void collectionsCheckSizeNullsAndDuplicatesAndReportItemsByIndexOrKey() {
        // Here minimum size 2 rejects a 2-item array and reports 2. The null at index 1 gives the
        // only item error, a null violation, since "a" passes the unbounded string engine.
        ArrayTypeEngine array = new ArrayTypeEngine(2, null, true, null, false, true, StringTypeEngine.instance);
        ArrayTypeValidationError arrayError = (ArrayTypeValidationError) array.validate(new String[] { "a", null }, validate);
        assertEquals(2, arrayError.getMinSizeViolation());
        assertEquals(1, arrayError.getItemValidationErrors()[0].getItemIndex());
        assertEquals(Boolean.TRUE, arrayError.getItemValidationErrors()[0].getNullViolation());
        // "a" appears twice, so the duplicate check fires.
        assertTrue(((ArrayTypeValidationError) array.validate(new String[] { "a", "b", "a" }, validate)).getDuplicateItemsViolation());

        // A limit of 3 that rejects a 3-item list and reports 3, with items required to be at
        // least 0. In [-1, null], index 0 breaks the minimum and index 1 gives a null violation.
        ListTypeEngine list = new ListTypeEngine(null, 3, null, false, false, true, new IntWrapperTypeEngine(0, null, false, null));
        assertEquals(3, ((ListTypeValidationError) list.validate(Arrays.asList(1, 2, 3), validate)).getMaxSizeViolation());
        ListTypeValidationError listError = (ListTypeValidationError) list.validate(Arrays.asList(-1, null), validate);
        assertEquals(0, listError.getItemValidationErrors()[0].getItemIndex());
        assertEquals(Boolean.TRUE, listError.getItemValidationErrors()[1].getNullViolation());
        assertTrue(((ListTypeValidationError) list.validate(Arrays.asList(1, 1), validate)).getDuplicateItemsViolation());

        // Minimum size 1, with items at least 0. An empty set gives a min size violation of 1. In
        // {-1, 2} and in {null, 2} only one item errs: -1 in the first set and null in the second.
        SetTypeEngine set = new SetTypeEngine(1, null, null, null, false, new IntWrapperTypeEngine(0, null, false, null));
        assertEquals(1, ((SetTypeValidationError) set.validate(new HashSet<Integer>(), validate)).getMinSizeViolation());
        assertEquals(1, ((SetTypeValidationError) set.validate(new HashSet<Integer>(Arrays.asList(-1, 2)), validate)).getItemValidationErrors().length);
        assertEquals(1, ((SetTypeValidationError) set.validate(new HashSet<Integer>(Arrays.asList(null, 2)), validate)).getItemValidationErrors().length);
        // The one-argument constructor lets a null item through, so a set holding null validates
        // with no error at all.
        assertNull(new SetTypeEngine(StringTypeEngine.instance).validate(new HashSet<String>(Arrays.asList(null, "a")), validate));

        // Insertion order fixes the order of entry errors. "good" gives none, "bad" gives a value
        // error for -1, and the null key with a null value gives one entry error with both null
        // flags set, making 2 errors in all.
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("good", 1);
        map.put("bad", -1);
        map.put(null, null);
        MapTypeEngine mapEngine = new MapTypeEngine(null, null, null, null, false, false,
                StringTypeEngine.instance, new IntWrapperTypeEngine(0, null, false, null));
        MapTypeValidationError mapError = (MapTypeValidationError) mapEngine.validate(map, validate);
        assertEquals(2, mapError.getEntryValidationErrors().length);
        assertNotNull(mapError.getEntryValidationErrors()[0].getValueValidationError());
        assertEquals(Boolean.TRUE, mapError.getEntryValidationErrors()[1].getKeyNullViolation());
        assertEquals(Boolean.TRUE, mapError.getEntryValidationErrors()[1].getValueNullViolation());
        // An empty map against a minimum size of 2 reports 2.
        assertEquals(2, ((MapTypeValidationError) new MapTypeEngine(2, null, false, null, true, true, StringTypeEngine.instance,
                StringTypeEngine.instance).validate(new TreeMap<String, String>(), validate)).getMinSizeViolation());
    }

    /**
     * With DynamicTypeEngine as the item engine, each copy keeps the concrete container class
     * (LinkedList, TreeMap, HashSet, FileInfo[]). Its items are equal to the source items but are
     * not the same objects.
     */
    @Test
    public void collectionCopiesKeepTheSourceClassAndCopyTheItems() {
        FileInfo file = new FileInfo();
        file.setPath("/a");
        LinkedList<FileInfo> source = new LinkedList<FileInfo>(Arrays.asList(file));
        ListTypeEngine list = new ListTypeEngine(DynamicTypeEngine.instance);
        List<?> copy = (List<?>) list.deepCopy(source, COPY);
        assertEquals(LinkedList.class, copy.getClass());
        assertEquals(file, copy.get(0));
        assertNotSame(file, copy.get(0));

        TreeMap<String, FileInfo> map = new TreeMap<String, FileInfo>();
        map.put("k", file);
        Map<?, ?> mapCopy = (Map<?, ?>) new MapTypeEngine(StringTypeEngine.instance, DynamicTypeEngine.instance).deepCopy(map, COPY);
        assertEquals(TreeMap.class, mapCopy.getClass());
        assertNotSame(file, mapCopy.get("k"));
        assertEquals(file, mapCopy.get("k"));

        HashSet<FileInfo> set = new HashSet<FileInfo>(Arrays.asList(file));
        // The cast to HashSet would throw if the copy were of another class, so this line checks
        // the set's class too.
        HashSet<?> setCopy = (HashSet<?>) new SetTypeEngine(DynamicTypeEngine.instance).deepCopy(set, COPY);
        assertNotSame(file, setCopy.iterator().next());

        FileInfo[] array = { file };
        FileInfo[] arrayCopy = (FileInfo[]) new ArrayTypeEngine(DynamicTypeEngine.instance).deepCopy(array, COPY);
        assertNotSame(file, arrayCopy[0]);
        assertEquals(file, arrayCopy[0]);
    }

    /**
     * List diffs pair items by value: "a" moves from 0 to 1, "b" from 1 to 0, and "c" is new. The
     * first item delta is the move of "a", with item index delta 0 vs 1. The third is "c" at index
     * 2, whose string delta holds "c" on the right.
     */
    @Test
    public void collectionDeltasGiveSizeItemPresenceKeyAndValueDeltas() {
        ListTypeEngine list = new ListTypeEngine(StringTypeEngine.instance);
        ListTypeDelta listDelta = list.delta(Arrays.asList("a", "b"), Arrays.asList("b", "a", "c"), delta());
        assertEquals(Integer.valueOf(3), listDelta.getSizeDelta().getRight());
        IndexedItemDelta moved = listDelta.getItemDeltas()[0];
        assertEquals(Integer.valueOf(0), moved.getItemIndexDelta().getLeft());
        assertEquals(Integer.valueOf(1), moved.getItemIndexDelta().getRight());
        IndexedItemDelta added = listDelta.getItemDeltas()[2];
        assertEquals(2, added.getItemIndex());
        assertEquals("c", ((StringTypeDelta) added.getItemDelta()).getRight());
        // Arrays.asList and ArrayList are different classes, yet equal items give no delta, so the
        // list class is not part of the diff.
        assertNull(list.delta(Arrays.asList("a"), new ArrayList<String>(Arrays.asList("a")), delta()));
        assertNotNull(list.delta(null, Arrays.asList("a"), delta()).getNullDelta());

        SetTypeEngine set = new SetTypeEngine(StringTypeEngine.instance);
        // Both sets have 2 items, so there is no size delta. "b" is only on the left, so its
        // presence delta sets left TRUE. "c" is only on the right and sets right TRUE. The common
        // "a" gives no item delta.
        SetTypeDelta<Object> setDelta = set.delta(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(Arrays.asList("a", "c")), delta());
        assertNull(setDelta.getSizeDelta());
        assertEquals(2, setDelta.getItemDeltas().length);
        SetItemDelta<?> removed = setDelta.getItemDeltas()[0];
        assertEquals("b", removed.getItem());
        assertEquals(Boolean.TRUE, removed.getPresenceDelta().getLeft());
        assertEquals("c", setDelta.getItemDeltas()[1].getItem());
        assertEquals(Boolean.TRUE, setDelta.getItemDeltas()[1].getPresenceDelta().getRight());

        // "same" is equal on both sides, "changed" goes from 1 to 2, and "gone" is only on the
        // left, so the sizes are 3 vs 2.
        Map<String, Integer> left = new LinkedHashMap<String, Integer>();
        left.put("same", 1);
        left.put("changed", 1);
        left.put("gone", 1);
        Map<String, Integer> right = new LinkedHashMap<String, Integer>();
        right.put("same", 1);
        right.put("changed", 2);
        MapTypeDelta<Object> mapDelta = new MapTypeEngine(StringTypeEngine.instance, IntWrapperTypeEngine.instance).delta(left, right, delta());
        assertEquals(Integer.valueOf(2), mapDelta.getSizeDelta().getRight());
        // A missing key shows up in the key set delta, not as a value delta. Value deltas cover
        // only keys present on both sides whose values differ, here just "changed".
        assertEquals("gone", mapDelta.getKeySetDelta().getItemDeltas()[0].getItem());
        assertEquals(1, mapDelta.getValueDeltas().length);
        assertEquals("changed", mapDelta.getValueDeltas()[0].getKey());
        assertEquals(Integer.valueOf(2), ((IntTypeDelta) mapDelta.getValueDeltas()[0].getValueDelta()).getRight());
    }

    @Test
    public void dynamicEngineChoosesTheEngineByRuntimeClass() {
        // The shared instance handles each value by its runtime class. A FileInfo whose path has
        // no leading slash fails with a class validation error, while a plain string and a mixed
        // list pass.
        DynamicTypeEngine dynamic = DynamicTypeEngine.instance;
        FileInfo bad = new FileInfo();
        bad.setPath("no-slash");
        assertTrue(dynamic.validate(bad, validate) instanceof ClassTypeValidationError);
        assertNull(dynamic.validate("text", validate));
        assertNull(dynamic.validate(Arrays.asList(1, "a"), validate));

        int[] ints = { 1, 2 };
        // An array is copied into a new array with the same items, while a string comes back as
        // the very same object.
        int[] intsCopy = (int[]) dynamic.deepCopy(ints, COPY);
        assertNotSame(ints, intsCopy);
        assertArrayEquals(ints, intsCopy);
        assertSame("text", dynamic.deepCopy("text", COPY));
        // Equality needs the same runtime class: Integer 1 and Long 1 differ, and so do an
        // ArrayList and a LinkedList with the same item. A FileInfo still equals its copy.
        assertFalse(dynamic.deepEquals(1, 1L, EQUALS));
        assertFalse(dynamic.deepEquals(new ArrayList<Object>(Arrays.asList(1)), new LinkedList<Object>(Arrays.asList(1)), EQUALS));
        assertTrue(dynamic.deepEquals(bad, bad.copy(), EQUALS));

        // A string against an int gives a class delta holding the two type ids, I18NStringType vs
        // IntType, so the dynamic engine classes a plain String as I18NStringType.
        DynamicTypeDelta kinds = dynamic.delta("1", 1, delta());
        StringTypeDelta typeIds = ((ClassTypeDelta) kinds.getTypeDelta()).getTypeIdDelta();
        assertEquals("I18NStringType", typeIds.getLeft());
        assertEquals("IntType", typeIds.getRight());
        // When both sides share a kind, the type delta is that kind's own delta: int, list or
        // array.
        assertTrue(dynamic.delta(1, 2, delta()).getTypeDelta() instanceof IntTypeDelta);
        assertTrue(dynamic.delta(Arrays.asList("a"), Arrays.asList("b"), delta()).getTypeDelta() instanceof ListTypeDelta);
        assertTrue(dynamic.delta(new int[] { 1 }, new int[] { 2 }, delta()).getTypeDelta() instanceof ArrayTypeDelta);
        // Equal values give no delta, and a null left side sets the left flag of the null delta.
        assertNull(dynamic.delta("a", "a", delta()));
        assertEquals(Boolean.TRUE, dynamic.delta(null, "a", delta()).getNullDelta().getLeft());
    }
}
