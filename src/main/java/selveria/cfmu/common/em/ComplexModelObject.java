package selveria.cfmu.common.em;

import selveria.cfmu.common.em.engine.CopyContext;
import selveria.cfmu.common.em.engine.EqualsContext;

/**
 * Implemented on object types with 1+ fields.
 */
public interface ComplexModelObject extends ModelObject {

    /**
     * Returns <code>true</code> if this object is equal to another.
     * 
     * <p>For user defined model types, this is equal to the <tt>deepEquals</tt> method.</p>
     * 
     * @param o the other object
     * @return <code>true</code> if this object is equal to another
     */
    @Override
    boolean equals(Object o);
    
    /**
     * Returns <code>true</code> if this object is deep-equal to the specified other object,
     * i.e. all the class's fields that are arrays, collections or maps have same length/size
     * and corresponding entries in both objects have equal values.
     * 
     * @param other the other object
     * @param context equals context
     * 
     * @return <code>true</code> if this object is deep-equal to the specified other object,
     *          <code>false</code> otherwise.
     */
    boolean deepEquals(ComplexModelObject other, EqualsContext context);

    /**
     * Creates a shallow copy of this object.
     *
     * @see {@link #deepCopy(CopyContext)}
     * 
     * @return the copy object
     */
    ComplexModelObject copy();

    /**
     * Returns a deep copy of this object, i.e. all fields that are arrays,
     * collections or maps have themselves been <tt>deeply</tt> copied.
     * 
     * @param context copy context
     * @return the deep copy object.
     */
    ComplexModelObject deepCopy(CopyContext context);
}
