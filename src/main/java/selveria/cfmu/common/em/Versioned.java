package selveria.cfmu.common.em;

import selveria.cfmu.cua.NMVersion;

import java.io.Serializable;

/**
 * Implemented on every element of the model that has a version querying capability.
 * 
 * <blockquote>
 *      <p>Note that by version here, we do not mean the model version numbering but the NM
 *      system versions.</p>
 * </blockquote>
 * @see {@link ModelObject}
 */
public interface Versioned extends Serializable {

    /**
     * Returns <code>true</code> if this element is supported by a specific NM system version,
     * <code>false</code> otherwise.
     * 
     * @param nmVersion the NM version to test support by.
     * @return <code>true</code> if this element is supported by a specific NM system version,
     * <code>false</code> otherwise.
     */
    boolean isSupportedBy(NMVersion nmVersion);
}
