package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.validation.MethodArgumentValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates a method argument: its optionality and, through the type engine, its value.
 * It is an alternative to a manual check of the arguments.
 * 
 *
 * @param <VALUE>
 *            arguments type, the supported types are object, boolean, char, byte, short, int, long, float and double.
 */
public final class MethodArgumentEngine <VALUE>{

    /**
     * Pairs the type engine with the mandatory flag computed once, so each validate call only
     * reads a final boolean instead of rechecking the Boolean optional.
     */
    private static class ContextualEngine {
        final TypeEngine typeEngine;
        final boolean mandatory;

        ContextualEngine(Boolean optional, TypeEngine typeEngine) {
            this.typeEngine = typeEngine;
            // A null optional counts as mandatory; only an explicit Boolean.TRUE makes the
            // argument optional.
            mandatory = optional == null ? true : !optional;
        }
    }

    /**
     * Collects errors lazily: the list is created only when the first non-null error arrives, so a
     * caller that never gets an error keeps a null list instead of an empty one.
     */
    public static List<MethodArgumentValidationError> add(List<MethodArgumentValidationError> list, MethodArgumentValidationError error) {
        if (error != null) {
            // A null list is allowed and replaced by a new ArrayList, so callers must keep the
            // returned list rather than the one they passed in.
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(error);
        }
        // Returns the same list when error is null, which may still be null if nothing was ever
        // added.
        return list;
    }

    private String argumentName;
    private ContextualEngine defaultEngine;

    /**
     * A null defaultEngine is accepted here; every validate overload then returns null, so no
     * argument is ever reported as wrong.
     */
    public MethodArgumentEngine(String argumentName, Boolean optional, TypeEngine defaultEngine) {
        this.argumentName = argumentName;
        this.defaultEngine = defaultEngine == null ? null : new ContextualEngine(optional, defaultEngine);
    }

    /**
     * Validate an object argument, the engine validates the optionality of the argument and invoke eventually the type engine for
     * validation.
     * 
     * This variant is used for object arguments. The engine provides a specific variant for each primitive type
     * (see {@link #validate(boolean, boolean, ValidateContext)},
     * {@link #validate(byte, boolean, ValidateContext)}, {@link #validate(char, boolean, ValidateContext)},
     * {@link #validate(short, boolean, ValidateContext)},{@link #validate(int, boolean, ValidateContext)},
     * {@link #validate(long, boolean, ValidateContext)},{@link #validate(float, boolean, ValidateContext)},
     * {@link #validate(double, boolean, ValidateContext)}).
     * 
     * If the argument is null and mandatory the method returns an error. If the argument is not
     * null, it delegates to the type engine the validation and returns eventual errors.
     * 
     * @param value
     *            the argument value.
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(VALUE value, ValidateContext context) {
        // Delegates with the current version so the version-free overload and the explicit-version
        // overload give the same result for a current-version caller.
        return validate(value, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate an object argument, the engine validates the optionality of the argument and invoke eventually the type engine for
     * validation.
     * 
     * This variant is used for object arguments. The engine provides a specific variant for each primitive type
     * (see {@link #validate(boolean, boolean, ValidateContext)},
     * {@link #validate(byte, boolean, ValidateContext)}, {@link #validate(char, boolean, ValidateContext)},
     * {@link #validate(short, boolean, ValidateContext)},{@link #validate(int, boolean, ValidateContext)},
     * {@link #validate(long, boolean, ValidateContext)},{@link #validate(float, boolean, ValidateContext)},
     * {@link #validate(double, boolean, ValidateContext)}).
     * 
     * If the argument is null and mandatory the method returns an error. If the argument is not
     * null, it delegates to the type engine the validation and returns eventual errors.
     * 
     * @param value
     *            the argument value.
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(VALUE value, ValidateContext context, NMVersion version) {
        // Stays null unless one of the two error cases below is hit, so null means the argument
        // passed.
        MethodArgumentValidationError methodArgumentValidationError = null;
        // Without an engine there is nothing to check, and even a null mandatory argument passes.
        if (defaultEngine != null) {
            // A null optional argument falls through both branches and is accepted without calling
            // the type engine.
            if (value == null && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (value != null) {
                // A null version is mapped to the current version before the type engine sees it,
                // matching the behaviour of the overload without a version.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = defaultEngine.typeEngine.validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                // Only a type failure builds an error; the mandatory flag stays unset on this
                // path, so the two error kinds never appear together.
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;
    }

    /**
     * Validate a boolean argument, the engine validates the optionality of the argument and invoke eventually
     * the boolean type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the boolean argument value,
     * 
     * @param valueNull
     *            true if the boolean argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(boolean value, boolean valueNull, ValidateContext context) {
        // Primitives cannot be null, so valueNull carries the nullness of the boxed source value;
        // the flag decides the mandatory check, not the value.
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);    
    }

    /**
     * Validate a boolean argument, the engine validates the optionality of the argument and invoke eventually
     * the boolean type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the boolean argument value,
     * 
     * @param valueNull
     *            true if the boolean argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(boolean value, boolean valueNull, ValidateContext context, NMVersion version) {
        // Same flow as the object overload, with valueNull standing in for a null check.
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the value parameter is ignored, whatever it holds.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The cast requires the engine given to the constructor to resolve, through
                // getImplementationTypeEngine, to a BooleanTypeEngine; any other engine throws
                // ClassCastException here. Calling the primitive validate avoids boxing the value.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((BooleanTypeEngine)defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate a byte argument, the engine validates the optionality of the argument and invoke eventually
     * the byte type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the byte argument value,
     * 
     * @param valueNull
     *            true if the byte argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(byte value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a byte argument, the engine validates the optionality of the argument and invoke eventually
     * the byte type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the byte argument value,
     * 
     * @param valueNull
     *            true if the byte argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(byte value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the byte value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a ByteTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((ByteTypeEngine)defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;        
    }

    /**
     * Validate a char argument, the engine validates the optionality of the argument and invoke eventually
     * the char type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the char argument value,
     * 
     * @param valueNull
     *            true if the char argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(char value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a char argument, the engine validates the optionality of the argument and invoke eventually
     * the char type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the char argument value,
     * 
     * @param valueNull
     *            true if the char argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(char value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the char value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a CharTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((CharTypeEngine)defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);    
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate a double argument, the engine validates the optionality of the argument and invoke eventually
     * the double type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the double argument value,
     * 
     * @param valueNull
     *            true if the double argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(double value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a double argument, the engine validates the optionality of the argument and invoke eventually
     * the double type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the double argument value,
     * 
     * @param valueNull
     *            true if the double argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(double value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the double value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a DoubleTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((DoubleTypeEngine)defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate a float argument, the engine validates the optionality of the argument and invoke eventually
     * the float type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the float argument value,
     * 
     * @param valueNull
     *            true if the float argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(float value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a float argument, the engine validates the optionality of the argument and invoke eventually
     * the float type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the float argument value,
     * 
     * @param valueNull
     *            true if the float argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(float value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the float value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a FloatTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((FloatTypeEngine)defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate an int argument, the engine validates the optionality of the argument and invoke eventually
     * the integer type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the integer argument value,
     * 
     * @param valueNull
     *            true if the integer argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(int value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate an int argument, the engine validates the optionality of the argument and invoke eventually
     * the integer type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the integer argument value,
     * 
     * @param valueNull
     *            true if the integer argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(int value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the int value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be an IntTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((IntTypeEngine) defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate a long argument, the engine validates the optionality of the argument and invoke eventually
     * the long type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the long argument value,
     * 
     * @param valueNull
     *            true if the long argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(long value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a long argument, the engine validates the optionality of the argument and invoke eventually
     * the long type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the long argument value,
     * 
     * @param valueNull
     *            true if the long argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(long value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the long value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a LongTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((LongTypeEngine) defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

    /**
     * Validate a short argument, the engine validates the optionality of the argument and invoke eventually
     * the short type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the short argument value,
     * 
     * @param valueNull
     *            true if the short argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(short value, boolean valueNull, ValidateContext context) {
        return validate(value, valueNull, context, NMVersion.CURRENT_VERSION);
    }

    /**
     * Validate a short argument, the engine validates the optionality of the argument and invoke eventually
     * the short type engine for validation.
     * 
     * If the argument is null and mandatory the method returns an error.
     * 
     * @param value
     *            the short argument value,
     * 
     * @param valueNull
     *            true if the short argument value is null,
     * 
     * @param context
     *            the
     *            current {@link ValidateContext}.
     * 
     * @param version
     *            the NM version, the current version if null.
     * 
     * @return a per-argument validation error or null if the value is validated.
     * 
     * @see MethodArgumentValidationError
     */
    public MethodArgumentValidationError validate(short value, boolean valueNull, ValidateContext context, NMVersion version) {
        MethodArgumentValidationError methodArgumentValidationError = null;
        if (defaultEngine != null) {
            // When valueNull is true the short value is ignored.
            if (valueNull && defaultEngine.mandatory) {
                methodArgumentValidationError = new MethodArgumentValidationError();
                methodArgumentValidationError.setArgumentName(argumentName);
                methodArgumentValidationError.setMandatoryViolation(true);
            } else if (!valueNull) {
                // The implementation engine must be a ShortTypeEngine, or the cast throws
                // ClassCastException.
                @SuppressWarnings("unchecked") TypeValidationError typeValidationError = ((ShortTypeEngine) defaultEngine.typeEngine.getImplementationTypeEngine()).validate(value, context, version == null ? NMVersion.CURRENT_VERSION : version);
                if (typeValidationError != null) {
                    methodArgumentValidationError = new MethodArgumentValidationError();
                    methodArgumentValidationError.setArgumentName(argumentName);
                    methodArgumentValidationError.setTypeValidationError(typeValidationError);
                }
            }
        }
        return methodArgumentValidationError;    
    }

}
