/*
 * Abstract base for deltas over element types, carrying two attributes: typeIdDelta (a
 * StringTypeDelta) and typeId (a String). Deep equality, validation, copying and difference
 * computation each handle the inherited attributes through the superclass first, then each
 * attribute through its engine in Engine.instance. Subclasses create the instances, since this
 * class's engine refuses to. The Discriminator maps a subtype's type id to an enum constant.
 */
package selveria.cfmu.common.iem.delta;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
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
 * Abstract base type for all Algorithms specifications used to compare subtypes of EMElement.
 */
public abstract class EMElementTypeDelta extends TypeDelta
{
	private static final long serialVersionUID = 1L;

	public final static String TYPE_ID = "common_delta_EMElementTypeDelta";

	public String typeId()
	{

		return TYPE_ID;
	}


	/**
	 * The instance itself is its delta identifier, so identity rather than content tells delta
	 * objects apart.
	 */
	public Object deltaId()
	{
		return this;
	}


	public String typeId(Class<?> invokerClass)
	{
		// Answers with this class's id only when asked for this class or its direct superclass;
		// any other class is passed up the chain.
		if( (invokerClass == EMElementTypeDelta.class) || (invokerClass == EMElementTypeDelta.class.getSuperclass()) )

			return TYPE_ID;
		else
			return super.typeId(invokerClass);
	}

	public enum Attributes implements selveria.cfmu.common.em.Versioned
	{

		nullDelta, typeIdDelta,

		typeId;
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


	private StringTypeDelta _typeIdDelta;

	public void setTypeIdDelta(final StringTypeDelta newValue)
	{

		_typeIdDelta = newValue;
	}

	public StringTypeDelta getTypeIdDelta()
	{

		return _typeIdDelta;
	}

	private String _typeId;

	public void setTypeId(final String newValue)
	{

		_typeId = newValue;
	}

	public String getTypeId()
	{

		return _typeId;
	}

	public static class Engine extends TypeDelta.Engine
	{

		/**
		 * The flags mark the type as abstract and not final.
		 */
		public final static Engine instance = new Engine(EMElementTypeDelta.class, true, false);

		public AttributeEngine<Attributes> _typeIdDelta;

		public AttributeEngine<Attributes> _typeId;

		protected Engine(
				final Class<?> type,
				final boolean isAbstract,
				final boolean isFinal)
		{
			super(type, isAbstract, isFinal);
		}

		protected void initialise()
		{

			// Inherited attribute engines are set up before the two added here.
			super.initialise();

			java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts =
				new java.util.HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

			selveria.cfmu.common.em.engine.TypeEngine dEngine;

			// typeIdDelta is handled as a nested class value through the StringTypeDelta engine,
			// while typeId below uses a plain string engine.
			dEngine = new selveria.cfmu.common.em.engine.ClassTypeEngine(StringTypeDelta.Engine.instance);

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine> cEngines =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine>();

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence> cPresences =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence>();

			_typeIdDelta =
				new selveria.cfmu.common.em.engine.AttributeEngine<Attributes>(
					Attributes.typeIdDelta,
					false,
					dEngine,
					cEngines,
					cPresences,
					affectingContexts);

			selveria.cfmu.common.em.engine.TypeEngine dEngine2;

			dEngine2 = new selveria.cfmu.common.em.engine.StringTypeEngine(
				ExchangeModelType.IEM,
				null,
				null,
				Boolean.valueOf(false),
				Boolean.valueOf(false),
				null,
				null);

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine> cEngines2 =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.em.engine.TypeEngine>();

			java.util.Map<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence> cPresences2 =
				new java.util.HashMap<selveria.cfmu.common.em.engine.ValidationContext,
				selveria.cfmu.common.iem.validation.AttributePresence>();

			_typeId =
				new selveria.cfmu.common.em.engine.AttributeEngine<Attributes>(
					Attributes.typeId,
					false,
					dEngine2,
					cEngines2,
					cPresences2,
					affectingContexts);
		}

		public EMElementTypeDelta create()
		{

			// The type is abstract, so a concrete subclass must supply its own engine to make
			// instances.
			throw new selveria.cfmu.common.em.engine.EngineException(
 "Cannot instantiate abstract class \\'selveria.cfmu.common.iem.delta.EMElementTypeDelta\\'");
		}
	}

	/**
	 * Constant names must equal the subtypes' TYPE_ID strings exactly, because discriminator looks
	 * them up by name.
	 */
	public enum Discriminator
	{
		common_delta_ComplexEMElementTypeDelta, common_delta_TypedefTypeDelta,
				common_delta_EnumTypeDelta
	}

	public static EMElementTypeDelta.Discriminator discriminator(EMElementTypeDelta mo)
	{
		// A subclass that answers typeId(EMElementTypeDelta.class) with its own id, such as
		// "common_delta_EnumTypeDelta", maps to the matching constant. If the call falls through
		// to this class's own id, valueOf throws IllegalArgumentException.
		return EMElementTypeDelta.Discriminator.valueOf(mo.typeId(EMElementTypeDelta.class));
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		return result;
	}


	@Override
	public boolean deepEquals(ComplexModelObject mo, EqualsContext context)
	{

		boolean equal = (this == mo);

		if (!equal && super.deepEquals(mo, context))
		{
			if (mo instanceof EMElementTypeDelta)
			{
				final EMElementTypeDelta that = (EMElementTypeDelta) mo;
				// The check short-circuits: typeId is compared only when typeIdDelta already
				// matches.
				equal =
					Engine.instance._typeIdDelta.deepEquals(this._typeIdDelta,
						that._typeIdDelta, context)
						&&
						Engine.instance._typeId.deepEquals(this._typeId,
							that._typeId, context);
			}
		}

		return equal;
	}


	protected ClassTypeValidationError validateClass(ValidateContext context,
		NMVersion version)
	{

		final ClassTypeValidationError error = super.validateClass(context, version);

		List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

		String[] emElementErrorsStr = null;
		Map<String, List<ValidationError>> validationErrorsStr = null;
		// Super's errors and the attribute errors are merged under typeId(), which resolves to the
		// concrete subclass's id; the nulls add no element-level or keyed errors.
		return ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

	}

	private List<AttributeValidationError> validateAttributes(ValidateContext context,
																														NMVersion version)
	{

		List<AttributeValidationError> list = null;

		// typeIdDelta's error is collected before typeId's, and that order is kept in the list.
		list = AttributeEngine.add(list, Engine.instance._typeIdDelta.validate(_typeIdDelta, context, version));
		list = AttributeEngine.add(list, Engine.instance._typeId.validate(_typeId, context, version));

		return list;
	}



	protected void deepCopyAttributes(EMElementTypeDelta mo, CopyContext context)
	{

		// The subclass creates the instance and calls this method; inherited attributes are copied
		// before the two declared here.
		super.deepCopyAttributes(mo, context);
		mo._typeIdDelta =
			Engine.instance._typeIdDelta.deepCopy(this._typeIdDelta, context);
		mo._typeId =
			Engine.instance._typeId.deepCopy(this._typeId, context);
	}


	protected List<AttributeDelta> deltaAttributes(EMElementTypeDelta that, DeltaContext context)
	{
		List<AttributeDelta> list = super.deltaAttributes(that, context);


				// With no policy for this type, both attributes are compared by default. With a
				// policy, each attribute is compared only if the policy lists it, using its own
				// algorithm, so a policy may keep one attribute and drop the other.
				ClassDeltaPolicy classPolicy = (ClassDeltaPolicy) context.getPolicy(TYPE_ID);

		if (classPolicy == null)
		{
			list = AttributeEngine.add(list, Engine.instance._typeIdDelta.delta(
					_typeIdDelta, that._typeIdDelta,
					context));

			list = AttributeEngine.add(list, Engine.instance._typeId.delta(
					_typeId, that._typeId,
					context));

		}
		else
		{
			if (classPolicy.containsAttribute(Attributes.typeIdDelta))
			{
				final TypeDeltaAlgorithm typeDeltaAlgo = classPolicy.getTypeDeltaAlgorithm(Attributes.typeIdDelta);
				list = AttributeEngine.add(list, Engine.instance._typeIdDelta.delta(
								_typeIdDelta, that._typeIdDelta,
								typeDeltaAlgo, context));

			}

			if (classPolicy.containsAttribute(Attributes.typeId))
			{
				final TypeDeltaAlgorithm typeDeltaAlgo = classPolicy.getTypeDeltaAlgorithm(Attributes.typeId);
				list = AttributeEngine.add(list, Engine.instance._typeId.delta(
								_typeId, that._typeId,
								typeDeltaAlgo, context));

			}

		}

		return list;
	}





}
