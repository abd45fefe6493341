package selveria.cfmu.common.iem.validation;

import selveria.cfmu.common.em.ModelEnum;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EnumEngine;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.EnumTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.cua.NMVersion;

/// [AttributePresence]
/// Describe whether an attribute is mandatory.
/// <p>
/// The possible sub types for this enumeration are:
/// <ul>
/// <li> CANNOT_BE_NULL: when a mandatory field is not set with a value, then it is not fully valid. </li>
/// <li> MUST_BE_NULL: when optional/conditional field is not expected to be set, as, for example, a pre-condition failure has happened.
/// The semantic of such errors, is the one of an incompatibility of this field, with the other
/// fields/attributes returned on the validation error result. </li>
/// </ul>
/// </p>
public enum AttributePresence
implements ModelEnum
{
    /// Attribute mandatory
    CANNOT_BE_NULL

    /// Attribute optional/conditional
    , MUST_BE_NULL

    ;

    /**
     * The enum constant names, not this field, are what Java serialization writes for an enum.
     */
    private static final long serialVersionUID = 1L;
    public static final String TYPE_ID = "common_validation_AttributePresence";

    public static final class Engine
    extends EnumEngine
    {
        public static final AttributePresence.Engine instance = new AttributePresence.Engine();

        private Engine( )
        {
            super( AttributePresence.class );
        }

        @Override
        public AttributePresence[] createArray( final int length )
        {
            return new AttributePresence[length];
        }
    }

    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    @Override
    public Object deltaId()
    {
        return this;
    }

    @Override
    public boolean isSupportedBy(final NMVersion version) {
        return true;
    }

    @Override
    public EnumTypeValidationError validate( final String role )
    {
        return validate(role, CURRENT_VERSION);
    }

    @Override
    public EnumTypeValidationError validate( final String role, final NMVersion version )
    {
        // Always returns null, so no value of this enum reports a validation error for any role or
        // version.
        return null;
    }

    @Override
    public EnumTypeValidationError validate( final ValidateContext context )
    {
        return null;
    }

    @Override
    public EnumTypeValidationError validate( final ValidateContext context, final NMVersion version )
    {
        return null;
    }

    /**
     * Uses a fresh IEM context, so visited pairs are not shared with any other comparison.
     */
    @Override
    public EnumTypeDelta delta( final ModelObject o )
    {
        return delta( o, new DeltaContext(ExchangeModelType.IEM) );
    }

    @Override
    public EnumTypeDelta delta( final ModelObject o, final DeltaContext context )
    {
        EnumTypeDelta delta = null;

        final IdentityPair<ModelObject> identityPair = new IdentityPair<>( this, o );

        if ( context.wasVisited( identityPair ) )
        {
            delta = (EnumTypeDelta) context.getVisitedDetails( identityPair );
        }
        else
        {
            context.setVisited( identityPair );

            // A null other side records a null delta, then still goes on below to compare this
            // name with null.
            if ( o == null )
            {
                delta = new EnumTypeDelta();
                final BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft( Boolean.FALSE );
                nullDelta.setRight( Boolean.TRUE );
                delta.setNullDelta( nullDelta );
            }
            else if ( !typeId().equals( o.typeId() ) )
            {
                delta = new EnumTypeDelta();
                final StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft( typeId() );
                typeIdDelta.setRight( o.typeId() );
                delta.setTypeIdDelta( typeIdDelta );
            }

            // Values are compared by their string form; two constants of different enums with the
            // same name give no value delta.
            final String oValue = (o == null ? null : o.toString());
            final StringTypeDelta valueDelta = StringTypeEngine.instance.delta( toString(), oValue, context );

            if ( valueDelta != null )
            {
                if ( delta == null )
                {
                    delta = new EnumTypeDelta();
                }

                delta.setValueDelta( valueDelta );
            }

            // Stored even when null, so an equal pair revisited returns whatever getVisitedDetails
            // gives for it.
            context.setVisitedDetails( identityPair, delta );
        }

        return delta;
    }

    /**
     * The one-argument validate uses this fixed version for its role check.
     */
    private static final NMVersion CURRENT_VERSION = NMVersion.getNMVersion( new int[]{ 24, 0, 0 } );
}
