import selveria.cfmu.common.iem.FileInfo;
import selveria.cfmu.common.iem.IEMEngine;
import selveria.cfmu.common.iem.delta.DefaultDeltaReport;
import selveria.cfmu.common.iem.validation.DefaultValidationReport;

/**
 * Validates a bad and a good FileInfo, then reports the delta between the good one and a changed
 * copy. Run with: java -cp target/classes examples/FileInfoExample.java
 */
public class FileInfoExample {

    public static void main(String[] args) {
        // Registers the engine of every model class, FileInfo included, before any model object is
        // built; a repeated call does nothing.
        IEMEngine.initialise();

        FileInfo bad = new FileInfo();
        bad.setPath("no-slash");
        bad.setSize(-5);
        DefaultValidationReport validationReport = new DefaultValidationReport();
        validationReport.report(bad.validate("example"));
        System.out.println(validationReport.asString());

        FileInfo good = new FileInfo();
        good.setPath("/data/in.txt");
        good.setDirectory(false);
        good.setSize(42);
        good.setLastModified(1700000000000L);
        System.out.println("valid file: " + good.validate("example"));

        // The copy differs from good only in size and path, so only those two attributes can
        // appear in the delta report.
        FileInfo changed = good.copy();
        changed.setSize(64);
        changed.setPath("/data/out.txt");
        DefaultDeltaReport deltaReport = new DefaultDeltaReport();
        deltaReport.report(good.delta(changed));
        System.out.println(deltaReport.asString());
    }
}
