/*
 * Builds and installs the one IEM engine. initialise passes a single IEMEngine to
 * Engine.initialise under ExchangeModelType.IEM, guarded by a static flag and the class lock. The
 * constructor makes every registration call: Java primitive and wrapper classes, String and
 * EM_Void go to their type engines, then each model enum and model class goes in by its TYPE_ID.
 * Enum engines are registered with no type engine. Each class engine is paired with one
 * ClassTypeEngine built at registration. The remaining methods answer the base engine's reflective
 * requests directly with java.lang.reflect and java.util.regex.
 */
package selveria.cfmu.common.iem;

import selveria.cfmu.common.em.EM_Void;
import selveria.cfmu.common.em.engine.BooleanTypeEngine;
import selveria.cfmu.common.em.engine.BooleanWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ByteTypeEngine;
import selveria.cfmu.common.em.engine.ByteWrapperTypeEngine;
import selveria.cfmu.common.em.engine.CharTypeEngine;
import selveria.cfmu.common.em.engine.CharWrapperTypeEngine;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.DoubleTypeEngine;
import selveria.cfmu.common.em.engine.DoubleWrapperTypeEngine;
import selveria.cfmu.common.em.engine.Engine;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EnumEngine;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.FloatTypeEngine;
import selveria.cfmu.common.em.engine.FloatWrapperTypeEngine;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.em.engine.IntWrapperTypeEngine;
import selveria.cfmu.common.em.engine.LongTypeEngine;
import selveria.cfmu.common.em.engine.LongWrapperTypeEngine;
import selveria.cfmu.common.em.engine.PatternValidator;
import selveria.cfmu.common.em.engine.ShortTypeEngine;
import selveria.cfmu.common.em.engine.ShortWrapperTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.VoidTypeEngine;
import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ByteTypeDelta;
import selveria.cfmu.common.iem.delta.CharTypeDelta;
import selveria.cfmu.common.iem.delta.ChoiceDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.CollectionTypeDelta;
import selveria.cfmu.common.iem.delta.ComplexEMElementTypeDelta;
import selveria.cfmu.common.iem.delta.DoubleTypeDelta;
import selveria.cfmu.common.iem.delta.DynamicTypeDelta;
import selveria.cfmu.common.iem.delta.EMElementTypeDelta;
import selveria.cfmu.common.iem.delta.EnumTypeDelta;
import selveria.cfmu.common.iem.delta.FloatTypeDelta;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.delta.ListTypeDelta;
import selveria.cfmu.common.iem.delta.LongTypeDelta;
import selveria.cfmu.common.iem.delta.MapTypeDelta;
import selveria.cfmu.common.iem.delta.MapValueDelta;
import selveria.cfmu.common.iem.delta.PrimitiveTypeDelta;
import selveria.cfmu.common.iem.delta.SequenceTypeDelta;
import selveria.cfmu.common.iem.delta.SetItemDelta;
import selveria.cfmu.common.iem.delta.SetTypeDelta;
import selveria.cfmu.common.iem.delta.ShortTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.delta.TypedefTypeDelta;
import selveria.cfmu.common.iem.delta.UnionTypeDelta;
import selveria.cfmu.common.iem.delta.VoidTypeDelta;
import selveria.cfmu.common.iem.validation.ArrayTypeValidationError;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ByteTypeValidationError;
import selveria.cfmu.common.iem.validation.ChoiceValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.CollectionTypeValidationError;
import selveria.cfmu.common.iem.validation.ComplexEMElementTypeValidationError;
import selveria.cfmu.common.iem.validation.DomainError;
import selveria.cfmu.common.iem.validation.DomainErrorCategory;
import selveria.cfmu.common.iem.validation.DoubleTypeValidationError;
import selveria.cfmu.common.iem.validation.DynamicTypeValidationError;
import selveria.cfmu.common.iem.validation.EMElementTypeValidationError;
import selveria.cfmu.common.iem.validation.EnumTypeValidationError;
import selveria.cfmu.common.iem.validation.FloatTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.InputArgumentValidationError;
import selveria.cfmu.common.iem.validation.InputValidationReport;
import selveria.cfmu.common.iem.validation.IntTypeValidationError;
import selveria.cfmu.common.iem.validation.ListTypeValidationError;
import selveria.cfmu.common.iem.validation.LongTypeValidationError;
import selveria.cfmu.common.iem.validation.ManualValidationError;
import selveria.cfmu.common.iem.validation.MapEntryValidationError;
import selveria.cfmu.common.iem.validation.MapTypeValidationError;
import selveria.cfmu.common.iem.validation.MethodArgumentValidationError;
import selveria.cfmu.common.iem.validation.MethodResult;
import selveria.cfmu.common.iem.validation.MethodValidationError;
import selveria.cfmu.common.iem.validation.PrimitiveTypeValidationError;
import selveria.cfmu.common.iem.validation.SetTypeValidationError;
import selveria.cfmu.common.iem.validation.ShortTypeValidationError;
import selveria.cfmu.common.iem.validation.StringTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.common.iem.validation.TypedefTypeValidationError;
import selveria.cfmu.common.iem.validation.UnionTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.common.iem.validation.ValidationErrorType;
import selveria.cfmu.common.iem.validation.ValidationStatus;

import java.lang.reflect.Array;
import java.util.regex.Pattern;

/**
 * The Engine of the internal model (IEM): registers every model class, model enum and primitive
 * type engine of the IEM, and implements the reflective operations with plain Java reflection.
 */
public final class IEMEngine extends Engine {

	/**
	 * False until the first initialise completes. It is read and written only inside the
	 * synchronized initialise, so every thread sees the value the last caller left.
	 */
	private static boolean started;

	/**
	 * Stores one IEMEngine as the IEM Engine and initialises it; later calls do nothing. Call it
	 * once before using model objects.
	 */
	public static synchronized void initialise() {
		// Repeated calls return here without building anything, so Engine.initialise receives at
		// most one IEMEngine through this method. The engine is constructed inside the guard, so
		// the whole registration below also runs at most once.
		if (!started) {
			// The flag is set only after Engine.initialise returns normally; if the constructor or
			// Engine.initialise throws, started stays false and the next call tries again from
			// scratch.
			Engine.initialise(ExchangeModelType.IEM, new IEMEngine());
			started = true;
		}
	}

	/**
	 * Private, so initialise is the only way to obtain an instance and the registrations below are
	 * made once per engine.
	 */
	private IEMEngine() {

		// Wrapper classes and primitive classes are distinct Class objects (Integer.class is not
		// int.class), so each gets its own registration and a field of either kind finds its own
		// engine.
		registerPrimitive(Boolean.class, BooleanWrapperTypeEngine.instance);
		registerPrimitive(Byte.class, ByteWrapperTypeEngine.instance);
		registerPrimitive(Character.class, CharWrapperTypeEngine.instance);
		registerPrimitive(Double.class, DoubleWrapperTypeEngine.instance);
		registerPrimitive(Float.class, FloatWrapperTypeEngine.instance);
		registerPrimitive(Integer.class, IntWrapperTypeEngine.instance);
		registerPrimitive(Long.class, LongWrapperTypeEngine.instance);
		registerPrimitive(Short.class, ShortWrapperTypeEngine.instance);
		registerPrimitive(boolean.class, BooleanTypeEngine.instance);
		registerPrimitive(byte.class, ByteTypeEngine.instance);
		registerPrimitive(char.class, CharTypeEngine.instance);
		registerPrimitive(double.class, DoubleTypeEngine.instance);
		registerPrimitive(float.class, FloatTypeEngine.instance);
		registerPrimitive(int.class, IntTypeEngine.instance);
		registerPrimitive(long.class, LongTypeEngine.instance);
		registerPrimitive(short.class, ShortTypeEngine.instance);
		// String and the EM_Void result marker are registered through the same primitive call as
		// the numeric types; EM_Void is paired with the void type engine.
		registerPrimitive(String.class, StringTypeEngine.instance);
		registerPrimitive(EM_Void.class, VoidTypeEngine.instance);

		// Each register call below picks one of the two overloads at compile time from the
		// declared type of its Engine.instance argument: an EnumEngine goes through registerEnum,
		// a ClassEngine through registerClass.
		register(AttributePresence.TYPE_ID, AttributePresence.Engine.instance);
		register(DomainErrorCategory.TYPE_ID, DomainErrorCategory.Engine.instance);
		register(ManualValidationError.TYPE_ID, ManualValidationError.Engine.instance);
		register(ValidationErrorType.TYPE_ID, ValidationErrorType.Engine.instance);
		register(ValidationStatus.TYPE_ID, ValidationStatus.Engine.instance);

		// Model classes follow, each mapped from its TYPE_ID to its Engine singleton; this
		// includes the delta and validation-error classes, which are model classes registered the
		// same way as FileInfo and Pair.
		register(FileInfo.TYPE_ID, FileInfo.Engine.instance);
		register(Pair.TYPE_ID, Pair.Engine.instance);
		register(ArrayTypeDelta.TYPE_ID, ArrayTypeDelta.Engine.instance);
		register(AttributeDelta.TYPE_ID, AttributeDelta.Engine.instance);
		register(BooleanTypeDelta.TYPE_ID, BooleanTypeDelta.Engine.instance);
		register(ByteTypeDelta.TYPE_ID, ByteTypeDelta.Engine.instance);
		register(CharTypeDelta.TYPE_ID, CharTypeDelta.Engine.instance);
		register(ChoiceDelta.TYPE_ID, ChoiceDelta.Engine.instance);
		register(ClassTypeDelta.TYPE_ID, ClassTypeDelta.Engine.instance);
		register(CollectionTypeDelta.TYPE_ID, CollectionTypeDelta.Engine.instance);
		register(ComplexEMElementTypeDelta.TYPE_ID, ComplexEMElementTypeDelta.Engine.instance);
		register(DoubleTypeDelta.TYPE_ID, DoubleTypeDelta.Engine.instance);
		register(DynamicTypeDelta.TYPE_ID, DynamicTypeDelta.Engine.instance);
		register(EMElementTypeDelta.TYPE_ID, EMElementTypeDelta.Engine.instance);
		register(EnumTypeDelta.TYPE_ID, EnumTypeDelta.Engine.instance);
		register(FloatTypeDelta.TYPE_ID, FloatTypeDelta.Engine.instance);
		register(IndexedItemDelta.TYPE_ID, IndexedItemDelta.Engine.instance);
		register(IntTypeDelta.TYPE_ID, IntTypeDelta.Engine.instance);
		register(ListTypeDelta.TYPE_ID, ListTypeDelta.Engine.instance);
		register(LongTypeDelta.TYPE_ID, LongTypeDelta.Engine.instance);
		register(MapTypeDelta.TYPE_ID, MapTypeDelta.Engine.instance);
		register(MapValueDelta.TYPE_ID, MapValueDelta.Engine.instance);
		register(PrimitiveTypeDelta.TYPE_ID, PrimitiveTypeDelta.Engine.instance);
		register(SequenceTypeDelta.TYPE_ID, SequenceTypeDelta.Engine.instance);
		register(SetItemDelta.TYPE_ID, SetItemDelta.Engine.instance);
		register(SetTypeDelta.TYPE_ID, SetTypeDelta.Engine.instance);
		register(ShortTypeDelta.TYPE_ID, ShortTypeDelta.Engine.instance);
		register(StringTypeDelta.TYPE_ID, StringTypeDelta.Engine.instance);
		register(TypeDelta.TYPE_ID, TypeDelta.Engine.instance);
		register(TypedefTypeDelta.TYPE_ID, TypedefTypeDelta.Engine.instance);
		register(UnionTypeDelta.TYPE_ID, UnionTypeDelta.Engine.instance);
		register(VoidTypeDelta.TYPE_ID, VoidTypeDelta.Engine.instance);
		register(ArrayTypeValidationError.TYPE_ID, ArrayTypeValidationError.Engine.instance);
		register(AttributeValidationError.TYPE_ID, AttributeValidationError.Engine.instance);
		register(ByteTypeValidationError.TYPE_ID, ByteTypeValidationError.Engine.instance);
		register(ChoiceValidationError.TYPE_ID, ChoiceValidationError.Engine.instance);
		register(ClassTypeValidationError.TYPE_ID, ClassTypeValidationError.Engine.instance);
		register(CollectionTypeValidationError.TYPE_ID, CollectionTypeValidationError.Engine.instance);
		register(ComplexEMElementTypeValidationError.TYPE_ID, ComplexEMElementTypeValidationError.Engine.instance);
		register(DomainError.TYPE_ID, DomainError.Engine.instance);
		register(DoubleTypeValidationError.TYPE_ID, DoubleTypeValidationError.Engine.instance);
		register(DynamicTypeValidationError.TYPE_ID, DynamicTypeValidationError.Engine.instance);
		register(EMElementTypeValidationError.TYPE_ID, EMElementTypeValidationError.Engine.instance);
		register(EnumTypeValidationError.TYPE_ID, EnumTypeValidationError.Engine.instance);
		register(FloatTypeValidationError.TYPE_ID, FloatTypeValidationError.Engine.instance);
		register(IndexedItemValidationError.TYPE_ID, IndexedItemValidationError.Engine.instance);
		register(InputArgumentValidationError.TYPE_ID, InputArgumentValidationError.Engine.instance);
		register(InputValidationReport.TYPE_ID, InputValidationReport.Engine.instance);
		register(IntTypeValidationError.TYPE_ID, IntTypeValidationError.Engine.instance);
		register(ListTypeValidationError.TYPE_ID, ListTypeValidationError.Engine.instance);
		register(LongTypeValidationError.TYPE_ID, LongTypeValidationError.Engine.instance);
		register(MapEntryValidationError.TYPE_ID, MapEntryValidationError.Engine.instance);
		register(MapTypeValidationError.TYPE_ID, MapTypeValidationError.Engine.instance);
		register(MethodArgumentValidationError.TYPE_ID, MethodArgumentValidationError.Engine.instance);
		register(MethodResult.TYPE_ID, MethodResult.Engine.instance);
		register(MethodValidationError.TYPE_ID, MethodValidationError.Engine.instance);
		register(PrimitiveTypeValidationError.TYPE_ID, PrimitiveTypeValidationError.Engine.instance);
		register(SetTypeValidationError.TYPE_ID, SetTypeValidationError.Engine.instance);
		register(ShortTypeValidationError.TYPE_ID, ShortTypeValidationError.Engine.instance);
		register(StringTypeValidationError.TYPE_ID, StringTypeValidationError.Engine.instance);
		register(TypeValidationError.TYPE_ID, TypeValidationError.Engine.instance);
		register(TypedefTypeValidationError.TYPE_ID, TypedefTypeValidationError.Engine.instance);
		register(UnionTypeValidationError.TYPE_ID, UnionTypeValidationError.Engine.instance);
		register(ValidationError.TYPE_ID, ValidationError.Engine.instance);
	}

	/**
	 * Wraps an enum engine in an EngineInfo carrying the type id and the Java class name taken
	 * from enumEngine.getType(). The enum engine is captured by the anonymous class and returned
	 * on each request.
	 */
	private void register(String typeId, final EnumEngine enumEngine) {
		registerEnum(new EngineInfo<EnumEngine, Void>(typeId, enumEngine.getType().getName()) {
			protected EnumEngine getUDEngine() {
				return enumEngine;
			}

			// Enums get no separate type engine here: the type parameter is Void and null, its
			// only value, is returned.
			protected Void getUDTypeEngine() {
				return null;
			}
		});
	}

	/**
	 * One ClassTypeEngine is built per class, before registerClass is called, and captured by the
	 * anonymous EngineInfo, so every getUDTypeEngine call returns that same instance rather than a
	 * new one.
	 */
	private void register(String typeId, final ClassEngine classEngine) {
		final ClassTypeEngine classTypeEngine = new ClassTypeEngine(classEngine);
		registerClass(new EngineInfo<ClassEngine, ClassTypeEngine>(typeId, classEngine.getType().getName()) {
			protected ClassEngine getUDEngine() {
				return classEngine;
			}

			protected ClassTypeEngine getUDTypeEngine() {
				return classTypeEngine;
			}
		});
	}

	/**
	 * Class.cast returns null for a null object and throws ClassCastException when the object is
	 * not an instance of expectedClass.
	 */
	public <T> T cast(Class<T> expectedClass, Object object) {
		return expectedClass.cast(object);
	}

	/**
	 * Needs a no-argument constructor. getDeclaredConstructor finds it whatever its access, but
	 * newInstance still fails on an inaccessible one; missing constructors, access failures and
	 * exceptions thrown by the constructor itself all arrive as ReflectiveOperationException and
	 * are rethrown unchecked as EngineException.
	 */
	public <T> T newInstance(Class<T> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new EngineException(e);
		}
	}

	/**
	 * type is the component type, not the array type: (int.class, 3) gives an int[3] and
	 * (String.class, 0) an empty String[]. A negative length throws NegativeArraySizeException.
	 */
	public Object newArrayInstance(Class<?> type, int length) {
		return Array.newInstance(type, length);
	}

	/**
	 * Argument order matters: (Number.class, Integer.class) is true, (Integer.class, Number.class)
	 * is false, and any class is assignable from itself.
	 */
	public boolean isClassAssignableFrom(Class<?> superclass, Class<?> subclass) {
		return superclass.isAssignableFrom(subclass);
	}

	/**
	 * Class.getComponentType gives String.class for String[].class and null when the class is not
	 * an array class.
	 */
	public Class<?> getArrayClassComponentType(Class<?> arrayClass) {
		return arrayClass.getComponentType();
	}

	/**
	 * A java.util.regex validator; a value matches only when the whole value matches the pattern.
	 */
	public PatternValidator newPatternValidator(final String pattern) {
		// Compilation is deferred: compile must be called before matches, since compiled stays
		// null until then. A malformed pattern therefore throws PatternSyntaxException from
		// compile, not from this method. Matcher.matches needs the whole value to match, so
		// "[a-z]+" accepts "abc" but rejects "abc1" and the empty string.
		return new PatternValidator() {

			// Per validator instance; null until compile runs, and replaced by a fresh Pattern if
			// compile is called again.
			private Pattern compiled;

			public void compile() {
				this.compiled = Pattern.compile(pattern);
			}

			public boolean matches(String value) {
				return this.compiled.matcher(value).matches();
			}

			public String pattern() {
				// Returns the source string exactly as given, whether or not compile has run.
				return pattern;
			}
		};
	}
}
