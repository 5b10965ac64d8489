/*
 * Robolectric test of EnumEntries built by EnumEntriesKtKt.enumEntries from an array of two
 * TimeUnit constants. It checks list lookups on that array, then round-trips the list through Java
 * serialization. The list read back holds all of TimeUnit's constants, not the two that were
 * written, so it is rebuilt from the enum class and indexed by ordinal.
 */
package enumentries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The entries list finds entries by ordinal and comes back from serialization as the enum's entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnumEntriesTest {
    @Test
    public void entriesByOrdinalAndSerialized() throws Exception {
        TimeUnit[] units = {TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS};
        EnumEntries<TimeUnit> entries = EnumEntriesKtKt.enumEntries(units);
        // Index 1 is the second element of the array given, not an ordinal.
        assertEquals(TimeUnit.MICROSECONDS, entries.get(1));
        assertEquals(1, entries.indexOf(TimeUnit.MICROSECONDS));
        // A constant absent from the array gives -1 and is not contained.
        assertEquals(-1, entries.lastIndexOf(TimeUnit.DAYS));
        assertFalse(entries.contains(TimeUnit.DAYS));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream os = new ObjectOutputStream(out)) {
            os.writeObject(entries);
        }
        Object back = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        assertTrue(back instanceof EnumEntries);
        // TimeUnit has seven constants, so the list read back is longer than the two-element list
        // that was written.
        assertEquals(TimeUnit.values().length, ((EnumEntries<?>) back).size());
        // In the rebuilt list each constant sits at its ordinal, here DAYS at 6.
        assertEquals(TimeUnit.DAYS, ((EnumEntries<?>) back).get(TimeUnit.DAYS.ordinal()));
    }
}
