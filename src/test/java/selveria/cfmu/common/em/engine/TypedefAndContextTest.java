/*
 * Exercises engine pieces against model types written inside the test: a Name typedef over a
 * string engine with a manual validator, attribute and choice engines keyed by Attr constants, and
 * a hand-written union Shape with its own UnionEngine. start initialises the IEM engine and builds
 * the shared name typedef once before any test; DEFAULT wraps the IEM default validation context
 * and under wraps the test's Role contexts. Each test validates under some context and version and
 * checks which error object comes back and what it holds. Later tests cover deep copy, deep
 * equality and deltas of the union, and how UnionTypeEngine.add and ClassTypeEngine.add merge
 * errors.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.ModelUnion;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.iem.IEMEngine;
import selveria.cfmu.common.iem.delta.ChoiceDelta;
import selveria.cfmu.common.iem.delta.EnumTypeDelta;
import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.delta.UnionTypeDelta;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ChoiceValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.DefaultValidationReport;
import selveria.cfmu.common.iem.validation.IntTypeValidationError;
import selveria.cfmu.common.iem.validation.StringTypeValidationError;
import selveria.cfmu.common.iem.validation.TypedefTypeValidationError;
import selveria.cfmu.common.iem.validation.UnionTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.common.iem.validation.ValidationErrorType;
import selveria.cfmu.common.iem.validation.ValidationErrorUtil;
import selveria.cfmu.cua.NMVersion;

/**
 * Typedefs, manual validators, validation contexts and a union, defined here as a caller's
 * generated model would define them.
 */
public class TypedefAndContextTest {

    /** The caller's own validation contexts. */
    enum Role implements ValidationContext {
        /**
         * STRICT and FORBIDDEN get their own engines and presence rules in the attribute test,
         * LOOSE is listed only as an affecting context, and OTHER appears in no map, so it falls
         * back to the default engine.
         */
        STRICT, FORBIDDEN, LOOSE, OTHER;

        /**
         * None of these contexts reports itself as default, unlike the IEM DEFAULT constant.
         */
        public boolean isDefault() {
            return false;
        }
    }

    /**
     * Attribute keys for the engines below; only legacy depends on the version.
     */
    enum Attr implements Versioned {
        name, count, total, legacy;

        /**
         * legacy is supported only when the first version number formats as "24": CURRENT_VERSION
         * 24.0.0 gives "24" and passes, 23.1 gives "23" and fails. Every other constant is
         * supported by any version.
         */
        public boolean isSupportedBy(NMVersion version) {
            return this != legacy || version.format(1).equals("24");
        }
    }

    /**
     * Keys of the manual-error map; the tests read them back by name, such as "RESERVED" and
     * "DUPLICATE".
     */
    enum NameError { RESERVED, DUPLICATE }

    /**
     * Manual check run by the Name typedef once the string engine has accepted the value; the
     * value must be non-null since equals is called on it.
     */
    static final class NameValidator extends ManualValidator<String, NameError> {
        public Map<NameError, List<ValidationError>> validate(String value, ValidateContext context, NMVersion version) {
            Map<NameError, List<ValidationError>> errors = null;
            // Only the exact value "root" is reserved; the error records the value, the reason and
            // the relative location "name".
            if (value.equals("root")) {
                errors = ValidationErrorUtil.addErrors(errors, NameError.RESERVED,
                        ValidationErrorUtil.addValidationError(null, ValidationErrorType.INVALID_VALUE, value, "reserved", "name"));
            }
            // Duplicates are looked for among the comma-separated parts. For "a,b,a,a" the test
            // expects two DUPLICATE errors and no RESERVED key; for "ab,cd" it expects the typedef
            // to report nothing at all.
            return ValidationErrorUtil.addErrors(errors, NameError.DUPLICATE,
                    ValidationErrorUtil.validateDuplicateArray("name", value.split(",")));
        }
    }

    /** Rejects every value, so a test can see whether the manual validator ran. */
    static final class RejectAll extends ManualValidator<Object, NameError> {
        /**
         * Always returns a RESERVED error, whatever the value, including null, which
         * String.valueOf turns into "null".
         */
        public Map<NameError, List<ValidationError>> validate(Object value, ValidateContext context, NMVersion version) {
            return ValidationErrorUtil.addErrors(null, NameError.RESERVED,
                    ValidationErrorUtil.createValidationError(ValidationErrorType.INVALID_VALUE, String.valueOf(value), "none"));
        }
    }

    /**
     * Lets the tests build a TypedefEngine from a type id, a base type engine and a manual
     * validator.
     */
    static final class Typedef extends TypedefEngine {
        Typedef(String typeId, TypeEngine typeEngine, ManualValidator<?, ?> validator) {
            super(typeId, typeEngine, validator);
        }
    }

    /**
     * Built once in start and shared by every test that validates names.
     */
    private static Typedef name;
    private static final NMVersion VERSION = NMVersion.CURRENT_VERSION;

    /**
     * Runs once before any test. IEMEngine.initialise does nothing after its first call, so other
     * test classes calling it too is harmless.
     */
    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
        // The pattern "[a-z,]+" lets only lowercase letters and commas through the base string
        // check, so "A" is rejected before NameValidator runs.
        name = new Typedef("Name", new StringTypeEngine(ExchangeModelType.IEM, 1, null, false, false, "[a-z,]+"), new NameValidator());
    }

    /**
     * Wraps a validation context together with the string "role" in the ValidateContext the
     * engines take.
     */
    private static ValidateContext under(ValidationContext context) {
        return new ValidateContext(context, "role");
    }

    private static final ValidateContext DEFAULT = under(selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT);

    /**
     * Returns a mutable HashMap, so a test can add further contexts with put after creating it.
     */
    private static <T> Map<ValidationContext, T> map(ValidationContext key, T value) {
        Map<ValidationContext, T> map = new HashMap<ValidationContext, T>();
        map.put(key, value);
        return map;
    }

    @Test
    public void typedefRunsItsBaseTypeFirstThenTheManualValidator() {
        // Base type first: "A" fails the pattern and the result is the string engine's own error,
        // not a TypedefTypeValidationError.
        assertTrue(name.validate("A", DEFAULT) instanceof StringTypeValidationError);
        assertNull(name.validate("ab,cd", DEFAULT));

        // "root" passes the pattern, so the manual validator runs and its RESERVED error is stored
        // under the key "RESERVED".
        TypedefTypeValidationError reserved = (TypedefTypeValidationError) name.validate("root", DEFAULT);
        assertEquals("Name", reserved.getTypedef());
        ValidationError error = reserved.getManualValidationErrorsMap().get("RESERVED").get(0);
        assertEquals(ValidationErrorType.INVALID_VALUE, error.getType());
        assertEquals("root", error.getValue());
        assertArrayEquals(new String[] { "name" }, error.getRelativeLocations());

        // "a,b,a,a" splits into four parts with three copies of "a"; the only key is DUPLICATE,
        // holding two errors.
        Map<String, List<ValidationError>> duplicates = ((TypedefTypeValidationError) name.validate("a,b,a,a", DEFAULT)).getManualValidationErrorsMap();
        assertEquals(Arrays.asList("DUPLICATE"), Arrays.asList(duplicates.keySet().toArray()));
        assertEquals(2, duplicates.get("DUPLICATE").size());

        // Wrapping the typedef in a TypedefTypeEngine lets an attribute use it; the attribute
        // error names the attribute and carries the typedef's own error.
        AttributeEngine<Attr> attribute = new AttributeEngine<Attr>(Attr.name, true, new TypedefTypeEngine(name), null, null, new HashSet<ValidationContext>());
        AttributeValidationError attributeError = attribute.validate("root", DEFAULT, VERSION);
        assertEquals("name", attributeError.getAttributeName());
        assertEquals("Name", ((TypedefTypeValidationError) attributeError.getTypeValidationError()).getTypedef());
    }

    @Test
    public void primitiveAttributesOfATypedefTypeAllGoThroughTheImplementationEngine() {
        // Both attributes use base engines whose minimum is 0 and the RejectAll validator, which
        // would reject every value if it ran.
        AttributeEngine<Attr> count = new AttributeEngine<Attr>(Attr.count, true,
                new TypedefTypeEngine(new Typedef("Count", new IntTypeEngine(0, null, false, null), new RejectAll())), null, null, new HashSet<ValidationContext>());
        AttributeEngine<Attr> total = new AttributeEngine<Attr>(Attr.total, true,
                new TypedefTypeEngine(new Typedef("Total", new LongTypeEngine(0L, null, false, null), new RejectAll())), null, null, new HashSet<ValidationContext>());
        // 5 and 5L come back clean even though RejectAll rejects everything, so these
        // primitive-valued validate overloads apply only the implementation engine's rules; -1
        // fails its minimum with the base engine's own error type.
        assertNull(total.validate(5L, false, DEFAULT, VERSION));
        assertNull(count.validate(5, false, DEFAULT, VERSION));
        assertTrue(total.validate(-1L, false, DEFAULT, VERSION).getTypeValidationError() instanceof selveria.cfmu.common.iem.validation.LongTypeValidationError);
        assertTrue(count.validate(-1, false, DEFAULT, VERSION).getTypeValidationError() instanceof IntTypeValidationError);
    }

    @Test
    public void attributeEngineResolvesContextualAffectingAndDefaultEngines() {
        // STRICT uses an engine with minimum 10; FORBIDDEN uses the plain wrapper engine but,
        // below, a MUST_BE_NULL presence rule.
        Map<ValidationContext, TypeEngine> engines = map(Role.STRICT, (TypeEngine) new IntWrapperTypeEngine(10, null, false, null));
        engines.put(Role.FORBIDDEN, IntWrapperTypeEngine.instance);
        Map<ValidationContext, AttributePresence> presence = map(Role.STRICT, AttributePresence.CANNOT_BE_NULL);
        presence.put(Role.FORBIDDEN, AttributePresence.MUST_BE_NULL);
        // The default engine has minimum 0, true marks the attribute as allowing null in the
        // default context, and STRICT and LOOSE are the affecting contexts.
        AttributeEngine<Attr> count = new AttributeEngine<Attr>(Attr.count, true, new IntWrapperTypeEngine(0, null, false, null),
                engines, presence, new HashSet<ValidationContext>(Arrays.asList(Role.STRICT, Role.LOOSE)));

        // Default context: 5 passes, null passes because the attribute allows it, and -1 fails the
        // minimum of 0.
        assertNull(count.validate(5, DEFAULT, VERSION));
        assertNull(count.validate(null, DEFAULT, VERSION));
        assertNotNull(count.validate(-1, DEFAULT, VERSION));
        // OTHER is in no map, so the default engine applies and -1 still fails.
        assertNotNull(count.validate(-1, under(Role.OTHER), VERSION));
        assertNull("an affecting context with no engine skips the attribute", count.validate(-1, under(Role.LOOSE), VERSION));
        // Under STRICT, 5 is below the minimum of 10 and the error reports 10 as the violated
        // minimum; null is rejected by the CANNOT_BE_NULL rule.
        assertEquals(10, ((IntTypeValidationError) count.validate(5, under(Role.STRICT), VERSION).getTypeValidationError()).getMinViolation());
        assertEquals(AttributePresence.CANNOT_BE_NULL, count.validate(null, under(Role.STRICT), VERSION).getPresenceViolation());
        // Under FORBIDDEN any present value breaks MUST_BE_NULL, through both the object and the
        // primitive overloads; passing true as the null flag satisfies it.
        assertEquals(AttributePresence.MUST_BE_NULL, count.validate(5, under(Role.FORBIDDEN), VERSION).getPresenceViolation());
        assertEquals(AttributePresence.MUST_BE_NULL, count.validate(5, false, under(Role.FORBIDDEN), VERSION).getPresenceViolation());
        assertNull(count.validate(0, true, under(Role.FORBIDDEN), VERSION));

        // false makes the attribute mandatory, so the primitive overload with the null flag set is
        // reported as CANNOT_BE_NULL.
        AttributeEngine<Attr> mandatory = new AttributeEngine<Attr>(Attr.count, false, IntTypeEngine.instance, null, null, new HashSet<ValidationContext>());
        assertEquals(AttributePresence.CANNOT_BE_NULL, mandatory.validate(0, true, DEFAULT, VERSION).getPresenceViolation());
    }

    @Test
    public void anAttributeTheVersionDoesNotSupportIsReported() {
        // Attr.legacy is supported only by version 24, and 23.1 is not.
        AttributeEngine<Attr> legacy = new AttributeEngine<Attr>(Attr.legacy, false, IntTypeEngine.instance, null, null, new HashSet<ValidationContext>());
        NMVersion old = NMVersion.getNMVersion(new int[] { 23, 1 });
        // An absent value raises nothing even under an unsupported version; a present one, through
        // either overload, reports the version formatted as "23.1.0", the missing third number
        // shown as 0.
        assertNull(legacy.validate(0, true, DEFAULT, old));
        AttributeValidationError error = legacy.validate(1, false, DEFAULT, old);
        assertEquals("23.1.0", error.getUnsupportedVersion());
        assertEquals("23.1.0", legacy.validate("x", DEFAULT, old).getUnsupportedVersion());
        assertNull(legacy.validate(1, false, DEFAULT, VERSION));

        // Shows the report layout: the class line, then the attribute line indented under it.
        DefaultValidationReport report = new DefaultValidationReport();
        report.report(ClassTypeEngine.add("Legacy", null, new java.util.ArrayList<AttributeValidationError>(Arrays.asList(error)), null));
        assertEquals(" - class Legacy\n   - attribute legacy is not supported by version 23.1.0", report.asString());
    }

    @Test
    public void choiceEngineResolvesContextsAndTreatsOneNullSideAsUnequal() {
        // Default engine minimum 0, STRICT minimum 10, and LOOSE as an affecting context with no
        // engine of its own.
        ChoiceEngine<Attr> choice = new ChoiceEngine<Attr>(Attr.count, new IntWrapperTypeEngine(0, null, false, null),
                map(Role.STRICT, (TypeEngine) new IntWrapperTypeEngine(10, null, false, null)), new HashSet<ValidationContext>(Arrays.asList(Role.LOOSE)));
        assertNull(choice.validate(Integer.valueOf(5), DEFAULT, VERSION));
        // A null value for a non-void choice is a presence violation; a void choice accepts null.
        assertTrue(choice.validate((Object) null, DEFAULT, VERSION).getPresenceViolation());
        assertEquals("count", choice.validate(Integer.valueOf(5), under(Role.STRICT), VERSION).getDiscriminant());
        // LOOSE skips the check, so -5 passes; OTHER falls back to the default engine, which
        // rejects it.
        assertNull(choice.validate(Integer.valueOf(-5), under(Role.LOOSE), VERSION));
        assertNotNull(choice.validate(Integer.valueOf(-5), under(Role.OTHER), VERSION));
        assertNull(new ChoiceEngine<Attr>(Attr.name, VoidTypeEngine.instance, null, new HashSet<ValidationContext>()).validate((Object) null, DEFAULT, VERSION));

        // The boolean after each value marks that side as null: one null side is unequal, two null
        // sides are equal whatever the values (5 and 7), and two present sides compare their
        // values.
        assertFalse(choice.deepEquals(5, true, 5, false, null));
        assertFalse(choice.deepEquals(5L, false, 5L, true, null));
        assertFalse(choice.deepEquals(true, true, true, false, null));
        assertTrue(choice.deepEquals(5, true, 7, true, null));
        assertTrue(choice.deepEquals(5, false, 5, false, null));
        assertFalse(choice.deepEquals(5, false, 6, false, null));
        // A delta names the choice by its discriminant, and equal values give no delta at all.
        assertEquals("count", choice.delta(1, 2, new DeltaContext()).getDiscriminant());
        assertNull(choice.delta(1, 1, new DeltaContext()));
    }

    /** A union of the caller's own: a count or a name. */
    static final class Shape implements ModelUnion {
        /**
         * Every choice is supported by every version.
         */
        enum Choice implements Versioned {
            count, name;

            public boolean isSupportedBy(NMVersion version) {
                return true;
            }
        }

        static final String TYPE_ID = "test_Shape";
        Choice discriminant;
        Object value;

        Shape(Choice discriminant, Object value) {
            this.discriminant = discriminant;
            this.value = value;
        }

        /**
         * Holds one choice engine per discriminant: count requires an Integer of at least 0, name
         * takes any String.
         */
        static final class Engine extends UnionEngine {
            static final Engine instance = new Engine();
            final Map<Choice, ChoiceEngine<Choice>> choices = new HashMap<Choice, ChoiceEngine<Choice>>();

            Engine() {
                super(Shape.class);
                choices.put(Choice.count, new ChoiceEngine<Choice>(Choice.count, new IntWrapperTypeEngine(0, null, false, null), null, new HashSet<ValidationContext>()));
                choices.put(Choice.name, new ChoiceEngine<Choice>(Choice.name, StringTypeEngine.instance, null, new HashSet<ValidationContext>()));
            }

            /**
             * Nothing to prepare; the choices are filled in the constructor.
             */
            protected void initialise() {
            }
        }

        public String typeId() {
            return TYPE_ID;
        }

        /**
         * The union is its own delta identity.
         */
        public Object deltaId() {
            return this;
        }

        public boolean isSupportedBy(NMVersion version) {
            return true;
        }

        /**
         * Both String overloads validate under the IEM default context, not under the given
         * string.
         */
        public UnionTypeValidationError validate(String role) {
            return validate(under(selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT), VERSION);
        }

        public UnionTypeValidationError validate(String role, NMVersion version) {
            return validate(under(selveria.cfmu.common.iem.validation.ValidationContext.DEFAULT), version);
        }

        public UnionTypeValidationError validate(ValidateContext context) {
            return validate(context, VERSION);
        }

        /**
         * With no discriminant the choice is not checked and add records a discriminant presence
         * violation; add returns null when there is nothing to report.
         */
        public UnionTypeValidationError validate(ValidateContext context, NMVersion version) {
            ChoiceValidationError choiceError = discriminant == null ? null : Engine.instance.choices.get(discriminant).validate(value, context, version);
            return UnionTypeEngine.add(TYPE_ID, null, choiceError, discriminant == null, null);
        }

        public UnionTypeDelta delta(ModelObject other) {
            return delta(other, new DeltaContext());
        }

        public UnionTypeDelta delta(ModelObject other, DeltaContext context) {
            Shape that = (Shape) other;
            UnionTypeDelta delta = null;
            // Three cases: the other union is null, the discriminants differ, or the values are
            // compared by the shared choice. A null other is recorded as a null delta from FALSE
            // on this side to TRUE on the other.
            if (that == null) {
                delta = new UnionTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else if (discriminant != that.discriminant) {
                // Different choices are reported as a change of discriminant name, such as count
                // to name, without comparing the values.
                delta = new UnionTypeDelta();
                EnumTypeDelta discriminantDelta = new EnumTypeDelta();
                discriminantDelta.setValueDelta(StringTypeEngine.instance.delta(discriminant.name(), that.discriminant.name(), context));
                delta.setDiscriminantDelta(discriminantDelta);
            } else {
                // Same choice: the choice engine compares the values, and a null result means no
                // difference, so the union delta stays null.
                ChoiceDelta choiceDelta = Engine.instance.choices.get(discriminant).delta(value, that.value, context);
                if (choiceDelta != null) {
                    delta = new UnionTypeDelta();
                    delta.setChoiceDelta(choiceDelta);
                }
            }
            return delta;
        }

        /**
         * Unions are equal only when the other is a Shape with the same discriminant and the
         * choice engine finds the values equal.
         */
        public boolean deepEquals(ComplexModelObject other, EqualsContext context) {
            return other instanceof Shape && discriminant == ((Shape) other).discriminant
                    && Engine.instance.choices.get(discriminant).deepEquals(value, ((Shape) other).value, context);
        }

        public Shape copy() {
            return deepCopy(new CopyContext(ExchangeModelType.IEM));
        }

        /**
         * The discriminant is an enum constant and is shared; the value is copied through the
         * choice engine.
         */
        public Shape deepCopy(CopyContext context) {
            return new Shape(discriminant, Engine.instance.choices.get(discriminant).deepCopy(value, context));
        }
    }

    @Test
    public void unionTypeEngineValidatesCopiesComparesAndDiffsAUnion() {
        UnionTypeEngine engine = new UnionTypeEngine(Shape.Engine.instance);
        assertNull(engine.validate(new Shape(Shape.Choice.count, 3), DEFAULT, VERSION));
        // -3 breaks the count minimum of 0, so the union error carries the Shape type id and a
        // choice error for "count".
        UnionTypeValidationError error = (UnionTypeValidationError) engine.validate(new Shape(Shape.Choice.count, -3), DEFAULT, VERSION);
        assertEquals("test_Shape", error.getTypeId());
        assertEquals("count", error.getChoiceValidationError().getDiscriminant());
        assertTrue(((UnionTypeValidationError) engine.validate(new Shape(null, null), DEFAULT, VERSION)).getDiscriminantPresenceViolation());

        // The copy is a distinct object yet deep-equal to the original; changing the name value
        // from "a" to "b" breaks equality.
        Shape shape = new Shape(Shape.Choice.name, "a");
        Shape copy = (Shape) engine.deepCopy(shape, new CopyContext(ExchangeModelType.IEM));
        assertNotSame(shape, copy);
        assertTrue(engine.deepEquals(shape, copy, new EqualsContext(ExchangeModelType.IEM)));
        assertFalse(engine.deepEquals(shape, new Shape(Shape.Choice.name, "b"), new EqualsContext(ExchangeModelType.IEM)));

        // Equal unions give no delta; count 1 against name "a" gives a discriminant delta whose
        // right side is "name".
        assertNull(engine.delta(shape, copy, new DeltaContext()));
        assertEquals("name", engine.delta(new Shape(Shape.Choice.count, 1), shape, new DeltaContext()).getDiscriminantDelta().getValueDelta().getRight());
        // Same discriminant: the delta carries the count engine's IntTypeDelta, with right side 2
        // for 1 against 2.
        IntTypeDelta countDelta = (IntTypeDelta) engine.delta(new Shape(Shape.Choice.count, 1), new Shape(Shape.Choice.count, 2), new DeltaContext()).getChoiceDelta().getTypeDelta();
        assertEquals(Integer.valueOf(2), countDelta.getRight());
        // With a null left union, the null delta's left side is TRUE.
        assertEquals(Boolean.TRUE, engine.delta(null, shape, new DeltaContext()).getNullDelta().getLeft());
    }

    @Test
    public void addMergesChoiceManualAndDiscriminantErrors() {
        // No existing error, no choice error and no presence violation add up to null.
        assertNull(UnionTypeEngine.add("U", null, null, false, null));
        UnionTypeValidationError error = UnionTypeEngine.add("U", null, null, true, new String[] { "a", "b" });
        ChoiceValidationError choice = new ChoiceValidationError();
        // Adding to an existing error returns that same object, appends the manual strings, so a,b
        // then c gives a,b,c, sets the choice error and keeps the presence violation.
        assertSame(error, UnionTypeEngine.add("U", error, choice, false, new String[] { "c" }));
        assertArrayEquals(new String[] { "a", "b", "c" }, error.getManualValidationErrors());
        assertSame(choice, error.getChoiceValidationError());
        assertTrue(error.getDiscriminantPresenceViolation());

        AttributeValidationError first = new AttributeValidationError();
        AttributeValidationError second = new AttributeValidationError();
        // ClassTypeEngine.add creates an error on the first call and merges into it on later ones.
        ClassTypeValidationError classError = ClassTypeEngine.add("C", null, new java.util.ArrayList<AttributeValidationError>(Arrays.asList(first)), new String[] { "x" });
        Map<String, List<ValidationError>> manual = new HashMap<String, List<ValidationError>>();
        manual.put("K", new java.util.ArrayList<ValidationError>(Arrays.asList(new ValidationError())));
        ClassTypeEngine.add("C", classError, new java.util.ArrayList<AttributeValidationError>(Arrays.asList(second)), new String[] { "y" }, manual);
        ClassTypeEngine.add("C", classError, null, null, manual);
        // Attribute errors added later come first, giving second before first, while manual
        // strings keep call order, x then y; merging the one-error map twice leaves two errors
        // under K.
        assertArrayEquals(new AttributeValidationError[] { second, first }, classError.getAttributeValidationErrors());
        assertArrayEquals(new String[] { "x", "y" }, classError.getManualValidationErrors());
        assertEquals(2, classError.getManualValidationErrorsMap().get("K").size());
        // Nothing to report gives null.
        assertNull(ClassTypeEngine.add("C", null, null, null, null));
    }
}
