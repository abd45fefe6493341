package selveria.cfmu.common.iem.validation;

import java.util.List;
import java.util.Map;

/**
 * Report for the validation of a model object.
 * <p>
 */
public abstract class ValidationReport
{
  /**
   * Opens reporting of the specified class type validation error.
   * @param error the class type validation error to report.
   */
  protected abstract void open(ClassTypeValidationError error);

  /**
   * Closes reporting of the specified class type validation error.
   * @param error the class type validation error to report.
   */
  protected abstract void close(ClassTypeValidationError error);

  /**
   * Opens reporting of the specified union type validation error.
   * @param error the union type validation error to report.
   */
  protected abstract void open(UnionTypeValidationError error);

  /**
   * Closes reporting of the specified union type validation error.
   * @param error the union type validation error to report.
   */
  protected abstract void close(UnionTypeValidationError error);

  /**
   * Opens reporting of the specified attribute validation error.
   * @param error the attribute validation error to report.
   */
  protected abstract void open(AttributeValidationError error);

  /**
   * Closes reporting of the specified attribute validation error.
   * @param error the attribute validation error to report.
   */
  protected abstract void close(AttributeValidationError error);

  /**
   * Opens reporting of the specified choice validation error.
   * @param error the choice validation error to report.
   */
  protected abstract void open(ChoiceValidationError error);

  /**
   * Closes reporting of the specified choice validation error.
   * @param error the choice validation error to report.
   */
  protected abstract void close(ChoiceValidationError error);

  /**
   * Opens reporting of the specified array type validation error.
   * @param error the array type validation error to report.
   */
  protected abstract void open(ArrayTypeValidationError error);

  /**
   * Closes reporting of the specified array type validation error.
   * @param error the array type validation error to report.
   */
  protected abstract void close(ArrayTypeValidationError error);

  /**
   * Opens reporting of the specified list type validation error.
   * @param error the list type validation error to report.
   */
  protected abstract void open(ListTypeValidationError error);

  /**
   * Closes reporting of the specified list type validation error.
   * @param error the list type validation error to report.
   */
  protected abstract void close(ListTypeValidationError error);

  /**
   * Opens reporting of the specified map type validation error.
   * @param error the map type validation error to report.
   */
  protected abstract void open(MapTypeValidationError error);

  /**
   * Closes reporting of the specified map type validation error.
   * @param error the map type validation error to report.
   */
  protected abstract void close(MapTypeValidationError error);

  /**
   * Opens reporting of the specified set type validation error.
   * @param error the set type validation error to report.
   */
  protected abstract void open(SetTypeValidationError error);

  /**
   * Closes reporting of the specified set type validation error.
   * @param error the set type validation error to report.
   */
  protected abstract void close(SetTypeValidationError error);

  /**
   * Opens reporting of the specified indexed item type validation error.
   * @param error the indexed item type validation error to report.
   */
  protected abstract void open(IndexedItemValidationError error);

  /**
   * Closes reporting of the specified indexed item type validation error.
   * @param error the indexed item type validation error to report.
   */
  protected abstract void close(IndexedItemValidationError error);

  /**
   * Opens reporting of the specified map entry type validation error.
   * @param error the map entry type validation error to report.
   */
  protected abstract void open(MapEntryValidationError error);

  /**
   * Opens reporting of the specified model validation error.
   * @param error the message validation error to report.
   */
  protected abstract void open(ValidationError error);

  /**
   * Closes reporting of the specified message validation error.
   * @param error the message validation error to report.
   */
  protected abstract void close(ValidationError error);

  /**
   * Reports the specified method argument validation error.
   * @param error the method argument validation error to report.
   */
  protected void report(MethodArgumentValidationError error)
  {
    // Null errors are skipped without calling open or close, so subclasses never get an unbalanced
    // pair.
    if (error != null)
    {
      // Each open is matched by a close on the same error after all nested errors are reported, so
      // output nests like a tree.
      open(error);
      if (error.getTypeValidationError() != null)
      {
        report(error.getTypeValidationError());
      }
      close(error);
    }
  }

  /**
   * Closes reporting of the specified map entry type validation error.
   * @param error the map entry type validation error to report.
   */
  protected abstract void close(MapEntryValidationError error);

  /**
   * Opens reporting of the specified method argument validation error.
   * @param error the method argument validation error to report.
   */
  protected abstract void open(MethodArgumentValidationError error);

  /**
   * Closes reporting of the specified method argument validation error.
   * @param error the method argument validation error to report.
   */
  protected abstract void close(MethodArgumentValidationError error);

  /**
   * Reports the specified method validation status.
   * @param status the method validation status to report.
   * @param error the method validation error to report.
   */
  public void report(ValidationStatus status, MethodValidationError error)
  {
    // A null error reports nothing at all, not even the status; callers get no output for a
    // successful method.
    if (error != null)
    {
      open(status, error);
      if (error.getInputValidationErrors() != null)
      {
        // Input argument errors are reported in the list's iteration order, before the output
        // error.
        for (MethodArgumentValidationError inputError
              : error.getInputValidationErrors())
        {
          report(inputError);
        }
      }
      if (error.getOutputValidationError() != null)
      {
        report(error.getOutputValidationError());
      }
      // The status is passed to close as well, so a subclass can end the block it opened without
      // keeping state.
      close(status, error);
    }
  }

  /**
   * Opens reporting of the specified message validation status.
   * @param status the message validation status to report.
   * @param error the message validation error to report.
   */
  protected abstract void open(ValidationStatus status
                             , MethodValidationError error);

  /**
   * Closes reporting of the specified message validation status.
   * @param status the message validation status to report.
   * @param error the message validation error to report.
   */
  protected abstract void close(ValidationStatus status
                              , MethodValidationError error);

  /**
   * Opens reporting of the specified typedef type validation error.
   * @param error the message validation error to report.
   */
  protected abstract void open(TypedefTypeValidationError error);

  /**
   * Closes reporting of the specified typdef type validation error.
   * @param error the typdef type validation error to report.
   */
  protected abstract void close(TypedefTypeValidationError error);

  /**
   * Reports the specified complex model EM element type validation error.
   * @param error the complex model EM element type validation error to report.
   */
  public void report(ComplexEMElementTypeValidationError error)
  {
    // Only class and union errors are dispatched; any other subtype, or null, is silently ignored
    // here.
    if (error instanceof ClassTypeValidationError)
    {
      report((ClassTypeValidationError) error);
    }
    else if (error instanceof UnionTypeValidationError)
    {
      report((UnionTypeValidationError) error);
    }
  }

  /**
   * Reports the specified class type validation error.
   * @param error the class type validation error to report.
   */
  public void report(ClassTypeValidationError error)
  {
    // Attribute errors come first, then the manual errors map, both inside the class error's
    // open/close pair.
    if (error != null)
    {
      open(error);
      if (error.getAttributeValidationErrors() != null)
      {
        for (AttributeValidationError attributeError
              : error.getAttributeValidationErrors())
        {
          report(attributeError);
        }
      }
      // No null check here because report(Map) accepts a null or empty map and does nothing with
      // it.
      report(error.getManualValidationErrorsMap());
      close(error);
    }
  }

  /**
   * Reports the specified model validation errors.
   * @param error the map of model validation errors to report.
   */
  public void report(Map<String, List<ValidationError>> error)
  {
    // Null or empty maps produce no calls; map keys are ignored and only the error lists are
    // walked, in the map's own iteration order.
    if (error != null && !error.isEmpty())
    {
      for (List<ValidationError> validationErrors : error.values())
      {
        // A null list stored as a map value would throw a NullPointerException here.
        for (ValidationError validationError : validationErrors)
        {
          // Manual errors bracket the abstract report with open and close, unlike the primitive
          // reports, which get no open/close calls from this class.
          open(validationError);
          report(validationError);
          close(validationError);
        }
      }
    }
  }

  /**
   * Reports the specified union type validation error.
   * @param error the union type validation error to report.
   */
  public void report(UnionTypeValidationError error)
  {
    if (error != null)
    {
      open(error);
      // A union carries at most one choice error, reported inside the union's open/close pair.
      if (error.getChoiceValidationError() != null)
      {
        report(error.getChoiceValidationError());
      }
      close(error);
    }
  }

  /**
   * Reports the specified attribute validation error.
   * @param error the attribute validation error to report.
   */
  protected void report(AttributeValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getTypeValidationError() != null)
      {
        report(error.getTypeValidationError());
      }
      // The presence violation is reported after the type error; the default report for it does
      // nothing, so subclasses must override it to show anything.
      if (error.getPresenceViolation() != null)
      {
        report(error.getPresenceViolation());
      }
      close(error);
    }
  }

  /**
   * Reports the specified choice validation error.
   * @param error the choice validation error to report.
   */
  protected void report(ChoiceValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getTypeValidationError() != null)
      {
        report(error.getTypeValidationError());
      }
      close(error);
    }
  }

  /**
   * Reports the specified type validation error.
   * @param error the type validation error to report.
   */
  protected void report(TypeValidationError error)
  {
    if (error != null)
    {
      // Order matters only if a type extends several of these; the first matching branch wins and
      // no later one is tried.
      if (error instanceof ClassTypeValidationError)
      {
        report((ClassTypeValidationError) error);
      }
      else if (error instanceof UnionTypeValidationError)
      {
        report((UnionTypeValidationError) error);
      }
      else if (error instanceof CollectionTypeValidationError)
      {
        // Collection subtypes other than array, list, map and set fall through and are not
        // reported.
        CollectionTypeValidationError collectionError = (CollectionTypeValidationError) error;
        if (collectionError instanceof ArrayTypeValidationError)
        {
          report((ArrayTypeValidationError) collectionError);
        }
        else if (collectionError instanceof ListTypeValidationError)
        {
          report((ListTypeValidationError) collectionError);
        }
        else if (collectionError instanceof MapTypeValidationError)
        {
          report((MapTypeValidationError) collectionError);
        }
        else if (collectionError instanceof SetTypeValidationError)
        {
          report((SetTypeValidationError) collectionError);
        }
      }
      else if (error instanceof ByteTypeValidationError)
      {
        report((ByteTypeValidationError) error);
      }
      else if (error instanceof DoubleTypeValidationError)
      {
        report((DoubleTypeValidationError) error);
      }
      else if (error instanceof FloatTypeValidationError)
      {
        report((FloatTypeValidationError) error);
      }
      else if (error instanceof IntTypeValidationError)
      {
        report((IntTypeValidationError) error);
      }
      else if (error instanceof LongTypeValidationError)
      {
        report((LongTypeValidationError) error);
      }
      else if (error instanceof ShortTypeValidationError)
      {
        report((ShortTypeValidationError) error);
      }
      else if (error instanceof StringTypeValidationError)
      {
        report((StringTypeValidationError) error);
      }
      else if (error instanceof TypedefTypeValidationError)
      {
        report((TypedefTypeValidationError) error);
      }
      else if (error instanceof EnumTypeValidationError)
      {
        // A type validation error of any other subtype is dropped silently.
        report((EnumTypeValidationError) error);
      }
    }
  }

  /**
   * Reports the specified attribute presence.
   * @param attributePresence the attribute presence to report.
   */
  protected void report(AttributePresence attributePresence)
  {
  }

  /**
   * Reports the specified array type validation error.
   * @param error the array type validation error to report.
   */
  protected void report(ArrayTypeValidationError error)
  {
    // Array and list errors share the same shape: indexed item errors nested inside the
    // container's open/close pair.
    if (error != null)
    {
      open(error);
      if (error.getItemValidationErrors() != null)
      {
        for (IndexedItemValidationError itemError
              : error.getItemValidationErrors())
        {
          report(itemError);
        }
      }
      close(error);
    }
  }

  /**
   * Reports the specified list type validation error.
   * @param error the list type validation error to report.
   */
  protected void report(ListTypeValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getItemValidationErrors() != null)
      {
        for (IndexedItemValidationError itemError
              : error.getItemValidationErrors())
        {
          report(itemError);
        }
      }
      close(error);
    }
  }

  /**
   * Reports the specified map type validation error.
   * @param error the map type validation error to report.
   */
  protected void report(MapTypeValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getEntryValidationErrors() != null)
      {
        // Each map entry error may hold separate key and value errors; see the entry report below.
        for (MapEntryValidationError entryError
              : error.getEntryValidationErrors())
        {
          report(entryError);
        }
      }
      close(error);
    }
  }

  /**
   * Reports the specified set type validation error.
   * @param error the set type validation error to report.
   */
  protected void report(SetTypeValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getItemValidationErrors() != null)
      {
        // Set items have no index, so plain type errors are reported rather than indexed item
        // errors.
        for (TypeValidationError itemError
              : error.getItemValidationErrors())
        {
          report(itemError);
        }
      }
      close(error);
    }
  }

  /**
   * Reports the specified indexed item validation error.
   * @param error the indexed item validation error to report.
   */
  protected void report(IndexedItemValidationError error)
  {
    if (error != null)
    {
      open(error);
      if (error.getItemValidationError() != null)
      {
        report(error.getItemValidationError());
      }
      close(error);
    }
  }

  /**
   * Reports the specified map entry validation error.
   * @param error the map entry validation error to report.
   */
  protected void report(MapEntryValidationError error)
  {
    if (error != null)
    {
      open(error);
      // The key error is always reported before the value error for the same entry.
      if (error.getKeyValidationError() != null)
      {
        report(error.getKeyValidationError());
      }
      if (error.getValueValidationError() != null)
      {
        report(error.getValueValidationError());
      }
      close(error);
    }
  }

  /**
   * Reports the specified byte type validation error.
   * @param error the byte type validation error to report.
   */
  protected abstract void report(ByteTypeValidationError error);

  /**
   * Reports the specified double type validation error.
   * @param error the double type validation error to report.
   */
  protected abstract void report(DoubleTypeValidationError error);

  /**
   * Reports the specified float type validation error.
   * @param error the float type validation error to report.
   */
  protected abstract void report(FloatTypeValidationError error);

  /**
   * Reports the specified integer type validation error.
   * @param error the integer type validation error to report.
   */
  protected abstract void report(IntTypeValidationError error);

  /**
   * Reports the specified long type validation error.
   * @param error the long type validation error to report.
   */
  protected abstract void report(LongTypeValidationError error);

  /**
   * Reports the specified short type validation error.
   * @param error the short type validation error to report.
   */
  protected abstract void report(ShortTypeValidationError error);

  /**
   * Reports the specified string type validation error.
   * @param error the string type validation error to report.
   */
  protected abstract void report(StringTypeValidationError error);

  /**
   * Reports the specified typedef type validation error.
   * @param error the typedef type validation error to report.
   */
  protected void report(TypedefTypeValidationError error)
  {
    if (error != null)
    {
      open(error);
      // Called without a null check because the type dispatcher ignores null; the manual map then
      // follows, as for class errors.
      report(error.getTypeValidationError());
      report(error.getManualValidationErrorsMap());
      close(error);
    }
  }

  /**
   * Reports the specified enumeration type validation error.
   * @param error the enumeration type validation error to report.
   */
  protected abstract void report(EnumTypeValidationError error);

  /**
   * Reports the specified model validation error.
   * @param error the message validation error to report.
   */
  protected abstract void report(ValidationError error);
}
