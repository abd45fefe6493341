/*
 * Static helpers that build ValidationError instances and accumulate them into lists and
 * enum-keyed maps. Each accumulator accepts a possibly null collection, creates it only when there
 * is something to add, and returns it. Callers must therefore reassign the result, as in res =
 * addValidationError(res, ...).
 */
package selveria.cfmu.common.iem.validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationErrorUtil {
    /**
     * Appends errors under the given key, creating the map and the per-key list on first use. A
     * null or empty errors list returns res unchanged, so a null res stays null.
     */
    public static <T extends Enum<?>> Map<T, List<ValidationError>> addErrors(
            Map<T, List<ValidationError>> res,
            T manualValidationErrorEnumerator, List<ValidationError> errors) {
        if (errors != null && !errors.isEmpty()) {
            if (res == null)
                res = new HashMap<T, List<ValidationError>>();
            List<ValidationError> res_errors = res.get(manualValidationErrorEnumerator);
            if (res_errors == null)
                res.put(manualValidationErrorEnumerator, res_errors = new ArrayList<ValidationError>());
            res_errors.addAll(errors);
        }
        return res;
    }

    /**
     * An empty varargs call becomes an empty list, so res is returned unchanged.
     */
    public static <T extends Enum<?>> Map<T, List<ValidationError>> addErrors(
            Map<T, List<ValidationError>> res,
            T manualValidationErrorEnumerator, ValidationError... errors) {
        return addErrors(res, manualValidationErrorEnumerator, Arrays.asList(errors));
    }

    /**
     * Always adds exactly one error, so the returned list is never null.
     */
    public static List<ValidationError> addValidationError(
            List<ValidationError> res, ValidationErrorType type, String value, String constraint,
            String... relativeLocations) {
        if (res == null)
            res = new ArrayList<ValidationError>();
        res.add(createValidationError(type, value, constraint, relativeLocations));
        return res;
    }

    public static List<ValidationError> addValidationErrors(
            List<ValidationError> res, List<ValidationError> errors) {
        if (errors != null && !errors.isEmpty()) {
            if (res == null)
                res = new ArrayList<ValidationError>();
            res.addAll(errors);
        }
        return res;
    }

    /**
     * Appends location after the given locations, so {"a","b"} with "c" becomes {"a","b","c"}.
     * relativeLocations must be non-null, because Arrays.asList of a null array throws.
     */
    public static List<ValidationError> addValidationError(
            List<ValidationError> res, ValidationErrorType type, String value, String constraint,
            String[] relativeLocations, String location) {
        // The list from Arrays.asList is copied into an ArrayList because Arrays.asList is
        // fixed-size and add would throw on it.
        List<String> allRelativeLocations = new ArrayList<String>(Arrays.asList(relativeLocations));
        allRelativeLocations.add(location);
        return addValidationError(res, type, value, constraint, allRelativeLocations.toArray(new String[allRelativeLocations.size()]));
    }

    /**
     * The locations array is stored by reference on the new error.
     */
    public static ValidationError createValidationError(
            ValidationErrorType type, String value, String constraint,
            String... relativeLocations) {
        ValidationError res = new ValidationError();
        res.setType(type);
        res.setValue(value);
        res.setConstraint(constraint);
        res.setRelativeLocations(relativeLocations);
        return res;
    }

    /**
     * Produces one INVALID_VALUE error for each repeat of an id after its first occurrence, with
     * the id as the value and relativeLocation as the only location. Null ids are skipped. Null or
     * duplicate-free input returns null. For example, {"x","y","x","x"} gives two errors, both for
     * "x".
     */
    public static List<ValidationError> validateDuplicateArray(String relativeLocation, String[] ids) {
        List<ValidationError> res = null;
        if (ids != null) {
            List<String> encountered = new ArrayList<String>();
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                if (id != null && encountered.contains(id)) {
                    res = ValidationErrorUtil.addValidationError(res, ValidationErrorType.INVALID_VALUE, id, "Value cannot appear more than once", relativeLocation);
                }
                if (id != null)
                    encountered.add(id);
            }
        }
        return res;
    }
}
