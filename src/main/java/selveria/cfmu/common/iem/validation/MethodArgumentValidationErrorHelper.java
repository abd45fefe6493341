/*
 * Appends a non-null error to a list, creating an ArrayList when the list is null; a null item
 * returns the list unchanged.
 */
package selveria.cfmu.common.iem.validation;

import java.util.ArrayList;
import java.util.List;

public final class MethodArgumentValidationErrorHelper {

  public static List<MethodArgumentValidationError> appendTo(List<MethodArgumentValidationError> list,
      MethodArgumentValidationError item) {
    if (item != null) {
      if (list == null) {
        list = new ArrayList<MethodArgumentValidationError>();
      }
      list.add(item);
    }

    return list;
  }
}
