package com.evrara.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdCodecTest {

    @Test
    public void encodedIdsAndNamesDecodeBackAndPlainValuesPassThrough() {
        for (String value : new String[]{"562", "Ravi Kumar", "\u0930\u0935\u093f"}) {
            String encoded = IdCodec.encode(value);
            assertNotEquals(value, encoded);
            assertEquals(value, IdCodec.decode(encoded));
        }
        // A reply that carries a value unencoded is shown as it is.
        assertEquals("Class 10 (CBSE)", IdCodec.decode("Class 10 (CBSE)"));
    }
}
