/*
 * Wraps one choice branch, named by an enum constant, and hands copy, equality, delta and
 * validation of that branch's value to a TypeEngine. The engine comes from a default plus optional
 * engines keyed by ValidationContext, all fixed in the constructor. getContextualEngine picks the
 * engine: a null or default context gets the default engine, and a context with its own engine
 * gets that engine. Any other context falls back to the default unless it is listed as affecting,
 * in which case no engine applies. deepCopy, delta and the object deepEquals always pass a null
 * context, so they use the default engine. Results are wrapped in ChoiceDelta or
 * ChoiceValidationError, tagged with the constant's name().
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.delta.ChoiceDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.ChoiceValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ChoiceEngine<CHOICE extends Enum<?>> {
    /**
     * Holds the TypeEngine for one context, so a null ContextualEngine can stand for "no engine
     * for this context".
     */
    private static class ContextualEngine {
        final TypeEngine typeEngine;

        ContextualEngine(TypeEngine typeEngine) {
            this.typeEngine = typeEngine;
        }
    }

    /**
     * Its name() becomes the discriminant on every delta and validation error built here.
     */
    private final CHOICE choice;
    private final ContextualEngine defaultEngine;
    /**
     * Lookups rely on ValidationContext's equals and hashCode; the map is filled only by the
     * constructor.
     */
    private final HashMap<ValidationContext, ContextualEngine> engineMap = new HashMap<>();
    /**
     * Contexts for which a missing entry in engineMap means no engine at all, not a fallback to
     * the default.
     */
    private final HashSet<ValidationContext> affectingValidationContexts = new HashSet<>();

    public ChoiceEngine(CHOICE choice,
            TypeEngine defaultEngine,
            Map<ValidationContext, ? extends TypeEngine> contextualEngines,
            Set<ValidationContext> affectingValidationContexts) {
        this.choice = choice;
        this.defaultEngine = new ContextualEngine(defaultEngine);
        // A null map is allowed and leaves only the default engine.
        if (contextualEngines != null) {
            for (Map.Entry<ValidationContext, ? extends TypeEngine> entry : contextualEngines.entrySet()) {
                engineMap.put(entry.getKey(), new ContextualEngine(entry.getValue()));
            }
        }
        // The set must not be null, because addAll dereferences it. Its elements are copied, so
        // later changes to the caller's set have no effect.
        this.affectingValidationContexts.addAll(affectingValidationContexts);
    }

    private boolean isAffecting(ValidationContext context) {
        return affectingValidationContexts.contains(context);
    }

    /**
     * Example: context X is not default and has no entry in engineMap. If X is in
     * affectingValidationContexts the result is null; otherwise it is the default engine.
     */
    private ContextualEngine getContextualEngine(ValidationContext context) {
        ContextualEngine engine = null;
        if (context == null || context.isDefault()) {
            engine = defaultEngine;
        } else {
            // look for engine under given context
            engine = engineMap.get(context);
            // Only a missing entry reaches this check; a context with its own engine never
            // consults the affecting set.
            if (engine == null) {
                // if context is not affecting the choice, then fall back to default engine
                // if not, then there is no engine
                if (!isAffecting(context)) {
                    engine = defaultEngine;
                }
            }
        }
        return engine;
    }

    /**
     * Returns null only when getContextualEngine finds no engine or the wrapped TypeEngine is
     * itself null.
     */
    private TypeEngine typeEngine(ValidationContext context, boolean useDefaultIfUndefined) {
        ContextualEngine engine = getContextualEngine(context);
        return (engine != null ? engine.typeEngine : null);
    }

    /**
     * A null source gives null without consulting any engine. The cast back to VALUE is unchecked
     * and trusts the engine to return a value of the source's type.
     */
    public <VALUE> VALUE deepCopy(VALUE src, CopyContext context) {
        if (src == null) {
            return null;
        }
        // A null context takes the first branch of getContextualEngine, so this is always the
        // default engine. The null check below covers a null default TypeEngine passed to the
        // constructor.
        TypeEngine typeEngine = typeEngine(null, true);
        if (typeEngine == null) {
            return null;
        }
        return (VALUE) typeEngine.deepCopy(src, context);
    }

    /**
     * Returns null when the type engine reports no difference. Otherwise it returns a ChoiceDelta
     * carrying the choice's name and the type delta.
     */
    public <VALUE> ChoiceDelta delta(VALUE left, VALUE right, DeltaContext context) {
        ChoiceDelta choiceDelta = null;
        // get the engine applying to the default context
        TypeEngine typeEngine = typeEngine(null, true);
        if (typeEngine == null) {
            return null;
        }
        TypeDelta typeDelta = typeEngine.delta(left, right, context);
        if (typeDelta != null) {
            choiceDelta = new ChoiceDelta();
            choiceDelta.setDiscriminant(choice.name());
            choiceDelta.setTypeDelta(typeDelta);
        }
        return choiceDelta;
    }

    /**
     * The identity check also makes two nulls equal. One null against a non-null value is unequal,
     * so the engine only ever sees two non-null values.
     */
    public <VALUE> boolean deepEquals(VALUE left, VALUE right, EqualsContext context) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        TypeEngine typeEngine = typeEngine(null, true);
        if (typeEngine == null) {
            return false;
        }
        return typeEngine.deepEquals(left, right, context);
    }

    /**
     * The primitive overloads count two null-flagged values as equal whatever their payloads, and a
     * value flagged null as unequal to one that is not.
     */
    public boolean deepEquals(boolean left, boolean leftNull,
            boolean right,
            boolean rightNull,
            EqualsContext context) {
        // leftNull == rightNull rules out a mixed pair. When both are flagged null, leftNull
        // short-circuits the payload comparison.
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(byte left, boolean leftNull,
            byte right, boolean rightNull,
            EqualsContext context) {
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(char left, boolean leftNull,
            char right, boolean rightNull,
            EqualsContext context) {
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(double left, boolean leftNull,
            double right, boolean rightNull,
            EqualsContext context) {
        // Uses primitive ==, so unflagged NaN never equals NaN, while 0.0 equals -0.0.
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(float left, boolean leftNull,
            float right, boolean rightNull,
            EqualsContext context) {
        // Same primitive == rule as double: NaN is unequal to itself and 0.0f equals -0.0f.
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(int left, boolean leftNull,
            int right, boolean rightNull,
            EqualsContext context) {
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(long left, boolean leftNull,
            long right, boolean rightNull,
            EqualsContext context) {
        return leftNull == rightNull && (leftNull || left == right);
    }

    public boolean deepEquals(short left, boolean leftNull,
            short right, boolean rightNull,
            EqualsContext context) {
        return leftNull == rightNull && (leftNull || left == right);
    }

    /**
     * With no ValidateContext the default engine is used. When the context resolves to no engine,
     * the method returns null, so the value is reported as valid.
     */
    public <VALUE> ChoiceValidationError validate(VALUE value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            // A null value is a presence violation unless the engine is a VoidTypeEngine. In that
            // case the null goes on to that engine's validate.
            if (value == null && !(contextualEngine.typeEngine instanceof VoidTypeEngine)) {
                // instance is null -> generate presence violation (unless type is void)
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setPresenceViolation(true);
            } else {
                // A null result from the engine means no error, and the method then returns null
                // too.
                TypeValidationError typeValidationError = contextualEngine.typeEngine.validate(value, context, version);
                if (typeValidationError != null) {
                    error = new ChoiceValidationError();
                    error.setDiscriminant(choice.name());
                    error.setTypeValidationError(typeValidationError);
                }
            }
        }
        return error;
    }

    /**
     * A primitive cannot be null, so there is no presence check. The engine is unwrapped with
     * getImplementationTypeEngine and cast to BooleanTypeEngine, which throws ClassCastException
     * if this choice's engine is of another kind.
     */
    public ChoiceValidationError validate(boolean value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((BooleanTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern as the boolean overload, with the implementation engine cast to ByteTypeEngine.
     */
    public ChoiceValidationError validate(byte value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((ByteTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with a CharTypeEngine; only value, context and version reach that engine.
     */
    public ChoiceValidationError validate(char value, boolean valueNull, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((CharTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with a DoubleTypeEngine.
     */
    public ChoiceValidationError validate(double value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((DoubleTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with a FloatTypeEngine.
     */
    public ChoiceValidationError validate(float value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((FloatTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with an IntTypeEngine.
     */
    public ChoiceValidationError validate(int value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((IntTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with a LongTypeEngine.
     */
    public ChoiceValidationError validate(long value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((LongTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }

    /**
     * Same pattern, with a ShortTypeEngine.
     */
    public ChoiceValidationError validate(short value, ValidateContext context, NMVersion version) {
        ChoiceValidationError error = null;
        ContextualEngine contextualEngine = getContextualEngine(context != null ? context.getContext() : null);
        if (contextualEngine != null) {
            TypeValidationError typeValidationError =
                    ((ShortTypeEngine)contextualEngine.typeEngine.
                            getImplementationTypeEngine()).
                            validate(value, context, version);
            if (typeValidationError != null) {
                error = new ChoiceValidationError();
                error.setDiscriminant(choice.name());
                error.setTypeValidationError(typeValidationError);
            }
        }
        return error;
    }
}
