/*
 * Checks that bytes become lowercase hex and that UTF-8 decoding turns an invalid byte into the
 * replacement character U+FFFD.
 */
package bytestring;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import kotlinx.io.bytestring.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bytes to hex and to text; malformed bytes are replaced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteStringTest {
    @Test
    public void hexAndDecode() {
        ByteString bytes = ByteStringKtKt.ofBytes((byte) 0x68, (byte) 0x69, (byte) 0xff);
        assertEquals("6869ff", ByteStringKtKt.toHexString(bytes));
        // 0xff can never appear in UTF-8, so it decodes to U+FFFD.
        assertEquals("hi\uFFFD", ByteStringCharsetKtKt.decodeString(bytes, StandardCharsets.UTF_8));
        // An empty byte string has size 0.
        assertEquals(0, ByteStringKtKt.ofBytes().getSize());
    }
}
