/*
 * Tests validation of service method calls. The call helper checks two arguments with
 * MethodArgumentEngine and wraps either a result or the collected argument errors in a
 * MethodResult; the tests then inspect the status, the individual errors and the text that
 * DefaultValidationReport builds. Further tests cover mandatory, optional and unchecked argument
 * engines, each primitive validate overload, reports of output errors, and copy, equals, delta and
 * validate on MethodResult and InputValidationReport. Every validation call uses one shared
 * ValidateContext, built in start after the engine is initialised.
 */
package selveria.cfmu.common.iem.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.em.EM_Void;
import selveria.cfmu.common.em.ModelException;
import selveria.cfmu.common.em.engine.BooleanTypeEngine;
import selveria.cfmu.common.em.engine.ByteTypeEngine;
import selveria.cfmu.common.em.engine.CharTypeEngine;
import selveria.cfmu.common.em.engine.DoubleTypeEngine;
import selveria.cfmu.common.em.engine.FloatTypeEngine;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.em.engine.LongTypeEngine;
import selveria.cfmu.common.em.engine.MethodArgumentEngine;
import selveria.cfmu.common.em.engine.ShortTypeEngine;
import selveria.cfmu.common.em.engine.StringTypeEngine;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.ValidateContext;
import selveria.cfmu.common.iem.FileInfo;
import selveria.cfmu.common.iem.IEMEngine;
import selveria.cfmu.common.iem.delta.AttributeDelta;
import selveria.cfmu.common.iem.delta.ClassTypeDelta;
import selveria.cfmu.common.iem.delta.DeltaHelper;

public class MethodTest {

    /**
     * Set once in start and read by every test, including the call helper.
     */
    private static ValidateContext context;

    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
        context = new ValidateContext(ValidationContext.DEFAULT, "service");
    }

    /** A caller's service validating the arguments of a call, as its generated code would. */
    private static MethodResult<EM_Void> call(String name, int count) {
        // A null list means no errors so far; both add and appendTo return null when given
        // nothing, so it stays null for a valid call.
        List<MethodArgumentValidationError> errors = null;
        // A null name gives a mandatory violation, and the last engine argument "[a-z]+" is the
        // pattern that a name such as "A" violates.
        errors = MethodArgumentEngine.add(errors, new MethodArgumentEngine<String>("name", false,
                new StringTypeEngine(ExchangeModelType.IEM, null, null, null, null, "[a-z]+")).validate(name, context));
        // The IntTypeEngine has 1 as its minimum, so count 0 produces a min violation of 1. The
        // error is appended after the name error, so it sits at index 1.
        errors = MethodArgumentValidationErrorHelper.appendTo(errors, new MethodArgumentEngine<Integer>("count", true,
                new IntTypeEngine(1, null, false, null)).validate(count, false, context));
        MethodResult<EM_Void> result = new MethodResult<EM_Void>();
        // If neither check failed the call succeeds with an EM_Void result; otherwise the errors
        // become an array, in argument order, under INPUT_ERROR.
        if (errors == null) {
            result.setStatus(ValidationStatus.OK);
            result.setResult(new EM_Void());
        } else {
            MethodValidationError error = new MethodValidationError();
            error.setInputValidationErrors(errors.toArray(new MethodArgumentValidationError[errors.size()]));
            result.setStatus(ValidationStatus.INPUT_ERROR);
            result.setValidationError(error);
        }
        return result;
    }

    @Test
    public void aCallValidatesItsArgumentsAndReportsTheResult() {
        MethodResult<EM_Void> ok = call("abc", 2);
        // A successful result is valid as a model object, and the report has nothing to say about
        // it.
        assertNull(ok.validate("service"));
        assertNull(DefaultValidationReport.report(ok));

        MethodResult<EM_Void> failed = call(null, 0);
        MethodArgumentValidationError[] inputs = failed.getValidationError().getInputValidationErrors();
        assertEquals("name", inputs[0].getArgumentName());
        assertTrue(inputs[0].getMandatoryViolation());
        assertEquals(1, ((IntTypeValidationError) inputs[1].getTypeValidationError()).getMinViolation());
        // A result that carries input errors is still a well-formed object, so validating it
        // returns null.
        assertNull(failed.validate("service"));
        // The report nests its levels by indentation: the method error at one level, then one line
        // per failing argument with its violation.
        assertEquals(" - method input validation error\n   - argument name - mandatory violation\n"
                + "   - argument count - min violation 1", DefaultValidationReport.report(failed).asString());

        assertEquals("[a-z]+", ((StringTypeValidationError) call("A", 1).getValidationError().getInputValidationErrors()[0]
                .getTypeValidationError()).getPatternViolation());
    }

    @Test
    public void mandatoryAndOptionalArgumentsAndEachPrimitiveOverloadUseTheirEngine() {
        MethodArgumentEngine<Object> optional = new MethodArgumentEngine<Object>("o", true, StringTypeEngine.instance);
        // Optional: a null value passes, and so does a primitive passed with the middle flag set
        // to true.
        assertNull(optional.validate(null, context));
        assertNull(optional.validate(0, true, context));
        MethodArgumentEngine<Object> mandatory = new MethodArgumentEngine<Object>("m", null, StringTypeEngine.instance);
        // With null as the flag the argument is mandatory, so a null value, or a primitive passed
        // with the flag set to true, reports a mandatory violation.
        assertTrue(mandatory.validate(null, context).getMandatoryViolation());
        assertTrue(mandatory.validate(0L, true, context).getMandatoryViolation());
        MethodArgumentEngine<Object> unchecked = new MethodArgumentEngine<Object>("u", false, null);
        // With no type engine nothing is checked, so even a null value returns no error.
        assertNull(unchecked.validate("v", context));
        assertNull(unchecked.validate(null, context));

        // Each numeric engine has a minimum of 1, so the value 0 fails through that type's own
        // overload.
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new IntTypeEngine(1, null, false, null)).validate(0, false, context));
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new LongTypeEngine(1L, null, false, null)).validate(0L, false, context));
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new ShortTypeEngine((short) 1, null, false, null)).validate((short) 0, false, context));
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new ByteTypeEngine((byte) 1, null, false, null)).validate((byte) 0, false, context));
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new FloatTypeEngine(1f, null, false, null)).validate(0f, false, context));
        assertNotNull(new MethodArgumentEngine<Object>("a", false, new DoubleTypeEngine(1d, null, false, null)).validate(0d, false, context));
        // Char and boolean engines carry no bounds here, so any value passes.
        assertNull(new MethodArgumentEngine<Object>("a", false, CharTypeEngine.instance).validate('c', false, context));
        assertNull(new MethodArgumentEngine<Object>("a", false, BooleanTypeEngine.instance).validate(true, false, context));

        assertNull(MethodArgumentEngine.add(null, null));
        assertNull(MethodArgumentValidationErrorHelper.appendTo(null, null));
    }

    @Test
    public void reportOfAResultDependsOnItsStatus() {
        MethodArgumentValidationError output = new MethodArgumentValidationError();
        output.setArgumentName("result");
        // A fresh FileInfo has no path, so its own validation error becomes the argument's type
        // error.
        output.setTypeValidationError(new FileInfo().validate("service"));
        MethodValidationError error = new MethodValidationError();
        error.setOutputValidationError(output);
        MethodResult<FileInfo> result = new MethodResult<FileInfo>();
        result.setStatus(ValidationStatus.OUTPUT_ERROR);
        result.setValidationError(error);
        String text = DefaultValidationReport.report(result).asString();
        // The check uses startsWith because the report may go on after the path line; it nests
        // class and attribute lines under the argument.
        assertTrue(text, text.startsWith(" - method output validation error\n   - argument result - class common_FileInfo\n"
                + "       - attribute path is mandatory"));
        // Once the status is OK the report is null, even though the validation error is still
        // attached.
        result.setStatus(ValidationStatus.OK);
        assertNull(DefaultValidationReport.report(result));
    }

    @Test
    public void resultsAndInputReportsCopyCompareAndDiffLikeModelObjects() {
        MethodResult<Object> result = new MethodResult<Object>();
        result.setStatus(ValidationStatus.OK);
        FileInfo file = new FileInfo();
        file.setPath("/a");
        result.setResult(file);
        ModelException exception = new ModelException();
        result.setException(exception);
        // The copy equals the original and holds its own copy of the result, but shares the same
        // exception instance.
        MethodResult<Object> copy = result.copy();
        assertEquals(result, copy);
        assertNotSame(file, copy.getResult());
        assertSame(exception, copy.getException());
        assertNull(result.delta(copy));

        copy.setResult("done");
        copy.setStatus(ValidationStatus.OUTPUT_ERROR);
        copy.setException(new ModelException());
        assertFalse(result.equals(copy));
        ClassTypeDelta delta = result.delta(copy);
        // Three fields were changed, yet the test expects exactly two attribute deltas, one of
        // them for status.
        assertEquals(2, DeltaHelper.getAttributeDeltaMap(delta).size());
        AttributeDelta status = DeltaHelper.getAttributeDeltaMap(delta).get("status");
        assertNotNull(status);
        // An empty MethodResult fails validation, and its first attribute error is a
        // CANNOT_BE_NULL presence violation.
        assertEquals(AttributePresence.CANNOT_BE_NULL, new MethodResult<Object>().validate("service").getAttributeValidationErrors()[0].getPresenceViolation());

        InputArgumentValidationError argument = new InputArgumentValidationError();
        argument.setArgumentName("count");
        argument.setMandatoryViolation(true);
        InputValidationReport report = new InputValidationReport();
        report.setArgumentValidationErrors(new InputArgumentValidationError[] { argument });
        InputValidationReport reportCopy = report.copy();
        assertEquals(report, reportCopy);
        // The copy goes down into the array, so each element is a separate object.
        assertNotSame(argument, reportCopy.getArgumentValidationErrors()[0]);
        assertNull(report.validate("service"));
        // Changing the copy's element leaves the original as it was, so the two now differ in both
        // equals and delta.
        reportCopy.getArgumentValidationErrors()[0].setArgumentName("other");
        assertFalse(report.equals(reportCopy));
        assertNotNull(report.delta(reportCopy));
    }
}
