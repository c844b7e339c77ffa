/*
 * Exercises SAgentSerialization's serializers. JSON_1 writes "@c" with the runtime class and "@v"
 * with version 1, so an SAgentMessage comes back as its implementation. SIMPLEJSON_1 round-trips a
 * BatteryStatus by value. Broken text in either format raises SAgentSerializationSyntaxException,
 * a "@v" other than 1 is rejected with "Inconvertible version", and JAVA_1 has no provider.
 */
package com.draratro.csx.sagent.fw.serialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.serialize.spi.NotSupportedSpecException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.battery.BatteryStatus;

import java.util.Arrays;

import org.junit.Test;

public class SAgentSerializationTest {

    @Test
    public void json1RoundTripKeepsRuntimeTypes() {
        SAgentCharacterBasedSerializer s = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.JSON_1);
        String json = s.serializeToString(SAgentMessage.of("a", 1), SAgentMessage.class);
        // The runtime class is the nested Impl of SAgentMessage. The JSON is passed as the
        // assertion message, so a failure shows the text.
        assertTrue(json, json.contains("\"@c\":\"" + SAgentMessage.class.getName() + "$Impl\""));
        assertTrue(json, json.contains("\"@v\":1"));

        SAgentMessage back = s.deserialize(json, SAgentMessage.class);
        assertEquals(Arrays.<Object>asList("a", 1), back.getData());
    }

    @Test
    public void simpleJson1RoundTrip() {
        SAgentCharacterBasedSerializer s = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        BatteryStatus status = new BatteryStatus(40, 100, BatteryStatus.Charging.CHARGING, BatteryStatus.Plugged.AC);
        String json = s.serializeToString(status);
        // Comparison relies on BatteryStatus.equals.
        assertEquals(status, s.deserialize(json, BatteryStatus.class));
    }

    @Test
    public void brokenJsonIsASyntaxErrorInBothFormats() {
        for (DefaultSpec spec : new DefaultSpec[] {DefaultSpec.JSON_1, DefaultSpec.SIMPLEJSON_1}) {
            try {
                // "4 5" puts two values with no separator, which is invalid JSON in both formats.
                SAgentSerialization.createCharacterBasedSerializer(spec).deserialize("{\"mLevel\": 4 5}", BatteryStatus.class);
                fail(spec.getId());
            } catch (SAgentSerializationParseException expected) {
                // Caught as the general parse exception, then narrowed to the syntax subclass.
                assertTrue(expected instanceof SAgentSerializationSyntaxException);
            }
        }
    }

    @Test
    public void otherVersionIsRejected() {
        SAgentCharacterBasedSerializer s = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.JSON_1);
        // Rewrites the version marker in the text so that only the version differs from valid
        // output.
        String json = s.serializeToString(SAgentMessage.of("a"), SAgentMessage.class).replace("\"@v\":1", "\"@v\":2");
        try {
            s.deserialize(json, SAgentMessage.class);
            fail();
        } catch (SAgentSerializationException expected) {
            assertEquals("Inconvertible version", expected.getMessage());
        }
    }

    @Test(expected = NotSupportedSpecException.class)
    public void java1HasNoProvider() {
        SAgentSerialization.createSerializer(DefaultSpec.JAVA_1);
    }
}
