/*
 * Tests model objects, FileInfo and Pair, through their own validate, delta, copy and equals
 * methods and through the text reports built from the results. The file helper sets all four
 * FileInfo attributes, with lastModified fixed at 1000, so each test changes only what it means to
 * break or diff. byName indexes a class error's attribute errors by name, in report order.
 * IEMEngine.initialise() runs once before the tests.
 */
package selveria.cfmu.common.iem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IntWrapperTypeEngine;
import selveria.cfmu.common.em.engine.MapTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.DefaultDeltaReport;
import selveria.cfmu.common.iem.delta.DeltaHelper;
import selveria.cfmu.common.iem.delta.LongTypeDelta;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.DefaultValidationReport;
import selveria.cfmu.common.iem.validation.LongTypeValidationError;
import selveria.cfmu.common.iem.validation.MapEntryValidationError;
import selveria.cfmu.common.iem.validation.MapTypeValidationError;
import selveria.cfmu.common.iem.validation.StringTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationContext;
import selveria.cfmu.cua.NMVersion;

public class ModelObjectTest {

    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
    }

    /**
     * Sets every attribute, so in these tests only path and size decide validity. Two calls with
     * the same arguments give equal objects, which the delta and equals tests rely on.
     */
    static FileInfo file(String path, long size) {
        FileInfo file = new FileInfo();
        file.setPath(path);
        file.setDirectory(false);
        file.setSize(size);
        file.setLastModified(1000L);
        return file;
    }

    /**
     * LinkedHashMap keeps the order of the error array, so keySet can be compared with the
     * expected attribute order. A repeated name would keep only the last error.
     */
    private static Map<String, AttributeValidationError> byName(ClassTypeValidationError error) {
        Map<String, AttributeValidationError> map = new LinkedHashMap<String, AttributeValidationError>();
        for (AttributeValidationError attributeError : error.getAttributeValidationErrors()) {
            map.put(attributeError.getAttributeName(), attributeError);
        }
        return map;
    }

    @Test
    public void validateReportsEachBadAttributeAndNullForAValidObject() {
        // Size 0 is accepted, so the size minimum of 0 is inclusive, and "/" alone is a valid
        // path.
        assertNull(file("/data/in.txt", 0).validate("role"));
        assertNull(file("/", 1).validate("role"));

        // Only path and size are set. "a/b" breaks the path pattern and -1 breaks the minimum 0,
        // and the unset directory and lastModified are reported too, so all four attributes
        // appear, in the asserted order.
        FileInfo bad = new FileInfo();
        bad.setPath("a/b");
        bad.setSize(-1);
        ClassTypeValidationError error = bad.validate("role");
        assertEquals(FileInfo.TYPE_ID, error.getTypeId());
        Map<String, AttributeValidationError> errors = byName(error);
        assertEquals(Arrays.asList("path", "directory", "size", "lastModified"), new ArrayList<String>(errors.keySet()));
        assertNotNull(((StringTypeValidationError) errors.get("path").getTypeValidationError()).getPatternViolation());
        assertEquals(AttributePresence.CANNOT_BE_NULL, errors.get("directory").getPresenceViolation());
        assertEquals(0L, ((LongTypeValidationError) errors.get("size").getTypeValidationError()).getMinViolation());

        // file("//", 0) sets the other three attributes validly, so the single error is the path,
        // which rejects "//" though it accepts "/". This overload takes an explicit context and
        // model version.
        assertEquals(1, byName(file("//", 0).validate(new ValidateContext(ValidationContext.DEFAULT, "role"), NMVersion.CURRENT_VERSION)).size());
        FileInfo noPath = file(null, 0);
        // A null path is reported as a presence violation rather than a pattern one.
        assertEquals(AttributePresence.CANNOT_BE_NULL, byName(noPath.validate("role")).get("path").getPresenceViolation());
    }

    /**
     * The value 0 is below the minimum 1, so the map reports one entry error. That entry error,
     * and the map error holding it, each pass their own validation, and the key null flag stays
     * null rather than FALSE.
     */
    @Test
    public void aMapEntryErrorMadeForABadValueIsItselfValid() {
        Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("k", 0);
        MapTypeEngine engine = new MapTypeEngine(StringTypeEngine.instance,
                new IntWrapperTypeEngine(1, null, false, false));
        MapTypeValidationError error = (MapTypeValidationError) engine.validate(map, new ValidateContext(ValidationContext.DEFAULT, "role"));
        MapEntryValidationError entry = error.getEntryValidationErrors()[0];
        assertNull(entry.getKeyNullViolation());
        assertNull(entry.validate("role"));
        assertNull(error.validate("role"));
    }
    /**
     * Each report line starts with " - ", indented by depth: a class at 1 space, its attributes at
     * 3, list items at 7 and their attributes at 9. Reporting the same error twice appends
     * identical text, so depth does not carry over between calls.
     */
    @Test
    public void validationReportWritesEachLineAtTheDepthOfItsError() {
        FileInfo bad = file("/ok", -3);
        // With directory unset it is reported as mandatory, and size -3 gives a min violation
        // naming 0. The valid path "/ok" and lastModified do not appear.
        bad.setDirectoryNull();
        DefaultValidationReport report = new DefaultValidationReport();
        report.report(bad.validate("role"));
        assertEquals(" - class common_FileInfo\n   - attribute directory is mandatory\n   - attribute size - min violation 0",
                report.asString());

        Pair<Object> listPair = new Pair<Object>();
        // Item 0 is valid, so only item # 1 is listed. second is unset and is reported as
        // mandatory after first.
        listPair.setFirst(new ArrayList<Object>(Arrays.asList(file("/a", 1), file("/b", -1))));
        String once = " - class common_Pair\n   - attribute first - list\n       - item # 1 - class common_FileInfo\n"
                + "         - attribute size - min violation 0\n   - attribute second is mandatory";
        report = new DefaultValidationReport();
        report.report(listPair.validate("role"));
        report.report(listPair.validate("role"));
        assertEquals(once + once, report.asString());

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("x", file("/a", -1));
        map.put("y", file("/b", -1));
        Pair<Object> mapPair = new Pair<Object>();
        mapPair.setFirst(map);
        // Map entries are written on one line joined by " - entry - ", without their keys, and
        // each entry's attribute line follows at depth 9.
        once = " - class common_Pair\n   - attribute first - map - entry - class common_FileInfo\n"
                + "         - attribute size - min violation 0 - entry - class common_FileInfo\n"
                + "         - attribute size - min violation 0\n   - attribute second is mandatory";
        report = new DefaultValidationReport();
        report.report(mapPair.validate("role"));
        report.report(mapPair.validate("role"));
        assertEquals(once + once, report.asString());
    }

    @Test
    public void deltaGivesAnAttributeDeltaPerChangeAndIsReportedAsText() {
        // Only path and size differ between the two files, so the class delta has two attribute
        // deltas, and the report prints each as left vs right.
        FileInfo left = file("/a", 1);
        FileInfo right = file("/b", 2);
        // A separately built but equal FileInfo gives no delta at all.
        assertNull(left.delta(file("/a", 1)));

        ClassTypeDelta delta = left.delta(right);
        Map<String, AttributeDelta> attributes = DeltaHelper.getAttributeDeltaMap(delta);
        assertEquals(2, attributes.size());
        LongTypeDelta size = (LongTypeDelta) attributes.get("size").getTypeDelta();
        assertEquals(Long.valueOf(1), size.getLeft());
        assertEquals(Long.valueOf(2), size.getRight());

        DefaultDeltaReport report = new DefaultDeltaReport();
        report.report(delta);
        assertEquals(" - class common_FileInfo\n   - attribute path /a vs /b\n   - attribute size 1 vs 2", report.asString());

        Pair<Object> listLeft = new Pair<Object>();
        listLeft.setFirst(new ArrayList<Object>(Arrays.asList("a", "b")));
        Pair<Object> listRight = new Pair<Object>();
        listRight.setFirst(new ArrayList<Object>(Arrays.asList("b", "a", "c")));
        report = new DefaultDeltaReport();
        report.report(listLeft.delta(listRight));
        assertEquals(" - class common_Pair\n   - attribute first - list - size delta 2 vs 3\n         - item # 1: 0 vs 1\n"
                + "         - item # 0: 1 vs 0\n         - item # 2: null vs not null", report.asString());
    }

    @Test
    public void deltaAgainstNullOrAnotherTypeGivesNullAndTypeIdDeltas() {
        FileInfo file = file("/a", 1);
        // Against null, the delta holds the null flags (left present, right null) and no attribute
        // deltas.
        ClassTypeDelta nullDelta = file.delta(null);
        assertEquals(Boolean.FALSE, nullDelta.getNullDelta().getLeft());
        assertEquals(Boolean.TRUE, nullDelta.getNullDelta().getRight());
        assertNull(nullDelta.getAttributeDeltas());

        // Against a Pair, the delta carries both type ids and an empty attribute map.
        ClassTypeDelta typeDelta = file.delta(new Pair<Object>());
        assertEquals(FileInfo.TYPE_ID, typeDelta.getTypeIdDelta().getLeft());
        assertEquals(Pair.TYPE_ID, typeDelta.getTypeIdDelta().getRight());
        assertTrue(DeltaHelper.getAttributeDeltaMap(typeDelta).isEmpty());
    }

    @Test
    public void aClassDeltaPolicyDiffsOnlyTheAttributesItNames() {
        DeltaContext context = new DeltaContext(ExchangeModelType.IEM);
        // Once registered on the context, this policy limits the FileInfo diff to size, so a
        // change of path alone gives no delta.
        ClassDeltaPolicy policy = new ClassDeltaPolicy(FileInfo.TYPE_ID);
        policy.registerPolicy(FileInfo.Attributes.size, null);
        context.registerPolicy(policy);
        ClassTypeDelta delta = file("/a", 1).delta(file("/b", 2), context);
        assertEquals(Arrays.asList("size"), new ArrayList<String>(DeltaHelper.getAttributeDeltaMap(delta).keySet()));
        assertNull(file("/a", 1).delta(file("/b", 1), context));
    }

    @Test
    public void aPairHoldingItselfValidatesAndDiffsWithoutEndlessRecursion() {
        // Each pair's first attribute points back at the pair itself. Validation still finishes
        // with no error, and the diff reports only second, x vs y, not first.
        Pair<Object> left = new Pair<Object>();
        left.setFirst(left);
        left.setSecond("x");
        Pair<Object> right = new Pair<Object>();
        right.setFirst(right);
        right.setSecond("y");
        assertNull(left.validate("role"));
        ClassTypeDelta delta = left.delta(right);
        assertEquals(Arrays.asList("second"), new ArrayList<String>(DeltaHelper.getAttributeDeltaMap(delta).keySet()));
    }

    @Test
    public void copyIsDeepAndEqualUntilAnAttributeChanges() {
        // The source holds a list with a FileInfo and a string, plus a second FileInfo. The copy
        // equals it but owns new list and file objects.
        Pair<Object> source = new Pair<Object>();
        source.setFirst(new ArrayList<Object>(Arrays.asList(file("/a", 1), "text")));
        source.setSecond(file("/b", 2));
        Pair<Object> copy = source.copy();
        assertEquals(source, copy);
        assertNotSame(source.getFirst(), copy.getFirst());
        assertNotSame(source.getSecond(), copy.getSecond());

        ((List<Object>) copy.getFirst()).add("more");
        // Adding to the copy's list leaves the source list at 2 items, and the two pairs are no
        // longer equal.
        assertEquals(2, ((List<?>) source.getFirst()).size());
        assertFalse(source.equals(copy));

        // Each single change to a fresh copy breaks equality: unsetting lastModified, setting
        // directory or changing path. An untouched copy stays equal.
        FileInfo file = file("/a", 1);
        FileInfo other = file.copy();
        other.setLastModifiedNull();
        assertFalse(file.equals(other));
        other = file.copy();
        other.setDirectory(true);
        assertFalse(file.equals(other));
        other = file.copy();
        other.setPath("/c");
        assertFalse(file.equals(other));
        assertTrue(file.equals(file.copy()));
    }
}
