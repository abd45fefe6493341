/*
 * Defines the abstract base for deltas between primitive values, such as booleans, numbers, chars
 * and strings, and adds no attributes of its own to what TypeDelta carries. Equality, validation,
 * copying and attribute diffing each run the TypeDelta logic first and then contribute nothing
 * further, so a subclass only has to add its own left and right values. The nested Engine
 * describes the type as abstract and refuses to create instances, and Discriminator maps the type
 * id that a concrete subclass reports onto one of its constants.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

public abstract class PrimitiveTypeDelta extends TypeDelta {

    private static final long     serialVersionUID = 1;
    /**
     * One constant per concrete primitive delta type; each name has to match exactly the string
     * that subtype returns from typeId(Class) so that valueOf can resolve it.
     */
    public static enum Discriminator{
        common_delta_BooleanTypeDelta,
        common_delta_LongTypeDelta,
        common_delta_ShortTypeDelta,
        common_delta_CharTypeDelta,
        common_delta_ByteTypeDelta,
        common_delta_StringTypeDelta,
        common_delta_DoubleTypeDelta,
        common_delta_VoidTypeDelta,
        common_delta_IntTypeDelta,
        common_delta_FloatTypeDelta
    }
    /**
     * Asks the object for its id as seen from this class, so a subclass override decides the
     * answer; Enum.valueOf throws IllegalArgumentException if the id names no constant.
     */
    public static Discriminator discriminator(PrimitiveTypeDelta parent){
        return Discriminator.valueOf(parent.typeId(PrimitiveTypeDelta.class));
    }
    /**
     * @see selveria.cfmu.common.em.ModelObject#typeId()
     */
    @Override
    public String typeId() {
        return TYPE_ID;
    }


    /**
     * The delta object itself serves as its identity, so two deltas only share an id when they are
     * the same reference.
     */
    @Override
	public Object deltaId() {
		return this;
	}

	/**
     * @see selveria.cfmu.common.em.ModelObject#typeId(java.lang.Class)
     */
    @Override
    public String typeId(Class<?> invokerClass){
        // Answers with this class's id only when the caller is this class or its direct
        // superclass, TypeDelta; any other invoker class is passed up the hierarchy unchanged.
        if (invokerClass != PrimitiveTypeDelta.class && invokerClass != PrimitiveTypeDelta.class.getSuperclass()){
            return super.typeId(invokerClass);
        }
        return TYPE_ID;
    }


    @Override
    public int hashCode() {
        int code = super.hashCode();
        return code;
    }

    /**
     * A reference to the same object is equal at once; otherwise the TypeDelta comparison must
     * succeed and the other object must also be a primitive delta, since there are no further
     * fields to compare here.
     */
    @Override
    public boolean deepEquals(final ComplexModelObject equalsTo, EqualsContext context){
        boolean equals = this == equalsTo;
        if (!equals && super.deepEquals(equalsTo, context)){
            if (equalsTo instanceof PrimitiveTypeDelta){
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Merges the superclass result with this level's attribute errors, which are always null, so
     * the merged error depends only on what TypeDelta reported.
     */
    @Override
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version) {
        ClassTypeValidationError              error                        = super.validateClass(context, version);
        List<AttributeValidationError>        attributeValidationErrorList = validateAttributes(context, version);
        String []                             emElementErrorsStr                   = null;
        Map<String, List<ValidationError>>    validationErrorsStr                   = null;
        return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList , emElementErrorsStr, validationErrorsStr);
    }

    /**
     * There are no attributes at this level to check, so the result is always null, meaning no
     * attribute errors.
     */
    private static List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version) {
        List<AttributeValidationError> errors = null;
        return errors;
    }

    protected void deepCopyAttributes(PrimitiveTypeDelta copy, CopyContext context){
        super.deepCopyAttributes(copy, context);

    }

    protected List<AttributeDelta> deltaAttributes(PrimitiveTypeDelta that, DeltaContext context) {
        List<AttributeDelta> deltas = super.deltaAttributes(that, context);

        return deltas;
    }

    /**
     * Only the inherited nullDelta attribute is listed, and it is supported by every protocol
     * version.
     */
    public static enum Attributes implements Versioned{

        nullDelta;

        /**
         * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
         */
        @Override
        public boolean isSupportedBy(final NMVersion version){
              return true;
        }
    }

    public static final String
        TYPE_ID = "common_delta_PrimitiveTypeDelta";



    /**
     * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
     */
    @Override
    public boolean isSupportedBy(final NMVersion version) {
        return true;
    }


    @SuppressWarnings("unused")
    public static class Engine extends TypeDelta.Engine{
        /**
         * Registered as abstract and not final, because the concrete primitive deltas extend this
         * type.
         */
        public static final Engine                    instance = new Engine(PrimitiveTypeDelta.class, true, false);

        protected Engine(Class<?> classs, boolean isAbstract, boolean isfinal) {
            super(classs, isAbstract, isfinal);
        }

        @Override
        protected void initialise() {
            super.initialise();

        }

        @Override
        public PrimitiveTypeDelta create(){
            // Always fails, since an abstract type cannot be instantiated through its engine;
            // callers must use a concrete subtype's engine.
            throw new EngineException("Cannot instantiate abstract class \\'selveria.cfmu.common.iem.delta.PrimitiveTypeDelta\\'");
        }
    }

}
