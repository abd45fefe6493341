package selveria.cfmu.common.iem.delta;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for deltas.
 */
public final class DeltaHelper {

	/**
	 * Builds a map of all attribute deltas in the given class type delta. 
	 * 
	 * @param delta the class type delta.
	 * @return a map of all attribute deltas in the given class type delta.
	 */
	public static Map<String, AttributeDelta> getAttributeDeltaMap(ClassTypeDelta delta) {
		// Always returns a map, empty when the delta or its attribute list is null.
		Map<String, AttributeDelta> map = new HashMap<String, AttributeDelta>();
		if (delta != null && delta.getAttributeDeltas() != null) {
			for (AttributeDelta attr : delta.getAttributeDeltas()) {
				// Duplicate attribute names keep the last delta in the list.
				map.put(attr.getAttributeName(), attr);
			}
		}
		return map;
	}

}
