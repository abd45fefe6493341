package selveria.cfmu.common.iem;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelClass;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.em.UndefinedPrimitiveFieldException;
import selveria.cfmu.common.em.Versioned;
import selveria.cfmu.common.em.engine.AttributeEngine;
import selveria.cfmu.common.em.engine.BooleanTypeEngine;
import selveria.cfmu.common.em.engine.ClassDeltaPolicy;
import selveria.cfmu.common.em.engine.ClassEngine;
import selveria.cfmu.common.em.engine.ClassTypeEngine;
import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.DeltaContext;
import selveria.cfmu.common.em.engine.EqualsContext;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IdentityPair;
import selveria.cfmu.common.em.engine.LongTypeEngine;
import selveria.cfmu.common.em.engine.TypeDeltaAlgorithm;
import selveria.cfmu.common.em.engine.TypeEngine;
import selveria.cfmu.common.em.engine.TypedefTypeEngine;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.BooleanTypeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.StringTypeDelta;
import selveria.cfmu.common.iem.validation.AttributePresence;
import selveria.cfmu.common.iem.validation.AttributeValidationError;
import selveria.cfmu.common.iem.validation.ClassTypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationContext;
import selveria.cfmu.common.iem.validation.ValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Contains basic information about file.
 */
public class FileInfo implements ModelClass
{
    //--------------------------------------------------------------
    //  Attributes
    //--------------------------------------------------------------

    private static final long serialVersionUID = 1L;

    /**
     * Type name of this model class.
     */
    public static final String TYPE_ID = "common_FileInfo";

    /**
     * Full or relative path of the file.
     */
    private String _path;
    /**
     * Primitive attributes carry a separate null flag because a boolean or long cannot hold null;
     * every primitive starts out undefined.
     */
    private boolean _directory;
    private boolean _directoryNull = true;
    /**
     * Size of file in bytes.
     */
    private long _size;
    private boolean _sizeNull = true;
    private long _lastModified;
    private boolean _lastModifiedNull = true;

    //--------------------------------------------------------------
    //  Implementation of Complex ModelObject Interface
    //--------------------------------------------------------------

    /**
     * Returns the name of this type.
     * <p>
     * @see selveria.cfmu.common.em.ModelObject#typeId()
     */
    @Override
    public String typeId()
    {
        return TYPE_ID;
    }

    /**
     * Returns the deltaId of this model object, which is
     * <b>this object</b>.
     * @see selveria.cfmu.common.em.ModelObject#deltaId()
     */
    @Override
    public Object deltaId()
    {
        return this;
    }

    /**
     * Calls {@link #typeId()}.
     * @param invokerClass Class to get the type id from.
     */
    public String typeId(Class<?> invokerClass)
    {
        return typeId();
    }

    //--------------------------------------------------------------
    //  Methods
    //--------------------------------------------------------------

    /**
     * Sets full or relative path of the file.
     * @param path - full or relative path of the file
     */
    public void setPath(String path)
    {
        this._path = path;
    }

    /**
     * Getter for full or relative path of the file.
     * @return full or relative path of the file
     */
    public String getPath()
    {
        return this._path;
    }

    /**
     * Setter for indicator whether it's a directory or not.
     * @param directory - indicator whether it's a directory or not
     */
    public void setDirectory(boolean directory)
    {
        this._directory = directory;
        this._directoryNull = false;
    }

    /**
     * Getter for indicator whether it's a directory or not.
     * @return indicator whether it's a directory or not
     */
    public boolean getDirectory()
    {
        // Reading an undefined primitive throws instead of returning the default false or 0.
        if (_directoryNull)
            throw new UndefinedPrimitiveFieldException("directory");

        return this._directory;
    }

    /**
     * Only the flag is reset; the stored value stays but is ignored by getters, equality, copy and
     * delta.
     */
    public void setDirectoryNull()
    {
        this._directoryNull = true;
    }

    public boolean isDirectoryNull()
    {
        return this._directoryNull;
    }

    /**
     * Setter for size of file in bytes.
     * @param size - size of file in bytes
     */
    public void setSize(long size)
    {
        this._size = size;
        this._sizeNull = false;
    }

    /**
     * Getter for size of file in bytes.
     * @return size of file in bytes
     */
    public long getSize()
    {
        if (_sizeNull)
            throw new UndefinedPrimitiveFieldException("size");

        return this._size;
    }

    public void setSizeNull()
    {
        this._sizeNull = true;
    }

    public boolean isSizeNull()
    {
        return this._sizeNull;
    }

    public void setLastModified(long lastModified)
    {
        this._lastModified = lastModified;
        this._lastModifiedNull = false;
    }

    public long getLastModified()
    {
        if (_lastModifiedNull)
            throw new UndefinedPrimitiveFieldException("lastModified");

        return this._lastModified;
    }

    public void setLastModifiedNull()
    {
        this._lastModifiedNull = true;
    }

    public boolean isLastModifiedNull()
    {
        return this._lastModifiedNull;
    }

    /**
     * Hash code based on the path only.
     */
    @Override
    public int hashCode()
    {
        // Only the path feeds the hash, with a shift of zero, so it equals the path's hash;
        // objects equal under deepEquals have equal paths and so equal hashes.
        int hashCode = 0;
        int i = 0;
        hashCode += (_path != null ? _path.hashCode() : 0) << (i * 4);i ++;
        return hashCode;
    }

    /**
     * Returns true if the Object is a complex model object that is
     * deeply equal to this one in the IEM context.
     * @param o Object to compare with.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object o)
    {
        // Equality uses the IEM deep comparison, so a different ComplexModelObject type is still
        // unequal because deepEquals requires a FileInfo.
        if (o instanceof ComplexModelObject)
            return this.deepEquals((ComplexModelObject)o, new EqualsContext(ExchangeModelType.IEM));
        else
            return false;
    }

    //--------------------------------------------------------------
    //  Serialisation
    //--------------------------------------------------------------

    /**
     * The current supported version.
     */
    private final static NMVersion CURRENT_VERSION = NMVersion.getNMVersion(new int[] {24, 0, 0});

    //--------------------------------------------------------------
    //  Contract Methods + Validation Methods + Copy + Delta
    //--------------------------------------------------------------

    //--------------------------------------------------------------
    //  Contract simple methods
    //--------------------------------------------------------------

    /**
     * Validates the object for the given role against the current version.
     *
     * @param role Role in which the object is validated.
     * @return The contract validation result.
     */
    @Override
    public final ClassTypeValidationError validate(String role)
    {
        return validate(role, CURRENT_VERSION);
    }

    /**
     * Validates the object for the given role and the specified version.
     *
     * @param role Role in which the object is validated.
     * @param version Message business version.
     * @return The contract validation result.
     */
    @Override
    public final ClassTypeValidationError validate(String role, NMVersion version)
    {
        return validate(new ValidateContext(ExchangeModelType.IEM,
                                            ValidationContext.DEFAULT, role), version);
    }

    /**
     * Validates the object in the given context against the current version.
     *
     * @param context Current context in which object is validated.
     * @return The contract validation result.
     */
    @Override
    public ClassTypeValidationError validate(ValidateContext context)
    {
        return validate(context, CURRENT_VERSION);
    }

    //--------------------------------------------------------------
    //  Delta simple methods
    //--------------------------------------------------------------

    /**
     * Base method for creating delta between two objects.
     *
     * @param o An object to compare with.
     * @return The delta describing differences between objects.
     */
    @Override
    public final ClassTypeDelta delta(ModelObject o)
    {
        return delta(o, new DeltaContext((ExchangeModelType.IEM)));
    }

    //--------------------------------------------------------------
    //  Copy
    //--------------------------------------------------------------

    /**
     * Base method for copying object.
     * Delegates to deepCopy(CopyContext) with a new IEM copy context.
     *
     * @return The copied object.
     */
    @Override
    public FileInfo copy()
    {
        return deepCopy(new CopyContext(ExchangeModelType.IEM));
    }

    //--------------------------------------------------------------
    //  Contract advanced methods
    //--------------------------------------------------------------

    /**
     * Base method for recursive object comparison.
     *
     * @param o A complex type object to compare with.
     * @param context Current context in which object is compared.
     * @return true if objects are identical , false otherwise.
     */
    @Override
    public boolean deepEquals(ComplexModelObject o, EqualsContext context)
    {
        // Identity short-circuits the attribute comparison; otherwise all four attributes must
        // match including their null flags.
        boolean equals = (this == o);

        if (!equals && o instanceof FileInfo)
        {
            FileInfo that = (FileInfo)o;
            equals = (Engine.instance._path.deepEquals(this._path, that._path, context))
                    && (Engine.instance._directory.deepEquals(this._directory, this._directoryNull, that._directory, that._directoryNull, context))
                    && (Engine.instance._size.deepEquals(this._size, this._sizeNull, that._size, that._sizeNull, context))
                    && (Engine.instance._lastModified.deepEquals(this._lastModified, this._lastModifiedNull, that._lastModified, that._lastModifiedNull, context));
        }

        return equals;
    }


    //--------------------------------------------------------------
    //  Validation advanced methods
    //--------------------------------------------------------------
    /**
     * Extended base method for validating complex type.
     *
     * @param context Current context in which object is validated.
     * @param version The version that the object is being checked against.
     * @return The contract validation result.
     */
    @Override
    public ClassTypeValidationError validate(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        // First, check if object was visited
        // If was so, use the saved error
        if (context.wasVisited(this))
        {
            error = (ClassTypeValidationError)context.getVisitedDetails(this);
        }
        // Otherwise treat the object as non visited
        else
        {
            // Marking as visited before validating stops recursion from re-entering this object
            // while its own validation is still running.
            context.setVisited(this);

            // Validate current instance of class
            error = validateClass(context, version);

            // Validated object is treated as visited so save the error
            context.setVisitedDetails(this, error);
        }

        return error;
    }

    /**
     * Validates the instance of the class.
     *
     * @param context Current context in which object is validated.
     * @param version The version that the object is being checked against.
     * @return The contract validation result.
     */
    protected ClassTypeValidationError validateClass(ValidateContext context, NMVersion version)
    {
        ClassTypeValidationError error = null;

        // Check if message is supported by specified version
        if (!isSupportedBy(version))
        {
            error = new ClassTypeValidationError();
            // An unsupported version is recorded but attribute validation still runs, so both
            // kinds of error are reported together; this class reports every version as supported.
            error.setUnsupportedVersion(version.format(3));
        }

        // Validate class attributes
        List<AttributeValidationError> attributeValidationErrorList = validateAttributes(context, version);

        // Add created validation errors to result
        final String[] emElementErrorsStr = null;
        final Map<String, List<ValidationError>> validationErrorsStr = null;
        // The combined error stays null when the version is supported and no attribute error is
        // found.
        error = ClassTypeEngine.add(typeId(), error, attributeValidationErrorList, emElementErrorsStr, validationErrorsStr);

        return error;
    }


    //--------------------------------------------------------------
    //  Validation util methods
    //--------------------------------------------------------------

    /**
     * Validates all attributes of message.
     *
     * @param context Current context in which object is validated.
     * @param version Version that the object is currently being checked for.
     * @return List of validation errors.
     */
    private List<AttributeValidationError> validateAttributes(ValidateContext context, NMVersion version)
    {
        // Errors start as null and AttributeEngine.add builds the list only as needed, so a valid
        // object yields null.
        List<AttributeValidationError> errors = null;

        errors = AttributeEngine.add(errors, Engine.instance._path.validate(_path, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._directory.validate(_directory, _directoryNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._size.validate(_size, _sizeNull, context, version));
        errors = AttributeEngine.add(errors, Engine.instance._lastModified.validate(_lastModified, _lastModifiedNull, context, version));

        return errors;
    }


    //--------------------------------------------------------------
    //  Copy advanced methods
    //--------------------------------------------------------------

    /**
     * Base method for recursive copying class.
     *
     * @param context Current context in which object is copied.
     * @return The copied object.
     */
    @Override
    public FileInfo deepCopy(CopyContext context)
    {
        FileInfo copy = new FileInfo();

        // Copy attributes
        deepCopyAttributes(copy, context);

        return copy;
    }

    /**
     * Copies the attributes of the message.
     *
     * @param copy The copy of message to which the attributes will be copied to.
     * @param context Current context in which object is copied.
     */
    protected void deepCopyAttributes(FileInfo copy, CopyContext context)
    {
        // Only the path goes through the engine copy; the primitives and their null flags are
        // copied directly so an undefined field stays undefined in the copy.
        copy._path = Engine.instance._path.deepCopy(_path, context);
        copy._directory = _directory;
        copy._directoryNull = _directoryNull;
        copy._size = _size;
        copy._sizeNull = _sizeNull;
        copy._lastModified = _lastModified;
        copy._lastModifiedNull = _lastModifiedNull;
    }


    //--------------------------------------------------------------
    //  Delta advanced methods
    //--------------------------------------------------------------

    /**
     * Extended base method for creating diff with another object.
     * Generates difference for the actual object and every attribute it has.
     *
     * @param o Complex type object to compare with.
     * @param context Current context in which object is compared.
     * @return The object describing diff between the object and the second one.
     */
    @Override
    public ClassTypeDelta delta(ModelObject o, DeltaContext context)
    {
        ClassTypeDelta delta = null;

        // Check given object are already visited
        IdentityPair<ModelObject> identityPair = new IdentityPair<ModelObject>(this, o);
        if (context.wasVisited(identityPair))
        {
            // Was so, return the found delta
            delta = (ClassTypeDelta)context.getVisitedDetails(identityPair);
        }
        else
        {
            // Mark both objects as already visited
            context.setVisited(identityPair);

            // Check if the object to which we are comparing is null
            if (o == null)
            {
                // A null other side is reported as a null delta with this side non-null on the
                // left and null on the right.
                delta = new ClassTypeDelta();

                BooleanTypeDelta nullDelta = new BooleanTypeDelta();
                nullDelta.setLeft(false);
                nullDelta.setRight(true);

                delta.setNullDelta(nullDelta);
            }
            // Check if the comparison is between objects of the same type
            else if (!this.typeId().equals(o.typeId()))
            {
                delta = new ClassTypeDelta();

                StringTypeDelta typeIdDelta = new StringTypeDelta();
                typeIdDelta.setLeft(this.typeId());
                typeIdDelta.setRight(o.typeId());

                delta.setTypeIdDelta(typeIdDelta);
            }
            else
            {
                // Store class type delta for attributes
                List<AttributeDelta> attributeDeltaList = this.deltaAttributes((FileInfo)o, context);
                // A null attribute list means no difference, and then the whole delta stays null.
                if (attributeDeltaList != null)
                {
                    // Some differences are present so build correct delta
                    delta = new ClassTypeDelta();
                    delta.setTypeId(this.typeId());
                    AttributeDelta[] attributeDeltas = new AttributeDelta[attributeDeltaList.size()];
                    attributeDeltaList.toArray(attributeDeltas);
                    delta.setAttributeDeltas(attributeDeltas);
                }
            }

            // Save the visited details
            if (delta != null)
                context.setVisitedDetails(identityPair, delta);
        }

        // Return the delta
        return delta;
    }


    /**
     * Deltas the attribute across the types.
     *
     * @param that  the other object
     * @param context the context
     * @return the list
     */
    protected List<AttributeDelta> deltaAttributes(FileInfo that, DeltaContext context)
    {
        List<AttributeDelta> deltas = null;
        // Without a policy for this type every attribute is compared; with one, only the
        // attributes it names are compared, each with its configured algorithm.
        ClassDeltaPolicy classPolicy = (ClassDeltaPolicy)context.getPolicy(TYPE_ID);
        if (classPolicy == null)
        {
            deltas = AttributeEngine.add(deltas, Engine.instance._path.delta(this._path, that._path, context));
            // Undefined primitives are passed as null, so a set value against an unset one shows
            // as a difference even when the stored values match.
            deltas = AttributeEngine.add(deltas, Engine.instance._directory.delta(this._directoryNull ? null : this._directory, that._directoryNull ? null : that._directory, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._size.delta(this._sizeNull ? null : this._size, that._sizeNull ? null : that._size, context));
            deltas = AttributeEngine.add(deltas, Engine.instance._lastModified.delta(this._lastModifiedNull ? null : this._lastModified, that._lastModifiedNull ? null : that._lastModified, context));
        }
        else
        {
            TypeDeltaAlgorithm algorithm;

            if (classPolicy.containsAttribute(Attributes.path))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.path);
                deltas = AttributeEngine.add(deltas, Engine.instance._path.delta(this._path, that._path, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.directory))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.directory);
                deltas = AttributeEngine.add(deltas, Engine.instance._directory.delta(this._directoryNull ? null : this._directory, that._directoryNull ? null : that._directory, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.size))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.size);
                deltas = AttributeEngine.add(deltas, Engine.instance._size.delta(this._sizeNull ? null : this._size, that._sizeNull ? null : that._size, algorithm, context));
            }
            if (classPolicy.containsAttribute(Attributes.lastModified))
            {
                algorithm = classPolicy.getTypeDeltaAlgorithm(Attributes.lastModified);
                deltas = AttributeEngine.add(deltas, Engine.instance._lastModified.delta(this._lastModifiedNull ? null : this._lastModified, that._lastModifiedNull ? null : that._lastModified, algorithm, context));
            }
        }

        return deltas;
    }


    //--------------------------------------------------------------
    //  Support Classes
    //--------------------------------------------------------------
    public enum Attributes implements Versioned
    {
        path
        , directory
        , size
        , lastModified
        ;

        /**
         * Every attribute is supported by every version.
         */
        public boolean isSupportedBy(NMVersion version) {
            return true;
        }
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.Versioned#isSupportedBy(selveria.cfmu.cua.NMVersion)
     */
    @Override
    public boolean isSupportedBy(NMVersion version)
    {
        return true;
    }


    /**
     * Versioning Engine class for class FileInfo.
     */
    public static class Engine extends ClassEngine
    {
        /**
         * The shared instance holds the attribute engines used by equality, validation, copy and
         * delta of every FileInfo.
         */
        public static final Engine instance = new Engine(FileInfo.class, false, false);

        public AttributeEngine<Attributes> _path;
        public AttributeEngine<Attributes> _directory;
        public AttributeEngine<Attributes> _size;
        public AttributeEngine<Attributes> _lastModified;

        protected Engine(Class<?> type, boolean isAbstract, boolean isFinal)
        {
            super(type, isAbstract, isFinal);
        }

        protected void initialise()
        {
            // The attribute engines are set only here, so they stay null until this initialise has
            // run.
            super.initialise();

            /* Variables used to contain the validation details. */
            HashSet<selveria.cfmu.common.em.engine.ValidationContext> affectingContexts;        // contexts to which these rules apply
            Map<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine> contextualEngines;
            Map<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence> contextualOptionality;
            TypeEngine defaultEngine;

            /* Currently defined contexts. */
            affectingContexts = new HashSet<selveria.cfmu.common.em.engine.ValidationContext>();

            /* Element _path, on Class type FileInfo. */
            defaultEngine = new TypedefTypeEngine(RelativePathEngine.instance);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._path = new AttributeEngine<Attributes>(Attributes.path, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

            /* Element _directory, on Class type FileInfo. */
            defaultEngine = new BooleanTypeEngine();
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._directory = new AttributeEngine<Attributes>(Attributes.directory, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

            /* Element _size, on Class type FileInfo. */
            defaultEngine = new LongTypeEngine(Long.valueOf(0L),
                                               null,
                                               false,
                                               false);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._size = new AttributeEngine<Attributes>(Attributes.size, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);

            /* Element _lastModified, on Class type FileInfo. */
            defaultEngine = new LongTypeEngine(null,
                                               null,
                                               false,
                                               false);
            contextualEngines = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, TypeEngine>();
            contextualOptionality = new HashMap<selveria.cfmu.common.em.engine.ValidationContext, AttributePresence>();
            this._lastModified = new AttributeEngine<Attributes>(Attributes.lastModified, false, defaultEngine, contextualEngines, contextualOptionality, affectingContexts);
        }

        public FileInfo create()
        {
            return new FileInfo();
        }
    }
}
