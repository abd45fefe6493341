/*
 * Base for hand-written validators. Subclasses return errors keyed by enum constants, and
 * _validate re-keys them by constant name for callers that work with untyped values.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ManualValidator<TYPE, ERROR extends Enum<?>> {
	
	public abstract Map<ERROR, List<ValidationError>> validate(TYPE value, ValidateContext context, NMVersion version);
	
	public final Map<String, List<ValidationError>> _validate(Object value, ValidateContext context, NMVersion version) {
		// The cast is unchecked and erased, so a value of the wrong type fails only where the
		// subclass uses it. A null map from validate stays null rather than becoming empty.
		@SuppressWarnings("unchecked")
		Map<ERROR, List<ValidationError>> validationErrors = validate((TYPE) value, context, version);
		Map<String, List<ValidationError>> validationErrorsStr = null;
		if (validationErrors != null) {
			validationErrorsStr = new HashMap<String, List<ValidationError>>();
			for(Map.Entry<ERROR,List<ValidationError>> entry: validationErrors.entrySet()) {
				validationErrorsStr.put(entry.getKey().name(), entry.getValue());
			}
		}
		return validationErrorsStr;
	}
}
