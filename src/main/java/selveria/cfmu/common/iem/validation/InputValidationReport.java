/*
 * Holds the outcome of input validation as two arrays, one of per-argument error objects and one
 * of plain error strings, and implements the model-object contract of equality, validation,
 * copying and delta computation over them. Each of those operations walks the two attributes in a
 * fixed order (argument errors first, then element errors) and hands each one to a per-attribute
 * engine kept in the nested Engine singleton. Validation and delta computation record visited
 * objects or object pairs in the caller's context, so one context can be reused across a graph
 * without repeating work or looping on cycles. Equality is structural, through deepEquals, and
 * every instance reports support for every version.
 */
package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.ArrayTypeEngine;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;


/**
 * Final model class whose two array attributes are handled by the per-attribute engines in the
 * nested Engine singleton.
 */
public final class InputValidationReport implements selveria.cfmu.common.em.ModelClass
{

   private static final long
            serialVersionUID = 1L;


   /**
    * Identifier returned by typeId and used as the key when looking up a delta policy for this
    * class.
    */
   public static final java.lang.String
            TYPE_ID = "common_validation_InputValidationReport";

   @Override
   public java.lang.String typeId()
   {
      return InputValidationReport.TYPE_ID;
   }



   /**
    * The object itself is its delta identity, so deltas are keyed on this instance rather than on
    * a field value.
    */
   @Override
   public java.lang.Object deltaId()
   {
      return this;
   }



   /**
    * The invoker class is ignored; the result is always TYPE_ID.
    */
   public java.lang.String typeId(Class<?> invokerClass)
   {
      return typeId();
   }



   /**
    * Null until a setter or copy assigns it; the engines receive it as is, null included.
    */
   private selveria.cfmu.common.iem.validation.InputArgumentValidationError[]
            _argumentValidationErrors;

   /**
    * Stores the caller's array reference without copying, so later changes to that array show up
    * in this report.
    */
   public void setArgumentValidationErrors(selveria.cfmu.common.iem.validation.InputArgumentValidationError[] _v)
   {
      _argumentValidationErrors = _v;
   }

   public selveria.cfmu.common.iem.validation.InputArgumentValidationError[] getArgumentValidationErrors()
   {
      return _argumentValidationErrors;
   }

   /**
    * Element-level error messages as plain strings, validated and compared through a string array
    * engine.
    */
   private java.lang.String[]
            _emElementValidationErrors;

   /**
    * Stores the reference as given; no copy is made.
    */
   public void setEmElementValidationErrors(java.lang.String[] _v)
   {
      _emElementValidationErrors = _v;
   }

   public java.lang.String[] getEmElementValidationErrors()
   {
      return _emElementValidationErrors;
   }



   /**
    * Every instance hashes to zero, so any two objects that equals accepts always share a hash
    * code.
    */
   @Override
   public int hashCode()
   {
      int code = 0;

      return code;

   }



   /**
    * Only ComplexModelObject arguments can compare equal; the check is delegated to deepEquals
    * with a fresh IEM equality context, and anything else, null included, gives false.
    */
   @Override
   public final boolean equals(Object o)
   {

      if (o instanceof ComplexModelObject)
      {
         return deepEquals((ComplexModelObject) o,
                           new EqualsContext(ExchangeModelType.IEM));
      }

      return false;

   }



      /**
       * Version used by the overloads that take no version, built from the array 24, 0, 0.
       */
      private static final NMVersion CURRENT_VERSION =
               NMVersion.getNMVersion(new int[] { 24, 0, 0 });

      @Override
      public final ClassTypeValidationError validate(java.lang.String role)
      {
         return validate(role, CURRENT_VERSION);
      }

      /**
       * Builds a default-context ValidateContext for the given role and runs the full validation
       * at the given version.
       */
      @Override
      public final ClassTypeValidationError validate(java.lang.String role,
                                                     NMVersion version)
      {
         return validate(new ValidateContext(ExchangeModelType.IEM,
                                             ValidationContext.DEFAULT, role),
                         version);
      }

      @Override
      public ClassTypeValidationError validate(ValidateContext context)
      {
         return validate(context, CURRENT_VERSION);
      }



   @Override
   public final selveria.cfmu.common.iem.delta.ClassTypeDelta
            delta(selveria.cfmu.common.em.ModelObject to)
   {
      return delta(to, new DeltaContext(ExchangeModelType.IEM));
   }



   @Override
   public InputValidationReport copy()
   {
      return deepCopy(new CopyContext(ExchangeModelType.IEM));
   }



   /**
    * Same reference is equal at once; otherwise the other object must be an InputValidationReport
    * and both attribute pairs must match, the second being compared only if the first matches.
    */
   @Override
   public boolean deepEquals(ComplexModelObject mo,
                             EqualsContext context)
   {

      boolean equals = (this == mo);
      if (!equals && mo instanceof InputValidationReport)
      {
         InputValidationReport that = (InputValidationReport) mo;

         equals = (Engine.instance._argumentValidationErrors.deepEquals(this._argumentValidationErrors,
                                                                        that._argumentValidationErrors,
                                                                        context))
            && (Engine.instance._emElementValidationErrors.deepEquals(this._emElementValidationErrors,
                                                                      that._emElementValidationErrors,
                                                                      context));


      }

      return equals;

   }



   /**
    * Results are memoised per object in the context: the first call validates and stores the
    * result, possibly null, and later calls with the same context return what was stored.
    */
   @Override
   public ClassTypeValidationError validate(ValidateContext context,
                                            NMVersion version)
   {
      ClassTypeValidationError error = null;

      if (context.wasVisited(this))
      {
         error = (ClassTypeValidationError) context.getVisitedDetails(this);
      }
      else
      {
         // Marking this object visited before validating means a re-entrant visit reached through
         // nested objects takes the cached branch instead of recursing without end.
         context.setVisited(this);
         error = validateClass(context, version);
         context.setVisitedDetails(this, error);
      }
      return error;
   }

   /**
    * Combines a version check with the attribute checks; a null result means no error was found.
    */
   protected ClassTypeValidationError validateClass(ValidateContext context,
                                                    NMVersion version)
   {
      ClassTypeValidationError error = null;

      // isSupportedBy returns true for any version here, so this branch never creates an error for
      // this class.
      if (!isSupportedBy(version))
      {
         error = new ClassTypeValidationError();
         error.setUnsupportedVersion(version.format(3));
      }

      java.util.List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context,
                                                                                                 version);

      // No element-level or keyed errors are gathered at class level, so both are passed to the
      // combiner as null.
      String[] emElementErrorsStr = null;
      java.util.Map<String, java.util.List<ValidationError>> validationErrorsStr = null;

      // The combiner receives the earlier error, possibly null, together with the attribute errors
      // and the type id, and its result replaces the local error.
      error =
            ClassTypeEngine.add(typeId(), error, attributeValidationErrorList,
                                emElementErrorsStr, validationErrorsStr);

      return error;
   }

   /**
    * Accumulates attribute errors into a list that starts as null; AttributeEngine.add is given
    * the current list and one attribute's result and returns the updated list.
    */
   private java.util.List<AttributeValidationError> validateAttributes(ValidateContext context,
                                                                       NMVersion version)
   {
      java.util.List<AttributeValidationError> errors = null;


      errors =
            AttributeEngine.add(errors,
                                Engine.instance._argumentValidationErrors.validate(this._argumentValidationErrors,
                                                                                   context,
                                                                                   version));


      errors =
            AttributeEngine.add(errors,
                                Engine.instance._emElementValidationErrors.validate(this._emElementValidationErrors,
                                                                                    context,
                                                                                    version));



      return errors;
   }



   /**
    * Builds an empty report and fills both arrays through the engines, passing along the copy
    * context shared with any nested copies.
    */
   @Override
   public InputValidationReport deepCopy(CopyContext context)
   {
      InputValidationReport copy =
            new InputValidationReport();

      deepCopyAttributes(copy,
                         context);

      return copy;
   }

   /**
    * Each attribute engine produces the copied value that is assigned to the new report.
    */
   protected void deepCopyAttributes(InputValidationReport copy,
                                     CopyContext context)
   {

      copy._argumentValidationErrors =
            Engine.instance._argumentValidationErrors.deepCopy(this._argumentValidationErrors,
                                                               context);


      copy._emElementValidationErrors =
            Engine.instance._emElementValidationErrors.deepCopy(this._emElementValidationErrors,
                                                                context);



   }



      /**
       * Returns null when nothing differs; otherwise a ClassTypeDelta carrying one of three kinds
       * of difference. Results are remembered per (this, to) pair in the context.
       */
      @Override
      public ClassTypeDelta delta(ModelObject to,
                                  DeltaContext context)
      {
         ClassTypeDelta delta = null;

         // The pair is the memo key, so comparing the same two objects twice in one context yields
         // the same stored delta.
         IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this,
                                                                                to);

         if (context.wasVisited(identityPair))
         {
            delta = (ClassTypeDelta) context.getVisitedDetails(identityPair);
         }
         else
         {
            context.setVisited(identityPair);

            // Comparing with null gives a null-delta whose left is FALSE and right is TRUE,
            // recording that only the right-hand side is null.
            if (to == null)
            {
               delta = new ClassTypeDelta();
               BooleanTypeDelta nullDelta = new BooleanTypeDelta();
               nullDelta.setLeft(Boolean.FALSE);
               nullDelta.setRight(Boolean.TRUE);
               delta.setNullDelta(nullDelta);
            }
            else if (!typeId().equals(to.typeId()))
            {
               delta = new ClassTypeDelta();
               StringTypeDelta typeIdDelta = new StringTypeDelta();
               typeIdDelta.setLeft(typeId());
               typeIdDelta.setRight(to.typeId());
               delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
               // Matching type ids are taken to mean the target is an InputValidationReport, so
               // the cast happens here before comparing attributes.
               java.util.List<AttributeDelta> attributeDeltaList = deltaAttributes((InputValidationReport) to,
                                                                                    context);

               // A null list means no attribute differed, so the delta stays null.
               if (attributeDeltaList != null)
               {
                  delta = new ClassTypeDelta();
                  delta.setTypeId(typeId());
                  AttributeDelta[] attributeDeltas =
                        new AttributeDelta[attributeDeltaList.size()];
                  attributeDeltaList.toArray(attributeDeltas);
                  delta.setAttributeDeltas(attributeDeltas);
               }
            }
            // Only non-null deltas are stored as details; the pair is still marked visited either
            // way.
            if (delta != null)
            {
               context.setVisitedDetails(identityPair, delta);
            }
         }
         return delta;
      }



   // We assume that the exchange model type of the object supplied
    // is the same as the exchange model type of "this".
    /**
     * Compute the list of attribute deltas
     * 
     * @param that
     *           Other InputValidationReport object
     * @param context
     *           Delta context
     * @return List of deltas
     */
   protected java.util.List<AttributeDelta> deltaAttributes(InputValidationReport that,
                                                            DeltaContext context)
   {
      // Starts as null and stays null if no compared attribute yields a delta.
      java.util.List<AttributeDelta> deltas = null;

      // A policy registered under TYPE_ID narrows which attributes are compared and how.
      ClassDeltaPolicy classPolicy =
            (ClassDeltaPolicy) context.getPolicy(InputValidationReport.TYPE_ID);

      // Without a policy both attributes are compared with each engine's default delta method.
      if (classPolicy == null)
      {

         deltas =
               AttributeEngine.add(deltas,
                                   Engine.instance._argumentValidationErrors.delta(this._argumentValidationErrors,
                                                                                   that._argumentValidationErrors,
                                                                                   context));


         deltas =
               AttributeEngine.add(deltas,
                                   Engine.instance._emElementValidationErrors.delta(this._emElementValidationErrors,
                                                                                    that._emElementValidationErrors,
                                                                                    context));




      }
      else
      {

         // With a policy only the listed attributes are compared, each with the algorithm the
         // policy gives it; for example a policy listing only emElementValidationErrors leaves
         // differing argument errors out of the delta.
         if (classPolicy.containsAttribute(InputValidationReport.Attributes.argumentValidationErrors))
         {
            TypeDeltaAlgorithm algorithm =
                  classPolicy.getTypeDeltaAlgorithm(InputValidationReport.Attributes.argumentValidationErrors);
            deltas =
                  AttributeEngine.add(deltas,
                                      Engine.instance._argumentValidationErrors.delta(this._argumentValidationErrors,
                                                                                      that._argumentValidationErrors,
                                                                                      algorithm,
                                                                                      context));
         }


         if (classPolicy.containsAttribute(InputValidationReport.Attributes.emElementValidationErrors))
         {
            TypeDeltaAlgorithm algorithm =
                  classPolicy.getTypeDeltaAlgorithm(InputValidationReport.Attributes.emElementValidationErrors);
            deltas =
                  AttributeEngine.add(deltas,
                                      Engine.instance._emElementValidationErrors.delta(this._emElementValidationErrors,
                                                                                       that._emElementValidationErrors,
                                                                                       algorithm,
                                                                                       context));
         }


      }

      return deltas;
   }



   /**
    * Names the two attributes; policies and attribute engines use these constants to refer to
    * them.
    */
   public enum Attributes implements
            selveria.cfmu.common.em.Versioned
   {
      argumentValidationErrors,
      emElementValidationErrors;

      /**
       * Every attribute is supported by every version.
       */
      @Override
      public boolean isSupportedBy(NMVersion version)
      {
         return true;
      }
   }



   /**
    * The class as a whole is supported by every version, which is why validateClass never reports
    * an unsupported version.
    */
   @Override
   public boolean isSupportedBy(NMVersion version)
   {
      return true;
   }



   // Per-attribute engines used for equality, validation, copying and delta computation
   public static final class Engine extends ClassEngine
   {
      /**
       * Single shared engine for this class, created with false and true for the abstractClass and
       * finalClass constructor parameters.
       */
      public static final Engine
               instance = new Engine(InputValidationReport.class,false,true);

      /**
       * Assigned in initialise; the report methods dereference it, so they depend on initialise
       * having run before they are called.
       */
      public AttributeEngine<Attributes> _argumentValidationErrors;

      public AttributeEngine<Attributes> _emElementValidationErrors;

            protected Engine(Class<?> type,
                             boolean abstractClass,
                             boolean finalClass)
      {
         super(type,
               abstractClass,
               finalClass);
      }

      /**
       * Builds one AttributeEngine per attribute, each from a default array engine plus empty
       * per-context engine and optionality maps; both share one empty set of affecting contexts.
       */
      @Override
      protected void initialise()
      {
         super.initialise();

         java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
               new java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

         // Array of class-typed elements, each handled by the InputArgumentValidationError engine
         // singleton.
         TypeEngine defaultEngine =
               new ArrayTypeEngine(null, null, Boolean.valueOf(false), Boolean.valueOf(false),
                                   Boolean.valueOf(false), Boolean.valueOf(false),
                                   new ClassTypeEngine(InputArgumentValidationError.Engine.instance));
         java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines =
               new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
         java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality =
               new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
         _argumentValidationErrors =
               new AttributeEngine<Attributes>(Attributes.argumentValidationErrors, true, defaultEngine,
                                               contextualEngines, contextualOptionality, affectingContexts);

         // Array of strings handled by an IEM string engine; the arguments after the model type
         // are passed exactly as shown.
         TypeEngine defaultEngine1 =
               new ArrayTypeEngine(null, null, Boolean.valueOf(false), Boolean.valueOf(false),
                                   Boolean.valueOf(false), Boolean.valueOf(false),
                                   new StringTypeEngine(ExchangeModelType.IEM, null, null, Boolean.valueOf(false),
                                                        Boolean.valueOf(false), null, null));
         java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines1 =
               new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
         java.util.Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality1 =
               new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
         _emElementValidationErrors =
               new AttributeEngine<Attributes>(Attributes.emElementValidationErrors, true, defaultEngine1,
                                               contextualEngines1, contextualOptionality1, affectingContexts);

      }


      /**
       * Returns a new report with both arrays null.
       */
      @Override
      public InputValidationReport create()
      {
         return new InputValidationReport();
      }
   }

}
