/*
 * Holds one TypeDelta attribute, typeDelta, and gives it deep copy, deep equality, validation and
 * difference computation. Each of these handles the inherited attributes through the superclass
 * first, then hands the typeDelta value to the attribute engine kept in the shared
 * Engine.instance. Validation and delta computation both record visited objects in their context,
 * so each object (or left/right pair) is worked out once and a cycle of references does not
 * recurse forever.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Specifies how one DynamicType differs from another
 */
public final class DynamicTypeDelta extends TypeDelta
{
	private static final long serialVersionUID = 1L;

	public final static String TYPE_ID = "common_delta_DynamicTypeDelta";

	public final String typeId()
	{

		return TYPE_ID;
	}


	/**
	 * The instance itself is its delta identifier, so identity rather than content tells delta
	 * objects apart.
	 */
	public final Object deltaId()
	{
		return this;
	}


	public final String typeId(Class<?> invokerClass)
	{
		// Answers with this class's id when asked on behalf of this class or its direct
		// superclass, so typeId(TypeDelta.class) yields "common_delta_DynamicTypeDelta"; any other
		// class is passed up the chain.
		if( (invokerClass == DynamicTypeDelta.class) || (invokerClass == DynamicTypeDelta.class.getSuperclass()) )

			return TYPE_ID;
		else
			return super.typeId(invokerClass);
	}

	/**
	 * These constants are the keys that attribute engines and delta policies use to name
	 * attributes; every constant is supported by every version.
	 */
	public enum Attributes implements selveria.cfmu.common.em.Versioned
	{

		nullDelta,

		typeDelta;
			@Override
		public boolean isSupportedBy(NMVersion version)
		{

			return true;
		}
	}

	@Override
	public boolean isSupportedBy(NMVersion version)
	{

		return true;
	}


	/**
	 * May be null, since the setter accepts any value unchecked.
	 */
	private TypeDelta _typeDelta;

	public void setTypeDelta(final TypeDelta newValue)
	{

		_typeDelta = newValue;
	}

	public TypeDelta getTypeDelta()
	{

		return _typeDelta;
	}

	public final static class Engine extends TypeDelta.Engine
	{

		protected Engine(
				final Class<?> type,
				final boolean isAbstract,
				final boolean isFinal)
		{
			super(type, isAbstract, isFinal);
		}

		protected void initialise()
		{

			// Inherited attribute engines are set up first, before this class adds its own.
			super.initialise();

			java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
				new java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

			selveria.cfmu.common.em.engine.TypeEngine dEngine;

			// The per-context engine and presence maps are left empty, so this default engine is
			// the only one registered for typeDelta.
			dEngine = new selveria.cfmu.common.em.engine.ClassTypeEngine(TypeDelta.Engine.instance);

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine> cEngines =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine>();

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence> cPresences =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence>();

			_typeDelta =
				new selveria.cfmu.common.em.engine.AttributeEngine<Attributes>(
					Attributes.typeDelta,
					false,
					dEngine,
					cEngines,
					cPresences,
					affectingContexts);

		}

		/**
		 * Built eagerly when the class loads; the flags mark the type as concrete and final.
		 */
		public final static Engine instance = new Engine(DynamicTypeDelta.class, false, true);

		/**
		 * Stays null until initialise has run, and every instance method below dereferences it.
		 */
		public AttributeEngine<Attributes> _typeDelta;

		public DynamicTypeDelta create()
		{

			return new DynamicTypeDelta();
		}
	}


	@Override
	public int hashCode()
	{
		// Only the inherited hash is used; _typeDelta adds nothing to it.
		int result = super.hashCode();
		return result;
	}


	public DynamicTypeDelta copy()
	{

		// A fresh IEM copy context is made for each call, so separate copies share no
		// visited-object state.
		return deepCopy(new CopyContext(ExchangeModelType.IEM));
	}


	@Override
	public boolean deepEquals(ComplexModelObject mo, EqualsContext context)
	{

		boolean equal = (this == mo);

		// Identity short-circuits. Otherwise the inherited attributes must match and mo must be a
		// DynamicTypeDelta; if it is not, the result stays false.
		if (!equal && super.deepEquals(mo, context))
		{
			if (mo instanceof DynamicTypeDelta)
			{
				final DynamicTypeDelta that = (DynamicTypeDelta) mo;
				equal =
					Engine.instance._typeDelta.deepEquals(this._typeDelta,
						that._typeDelta, context);
			}
		}

		return equal;
	}


	public ClassTypeValidationError validate(ValidateContext context,
		NMVersion version)
	{

		ClassTypeValidationError error = null;

		if (context.wasVisited(this))
		{
			error =
				(ClassTypeValidationError) context
					.getVisitedDetails(this);
		}
		else
		{
			// The object is marked visited before it is validated, so a reference cycle that
			// reaches it again takes the first branch instead of recursing.
			context.setVisited(this);
			error = validateClass(context, version);
			context.setVisitedDetails(this, error);
		}

		return error;
	}


	protected ClassTypeValidationError validateClass(ValidateContext context,
		NMVersion version)
	{

		final ClassTypeValidationError error = super.validateClass(context, version);

		List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

		String[] emElementErrorsStr = null;
		Map<String, List<ValidationError>> validationErrorsStr = null;
		// Super's errors and the attribute errors are merged under this type id; the two nulls
		// mean there are no element-level or keyed errors to add.
		return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

	}

	private List<AttributeValidationError> validateAttributes(ValidateContext context,
																														NMVersion version)
	{

		List<AttributeValidationError> list = null;

		list = AttributeEngine.add(list, Engine.instance._typeDelta.validate(_typeDelta, context, version));

		return list;
	}


	public DynamicTypeDelta deepCopy(CopyContext context)
	{

		DynamicTypeDelta mo = new DynamicTypeDelta();
		deepCopyAttributes(mo, context);
		return mo;
	}

	protected void deepCopyAttributes(DynamicTypeDelta mo, CopyContext context)
	{

		// Inherited attributes are copied first, then typeDelta is copied deeply through its
		// engine with the same context.
		super.deepCopyAttributes(mo, context);
		mo._typeDelta =
			Engine.instance._typeDelta.deepCopy(this._typeDelta, context);
	}

	/**
	 * <pre>
	 * Compares this DynamicTypeDelta (left) with another DynamicTypeDelta(right) .
	 * </pre>
	 */
	@Override
	public ClassTypeDelta delta(ModelObject mo, DeltaContext context)
	{
		ClassTypeDelta result = null;

		IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, mo);

		if (context.wasVisited(identityPair))
		{
			result = (ClassTypeDelta) context.getVisitedDetails(identityPair);
		}
		else
		{
			// The pair is marked visited before any comparison, so a cycle back to the same pair
			// returns the stored details instead of recursing.
			context.setVisited(identityPair);

			if (mo == null)
			{
				result = new ClassTypeDelta();
				BooleanTypeDelta nullDelta = new BooleanTypeDelta();
				nullDelta.setLeft(false); //this object is not null
				nullDelta.setRight(true); // but mo is
				result.setNullDelta(nullDelta);
			}
			else if (!this.typeId().equals(mo.typeId()))
			{
				result = new ClassTypeDelta();
				StringTypeDelta typeIdDelta = new StringTypeDelta();
				typeIdDelta.setLeft(this.typeId()); // this object's type id
				typeIdDelta.setRight(mo.typeId()); // mo's  type id
				result.setTypeIdDelta(typeIdDelta);
			}
			else
			{
				// The cast depends on the type ids matching. A null list means no attribute
				// differs, so result stays null and nothing is stored.
				final List<AttributeDelta> attributeList = deltaAttributes((DynamicTypeDelta) mo, context);
				if (attributeList != null)
				{
					result = new ClassTypeDelta();
					result.setTypeId(this.typeId());
					final AttributeDelta[] attributeArray = new AttributeDelta[attributeList.size()];
					attributeList.toArray(attributeArray);
					result.setAttributeDeltas(attributeArray);
				}
			}

			// Store the details of change in context structure for later use.
			if (result != null)
			{
				context.setVisitedDetails(identityPair, result);
			}
		}
		return result;
	}


	protected List<AttributeDelta> deltaAttributes(DynamicTypeDelta that, DeltaContext context)
	{
		List<AttributeDelta> list = super.deltaAttributes(that, context);


		// With no policy registered for this type, typeDelta is compared by the engine's default
		// algorithm. With a policy, it is compared only if the policy lists it, using the
		// algorithm the policy gives; otherwise it is skipped.
		ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

		if (classPolicy == null)
		{
			list = AttributeEngine.add(list, Engine.instance._typeDelta.delta(
					_typeDelta, that._typeDelta,
					context));

		}
		else
		{
			if (classPolicy.containsAttribute(Attributes.typeDelta))
			{
				final TypeDeltaAlgorithm typeDeltaAlgo = classPolicy.getTypeDeltaAlgorithm(Attributes.typeDelta);
				list = AttributeEngine.add(list, Engine.instance._typeDelta.delta(
								_typeDelta, that._typeDelta,
								typeDeltaAlgo, context));

			}

		}


		return list;
	}

}
