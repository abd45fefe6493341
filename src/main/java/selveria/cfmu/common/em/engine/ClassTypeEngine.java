/*
 * Type engine for class-typed values. The static add methods merge attribute errors, manual string
 * errors and a keyed map of errors into one ClassTypeValidationError, creating it only when there
 * is something to add. delta hands non-null values to ModelObject.delta.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassTypeEngine extends StructuredTypeEngine {
    /**
     * If all three inputs are null, the error is returned unchanged and may still be null; the
     * only change is filling in a missing type id. A new error takes the inputs as they are.
     */
    public static ClassTypeValidationError add(String typeId, ClassTypeValidationError error,
            List<AttributeValidationError> attributeErrors, String [] emElementErrors,
            Map<String, List<ValidationError>> validationErrors) {
        if (error != null && error.getTypeId() == null) {
            error.setTypeId(typeId);
        }
        // Any one non-null input is enough to create or extend the error, even an empty list or
        // array.
        if (attributeErrors != null || emElementErrors != null || validationErrors != null) {
            if (error == null) {
                error = new ClassTypeValidationError();
                error.setTypeId(typeId);
                error.setAttributeValidationErrors(attributeErrors != null ? 
                        attributeErrors.toArray(new AttributeValidationError[attributeErrors.size()]) : null);
                error.setManualValidationErrors(emElementErrors);
                error.setManualValidationErrorsMap(validationErrors);
            } else {
                if (attributeErrors != null) {
                    // The caller's list is extended in place. The new errors come first and the
                    // existing ones follow, and the combined array then replaces the old one.
                    if (error.getAttributeValidationErrors() != null) {
                        for (AttributeValidationError attrError : error.getAttributeValidationErrors()) {
                            attributeErrors.add(attrError);
                        }
                    }
                    error.setAttributeValidationErrors(
                            attributeErrors.toArray(new AttributeValidationError[attributeErrors.size()]));
                }
                if (emElementErrors != null) {
                    if (error.getManualValidationErrors() != null) {
                        // Existing messages come first. Example: existing {"a"} and new {"b","c"}
                        // give {"a","b","c"}, length 1 + 2 = 3.
                        String [] mergedErrors = new String[emElementErrors.length + error.getManualValidationErrors().length];
                        System.arraycopy(error.getManualValidationErrors(), 0, 
                                mergedErrors, 0, error.getManualValidationErrors().length);
                        System.arraycopy(emElementErrors, 0, mergedErrors, error.getManualValidationErrors().length, emElementErrors.length);
                        emElementErrors = mergedErrors;
                    }
                    error.setManualValidationErrors(emElementErrors);
                }
                if (validationErrors != null) {
                    // A missing map is replaced by an empty HashMap so that the merge below can
                    // run against it.
                    if (error.getManualValidationErrorsMap() == null) {
                        error.setManualValidationErrorsMap(new HashMap<String, List<ValidationError>>());
                    }
                    Map<String, List<ValidationError>> resMap = error.getManualValidationErrorsMap();
                    for (String key : validationErrors.keySet()) {
                        // For a key already present, the new errors are appended to the list the
                        // error holds. Otherwise the caller's list is stored as is, so it is
                        // shared, not copied.
                        if (resMap.containsKey(key)) {
                            resMap.get(key).addAll(validationErrors.get(key));
                        } else {
                            resMap.put(key, validationErrors.get(key));
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Same merge with no keyed error map.
     */
    public static ClassTypeValidationError add(String typeId, ClassTypeValidationError error,
            List<AttributeValidationError> attributeErrors, String [] emElementErrors) {
        return add(typeId, error, attributeErrors, emElementErrors, null);
    }


    public ClassTypeEngine(ClassEngine classEngine) {
        super(classEngine);
    }

    /**
     * Two identical references, including two nulls, give null (no delta). A null left gives a
     * delta holding only a null delta, computed as Boolean TRUE against FALSE. Otherwise left's
     * own delta against right is used and cast to ClassTypeDelta.
     */
    public ClassTypeDelta delta(Object left, Object right, DeltaContext context) {
        ClassTypeDelta delta = null;
        if (left != right) {
            if (left == null) {
                delta = new ClassTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                delta = (ClassTypeDelta) ((ModelObject)left).delta((ModelObject)right, context);
            }
        }
        return delta;
    }
}
