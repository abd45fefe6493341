package selveria.cfmu.cua;

import java.io.Serializable;

/**
 * An NM system version, such as 24.0.0.
 */
public final class NMVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The version every model class names as current.
     */
    public static final NMVersion CURRENT_VERSION = getNMVersion(new int[] {24, 0, 0});

    private final int[] numbers;

    private NMVersion(int[] numbers) {
        // Cloned so that later writes to the caller's array cannot change this version.
        this.numbers = numbers.clone();
    }

    public static NMVersion getNMVersion(int[] numbers) {
        return new NMVersion(numbers);
    }

    /**
     * Formats the first <code>parts</code> numbers joined by '.', a missing number as 0.
     */
    public String format(int parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Missing numbers pad with 0: {23, 1} gives "23.1.0" for three parts, and
            // CURRENT_VERSION gives "24" for one part. A parts value of zero or less gives "".
            sb.append(i < numbers.length ? numbers[i] : 0);
        }
        return sb.toString();
    }
}
