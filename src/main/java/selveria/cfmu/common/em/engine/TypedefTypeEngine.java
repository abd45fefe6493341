/*
 * Adapts a TypedefEngine to the TypeEngine interface so a typedef can stand wherever a TypeEngine
 * is expected. Each call goes to the held TypedefEngine, which mostly hands it on to its own
 * underlying TypeEngine. This gives a two-step chain: TypedefTypeEngine, then TypedefEngine, then
 * the implementation engine. Only validation adds behaviour on the way.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ArrayTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

/**
 * {@link TypedefTypeEngine}s delegate to the given {@link TypedefEngine}.
 *
 * All operations ({@link TypeEngine#deepEquals(Object, Object, EqualsContext)},
 * {@link TypeEngine#deepEqualsArray(Object, Object, EqualsContext)}, validation, deep copy and delta)
 * are delegated to the equivalent method on the given {@link TypedefEngine}.
 *
 */
public final class TypedefTypeEngine extends TypeEngine {
    /**
     * The single delegate for every call. It is set only in the constructor, so a null argument
     * fails only when a method is first called.
     */
    private TypedefEngine typedefEngine;

    /**
     * Creates a {@link TypedefTypeEngine} referring to the given {@link TypedefEngine}.
     */
    public TypedefTypeEngine(TypedefEngine typedefEngine) {
        this.typedefEngine = typedefEngine;
    }

    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return typedefEngine.getHandledType(context);
    }

    @Override
    public boolean deepEquals(Object o1, Object o2, EqualsContext context) {
        return typedefEngine.deepEquals(o1, o2, context);
    }

    @Override
    public boolean deepEqualsArray(Object a1, Object a2, EqualsContext context) {
        return typedefEngine.deepEqualsArray(a1, a2, context);
    }

    @Override
    public TypeValidationError validate(Object objectValue, ValidateContext context, NMVersion nmversion) {
        // Unlike the other calls, this path can add errors: TypedefEngine runs its manual
        // validator, tagged with the typedef id, only when the underlying engine returned no
        // error.
        return typedefEngine.validate(objectValue, context, nmversion);
    }

    @Override
    public TypeValidationError validateArray(ArrayTypeEngine arrayTypeEngine, Object arrayObject, ValidateContext context, NMVersion nmversion) {
        return typedefEngine.validateArray(arrayTypeEngine, arrayObject, context, nmversion);
    }

    @Override
    public Object deepCopyArray(Object arrayObject, CopyContext context) {
        return typedefEngine.deepCopyArray(arrayObject, context);
    }

    @Override
    public Object deepCopy(Object objectValue, CopyContext context) {
        return typedefEngine.deepCopy(objectValue, context);
    }

    @Override
    public TypeDelta delta(Object leftObject, Object rightObject, DeltaContext context) {
        return typedefEngine.delta(leftObject, rightObject, context);
    }

    @Override
    final public ArrayTypeDelta deltaArray(Object leftArrayObject, Object rightArrayObject, DeltaContext context) {
        return typedefEngine.deltaArray(leftArrayObject, rightArrayObject, context);
    }

    @Override
    public TypeEngine getImplementationTypeEngine() {
        // Resolves through the typedef's underlying engine rather than returning this adapter, so
        // a typedef of a typedef unwinds one level per call.
        return typedefEngine.getImplementationTypeEngine();
    }
}
