package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.UnionTypeDelta;
import selveria.cfmu.common.iem.validation.ChoiceValidationError;
import selveria.cfmu.common.iem.validation.UnionTypeValidationError;

/**
 * A {@link UnionTypeEngine} refers to the {@link UnionEngine} of a union type.
 *
 * If the lefthand and righthand objects are not the same object reference, then
 * {@link #delta(Object, Object, DeltaContext)} produces a {@link UnionTypeDelta}.  If the lefthand object is null,
 * the delta gets a null delta.  If the lefthand object is non-null, then
 * the lefthand object's {@link ModelObject#delta(ModelObject, DeltaContext)} will be called.
 *
 */
public final class UnionTypeEngine extends StructuredTypeEngine {

    /**
     * Add choice, manual and discriminant presence errors to an existing {@link UnionTypeValidationError} (or create a new one) and returns the modified {@link UnionTypeValidationError}.
     * @param typeId the type id.
     * @param validationErrors existing validation errors or null if no errors have been recorded yet.
     * @param choiceError any choice validation error or null if none otherwise.
     * @param discriminantPresenceViolation true if any discriminant presence violation occurred, false otherwise.
     * @param manualValidationErrors array of manual validation errors.
     * @return a single validation error.
     */
    public static UnionTypeValidationError add (String typeId, UnionTypeValidationError validationErrors, ChoiceValidationError choiceError, boolean discriminantPresenceViolation, String[] manualValidationErrors) {

        //Fixup TypeId
        if (validationErrors != null && validationErrors.getTypeId() == null)
            validationErrors.setTypeId(typeId);

        // With no new error input the existing object, possibly null, is returned unchanged.
        if (choiceError != null || manualValidationErrors != null || discriminantPresenceViolation) {
            if (validationErrors == null) {
                // A fresh error is created only when there is something to record, so a null
                // result always means no union error.
                validationErrors = new UnionTypeValidationError();
                validationErrors.setTypeId(typeId);
                validationErrors.setChoiceValidationError(choiceError);
                validationErrors.setManualValidationErrors(manualValidationErrors);
                if (discriminantPresenceViolation) {
                    validationErrors.setDiscriminantPresenceViolation(true);
                }
            } else {
                // Repeats the earlier type id fixup; this is harmless because the id is set only
                // when it is missing.
                if (validationErrors.getTypeId() == null)
                    validationErrors.setTypeId(typeId);
                // A new choice error replaces any earlier one instead of being combined with it.
                if (choiceError != null)
                    validationErrors.setChoiceValidationError(choiceError);
                if (manualValidationErrors != null) {
                    if (validationErrors.getManualValidationErrors() != null) {
                        // Existing messages come first and new ones follow; for example, 2
                        // existing and 1 new give an array of 3.
                        String[] combined = new String[manualValidationErrors.length + validationErrors.getManualValidationErrors().length];
                        System.arraycopy(validationErrors.getManualValidationErrors(), 0, combined, 0, validationErrors.getManualValidationErrors().length);
                        System.arraycopy(manualValidationErrors, 0, combined, validationErrors.getManualValidationErrors().length, manualValidationErrors.length);
                        manualValidationErrors = combined;
                    }
                    validationErrors.setManualValidationErrors(manualValidationErrors);
                }
                // The flag is only ever set and never cleared, so an earlier violation survives
                // later calls.
                if (discriminantPresenceViolation) {
                    validationErrors.setDiscriminantPresenceViolation(true);
                }
            }
        }

        return validationErrors;
    }

    /**
     * Construct a {@link UnionTypeEngine}.
     * @param unionEngine the union engine.
     */
    public UnionTypeEngine(UnionEngine unionEngine) {
        super(unionEngine);
    }

    /**
     * Delta algorithm for {@link UnionTypeDelta}s.
     *
     * If both objects are the same reference, no delta is produced (null is returned).
     *
     * If the two objects are not reference-identical and the left-hand object is null, then the {@link UnionTypeDelta} gets a null delta.
     * Otherwise it is assumed that the left-hand side is a {@link ModelObject} union of the same type.
     *
     * @param context {@link DeltaContext}.
     */
    @Override
    public UnionTypeDelta delta(Object o1, Object o2, DeltaContext context) {
        //Return a null delta if both are the same reference
        UnionTypeDelta unionTypeDelta = null;

        // The same reference, or both null, gives no delta, and null is returned.
        if (o1 != o2) {
            if (o1 == null) {
                unionTypeDelta = new UnionTypeDelta();
                // A TRUE to FALSE null delta records the change from null to present.
                unionTypeDelta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else {
                // When o2 is null, the object's own delta method has to handle it; any other type
                // of o1 causes a ClassCastException.
                unionTypeDelta = (UnionTypeDelta)((ModelObject)o1).delta((ModelObject)o2, context);
            }
        }

        return unionTypeDelta;
    }

}
