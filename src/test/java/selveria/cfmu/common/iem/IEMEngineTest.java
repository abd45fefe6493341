/*
 * Checks that IEMEngine.initialise() registers the IEM model, so that the Engine for IEM finds
 * class, structured, enum and primitive engines. It also checks that a second initialise keeps
 * both the registered Engine and the attribute engine FileInfo already holds.
 */
package selveria.cfmu.common.iem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import selveria.cfmu.common.em.engine.Engine;
import selveria.cfmu.common.em.engine.EngineException;
import selveria.cfmu.common.em.engine.ExchangeModelType;
import selveria.cfmu.common.em.engine.IntTypeEngine;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.common.iem.validation.ValidationStatus;

public class IEMEngineTest {

    @BeforeClass
    public static void start() {
        IEMEngine.initialise();
    }

    @Test
    public void startRegistersTheModelAndLooksItUp() {
        Engine engine = Engine.getInstance(ExchangeModelType.IEM);
        assertSame(FileInfo.Engine.instance, engine.getClassEngine(FileInfo.TYPE_ID));
        // getHandledType is called with null here and still gives Pair.class.
        assertEquals(Pair.class, engine.getStructuredTypeEngine(Pair.class).getHandledType(null));
        assertEquals(ValidationStatus.class, engine.getEnumEngine(ValidationStatus.TYPE_ID).getType());
        assertTrue(engine.getClassEngine(TypeValidationError.TYPE_ID).isAbstract());
        assertSame(IntTypeEngine.instance, engine.getPrimitiveTypeEngine(int.class));
        // Looking up an unknown type id throws EngineException instead of returning null.
        try {
            engine.getClassEngine("common_Unknown");
            fail("an unknown type id must throw");
        } catch (EngineException expected) {
        }
        // Taken before the second initialise, so the assertSame below proves that this attribute
        // engine was not rebuilt.
        Object pathEngine = FileInfo.Engine.instance._path;
        IEMEngine.initialise();
        assertSame(engine, Engine.getInstance(ExchangeModelType.IEM));
        assertSame(pathEngine, FileInfo.Engine.instance._path);
    }
}
