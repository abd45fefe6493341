/*
 * Binds one enum attribute to the type engines that deep copy, compare, diff and validate its
 * values, and labels each result with the attribute's name. Copy, delta and deep equals always go
 * through the default type engine. Validation picks an engine and a presence rule for each
 * ValidationContext through getContextualEngine. It runs in a fixed order (version support, then
 * presence, then the type engine) and stops at the first error. The primitive overloads take a raw
 * value plus a separate isNull flag in place of a null reference, and their validation casts the
 * implementation type engine to the matching primitive engine.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Covers the unchecked (VALUE) cast of the copy returned by the default type engine in deepCopy.
 */
@SuppressWarnings("unchecked")
public final class AttributeEngine <ATTRIBUTE extends Enum<?>> {
	
	/**
	 * The enum constant whose name() labels every AttributeDelta and AttributeValidationError
	 * built here; the validate methods also cast it to Versioned, so the enum must implement that
	 * interface or validation throws ClassCastException.
	 */
	private final ATTRIBUTE attribute;
	
	/**
	 * Appends a non-null error and creates the list lazily, so callers must keep the returned
	 * list: a null list plus a non-null error gives a new one-item list, while a null error
	 * returns the input unchanged, which may still be null.
	 */
	public static List<AttributeValidationError> add( List<AttributeValidationError> errors, AttributeValidationError attributeError ) {
		if ( attributeError != null ) {
			if ( errors == null ) errors = new ArrayList<AttributeValidationError>();
			errors.add( attributeError );
		}
		return errors;
	}
	
	/**
	 * Same lazy-append rule for deltas; callers write deltas = add(deltas, d), because the first
	 * non-null delta replaces a null list with a new one.
	 */
	public static List<AttributeDelta> add( List<AttributeDelta> deltas, AttributeDelta attributeDelta ) {
		if ( attributeDelta != null) {
			if ( deltas == null ) deltas = new ArrayList<AttributeDelta>();
			deltas.add( attributeDelta );
		}
		return deltas;
	}
	
	/**
	 * Pairs a type engine with the presence rule for one validation context; a null presence means
	 * no presence check, so any value, null or not, goes on to the type check.
	 */
	private static class ContextualEngine {
		final TypeEngine typeEngine;
		final AttributePresence presence;
		ContextualEngine( AttributePresence presence, TypeEngine typeEngine ) {
			this.typeEngine = typeEngine;
			this.presence = presence;
		}
	}
	
	/**
	 * Per-context overrides, filled only in the constructor.
	 */
	private final HashMap<ValidationContext, ContextualEngine> engineMap = new HashMap<ValidationContext, ContextualEngine>();
	
	/**
	 * Serves copy, delta and deep equals, a null or default context, and any non-default context
	 * that has no override and is not affecting.
	 */
	private final ContextualEngine defaultEngine;

	/**
	 * Contexts that, lacking an entry in engineMap, get no engine at all instead of the default
	 * one.
	 */
	private final HashSet<ValidationContext> affectingValidationContexts = new HashSet<ValidationContext>();
	
	public AttributeEngine( ATTRIBUTE attribute,
						    Boolean optional,
						    TypeEngine defaultEngine,
						    Map<ValidationContext, ? extends TypeEngine> contextualEngines,
						    Map<ValidationContext, AttributePresence> contextualOptionality,
						    Set<ValidationContext> affectingValidationContexts ) {
		this.attribute = attribute;
		// Only Boolean.TRUE makes the default optional (presence null); a null or FALSE optional
		// gives CANNOT_BE_NULL, so a missing value is rejected unless a context override says
		// otherwise.
		AttributePresence presence = optional != null && optional.booleanValue() ? null : AttributePresence.CANNOT_BE_NULL;
		this.defaultEngine = new ContextualEngine( presence, defaultEngine );
		if ( contextualEngines != null ) {
			for( Map.Entry<ValidationContext, ? extends TypeEngine> entry : contextualEngines.entrySet() ) {
				// Each override takes its presence from contextualOptionality under the same key;
				// a key missing there gives a null presence, so that context imposes no presence
				// rule.
				engineMap.put( entry.getKey(), new ContextualEngine( contextualOptionality.get( entry.getKey() ), entry.getValue() )  );
			}
		}
		// Copies the caller's set into this engine's own HashSet, so later changes to the argument
		// do not change lookups here.
		this.affectingValidationContexts.addAll( affectingValidationContexts );
	}
	
	private boolean isAffecting( ValidationContext ctx ) {
		return affectingValidationContexts.contains(ctx);
	}
	
	/**
	 * Three cases: a null or default context gets defaultEngine; a non-default context with an
	 * engineMap entry gets that entry; a non-default context without one gets defaultEngine unless
	 * it is affecting, in which case the result is null. Example: a context listed only in
	 * affectingValidationContexts resolves to null, and validate then skips the presence and type
	 * checks for it.
	 */
	private ContextualEngine getContextualEngine( ValidationContext ctx ) {
		ContextualEngine contextualEngine = null;
		if ( ctx != null && !ctx.isDefault() ) {
			contextualEngine = engineMap.get( ctx );
			if ( contextualEngine == null && !isAffecting( ctx ) ) {
				contextualEngine = defaultEngine;
			}
		} else {
			contextualEngine = defaultEngine;
		}
		return contextualEngine;
	}
	
	/**
	 * With a null context this always reaches defaultEngine, so for copy, delta and deep equals a
	 * null result can only come from a null default type engine passed to the constructor.
	 */
	private TypeEngine typeEngine( ValidationContext ctx ) {
		ContextualEngine contextualEngine = getContextualEngine( ctx );
		return contextualEngine != null ? contextualEngine.typeEngine : null;
	}
	
	/** ---------------------------------------------------
	 *  General deep copy                                  
	 *  --------------------------------------------------- */
	
	public <VALUE> VALUE deepCopy( VALUE src, CopyContext ctx ) {
		// A null source copies to null without consulting any engine; a null default type engine
		// also yields null rather than a copy.
		if ( src == null ) return null;
		TypeEngine typeEngine  = typeEngine( null );
		if ( typeEngine == null ) return null;
		return (VALUE)typeEngine.deepCopy( src, ctx );
	}
	
	/** ---------------------------------------------------
	 *  General delta                                  
	 *  --------------------------------------------------- */
	
	public <VALUE> AttributeDelta delta( VALUE left, VALUE right, DeltaContext ctx ) {
		// Passes no algorithm, so the default type engine computes the delta.
		return delta( left, right, null, ctx );
	}
	 
	public <VALUE> AttributeDelta delta( VALUE left, VALUE right, TypeDeltaAlgorithm deltaAlgo, DeltaContext ctx ) {
		AttributeDelta attributeDelta = null;
		TypeDelta typeDelta = null;
		// An explicit algorithm replaces the default type engine entirely; without one, a null
		// default engine means no delta at all.
		if ( deltaAlgo == null ) {
			TypeEngine typeEngine = typeEngine( null );
			if ( typeEngine == null ) return null;
			typeDelta = typeEngine.delta(left,right,ctx);
		} else {
			typeDelta = deltaAlgo.delta(left,right,ctx);
		}
		// A null TypeDelta means no difference, so no AttributeDelta is created and callers test
		// the result for null.
		if ( typeDelta != null ) {
			attributeDelta = new AttributeDelta();
			attributeDelta.setAttributeName( attribute.name() );
			attributeDelta.setTypeDelta( typeDelta );
		}
		return attributeDelta;
	}
	
	/** ---------------------------------------------------
	 *  General deep equals                                  
	 *  --------------------------------------------------- */

	public <VALUE> boolean deepEquals( VALUE left, VALUE right, EqualsContext ctx ) {
		// The same reference, including two nulls, is equal, and exactly one null is unequal; only
		// two distinct non-null values reach the default type engine, and a null engine makes them
		// unequal.
		if ( left == right ) return true;
		if ( left == null || right == null ) return false;
		TypeEngine typeEngine  = typeEngine( null );
		if ( typeEngine == null ) return false;
		return typeEngine.deepEquals( left, right, ctx );
	}

	/** ---------------------------------------------------
	 *  Primitives deep equals                                  
	 *  --------------------------------------------------- */
	
	public boolean deepEquals( boolean left, boolean leftIsNull, boolean right, boolean rightIsNull, EqualsContext ctx ) {
		// The isNull flags decide first: a null never matches a non-null, and two nulls match
		// whatever raw values they carry, e.g. (5, true) against (7, true) is equal. Only two
		// non-null values are compared with ==, and ctx is never read.
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	public boolean deepEquals( byte left, boolean leftIsNull, byte right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	public boolean deepEquals( char left, boolean leftIsNull, char right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	/**
	 * The == comparison follows IEEE rules: NaN never equals NaN, and 0.0 equals -0.0.
	 */
	public boolean deepEquals( double left, boolean leftIsNull, double right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	/**
	 * As with double, == makes a float NaN unequal to itself even when both sides are non-null.
	 */
	public boolean deepEquals( float left, boolean leftIsNull, float right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	public boolean deepEquals( int left, boolean leftIsNull, int right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	public boolean deepEquals( long left, boolean leftIsNull, long right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	public boolean deepEquals( short left, boolean leftIsNull, short right, boolean rightIsNull, EqualsContext ctx ) {
		if ( leftIsNull != rightIsNull ) return false;
		if ( leftIsNull ) return true;
		return left == right;
	}

	/** ---------------------------------------------------
	 *  General validation                                  
	 *  --------------------------------------------------- */

	public <VALUE> AttributeValidationError validate( VALUE value, ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		// The engine is resolved before the version check but used only when the attribute is
		// supported by version.
		ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
		// An attribute unsupported by version is an error only when a value is present; a null
		// value passes with no presence or type check, even under CANNOT_BE_NULL.
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( value != null ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else if ( contextualEngine != null ) {
			// Presence comes before type: a null under CANNOT_BE_NULL or a non-null under
			// MUST_BE_NULL is reported with that presence, and the type engine never sees the
			// value.
			if ( ( value == null && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
				 ( value != null && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setPresenceViolation( contextualEngine.presence );
			} else {
				// A null value that passed the presence rule is accepted without type validation.
				if ( value != null ) {
					TypeValidationError typeError = contextualEngine.typeEngine.validate( value, ctx, version );
					if ( typeError != null ) {
						attributeError = new AttributeValidationError();
						attributeError.setAttributeName( attribute.name() );
						attributeError.setTypeValidationError( typeError );
					}
				}
			}
		}
		return attributeError;
	}
	
	/** ---------------------------------------------------
	 *  Primitives validation                                  
	 *  --------------------------------------------------- */

	public AttributeValidationError validate( boolean value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// The context's type engine must resolve through
						// getImplementationTypeEngine to a BooleanTypeEngine, or this cast throws
						// ClassCastException; the cast lets the raw boolean reach the primitive
						// validate overload.
						TypeValidationError typeError = ((BooleanTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	/**
	 * Byte twin of the boolean overload; the raw value's contents matter only when valueIsNull is
	 * false.
	 */
	public AttributeValidationError validate( byte value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a ByteTypeEngine behind the context's engine, else
						// ClassCastException.
						TypeValidationError typeError = ((ByteTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	public AttributeValidationError validate( char value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a CharTypeEngine behind the context's engine.
						TypeValidationError typeError = ((CharTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	public AttributeValidationError validate( double value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a DoubleTypeEngine behind the context's engine.
						TypeValidationError typeError = ((DoubleTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	public AttributeValidationError validate( float value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a FloatTypeEngine behind the context's engine.
						TypeValidationError typeError = ((FloatTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	/**
	 * Int twin of the boolean overload: with an unsupported version and valueIsNull true, no error
	 * is returned regardless of the raw value.
	 */
	public AttributeValidationError validate( int value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires an IntTypeEngine behind the context's engine.
						TypeValidationError typeError = ((IntTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	public AttributeValidationError validate( long value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a LongTypeEngine behind the context's engine.
						TypeValidationError typeError = ((LongTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

	public AttributeValidationError validate( short value, boolean valueIsNull,ValidateContext ctx, NMVersion version ) {
		AttributeValidationError attributeError = null;
		if ( !((Versioned)(Enum)attribute).isSupportedBy( version ) ) {
			if ( !valueIsNull ) {
				attributeError = new AttributeValidationError();
				attributeError.setAttributeName( attribute.name() );
				attributeError.setUnsupportedVersion( version.format( 3 ) );
			}
		} else {
			ContextualEngine contextualEngine = getContextualEngine( ctx != null ? ctx.getContext() : null );
			if ( contextualEngine != null ) {
				if ( ( valueIsNull && contextualEngine.presence == AttributePresence.CANNOT_BE_NULL ) ||
					 ( !valueIsNull && contextualEngine.presence == AttributePresence.MUST_BE_NULL ) ) {
					attributeError = new AttributeValidationError();
					attributeError.setAttributeName( attribute.name() );
					attributeError.setPresenceViolation( contextualEngine.presence );
				} else {
					if ( !valueIsNull ) {
						// Requires a ShortTypeEngine behind the context's engine.
						TypeValidationError typeError = ((ShortTypeEngine)contextualEngine.typeEngine.getImplementationTypeEngine()).validate( value, ctx, version );
						if ( typeError != null ) {
							attributeError = new AttributeValidationError();
							attributeError.setAttributeName( attribute.name() );
							attributeError.setTypeValidationError( typeError );
						}
					}
				}
			}
		}
		return attributeError;
	}

}
