package torn.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import torn.Version;

/**
 * Runs in the integration-test phase, with the built jar and its manifest on the class path. It
 * stays out of package torn, which must be defined from the jar.
 */
public class VersionIT {

    @Test
    public void readsTheManifestAndChecksCompatibility() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("150", Version.getLibraryBuildNumber());
        } finally {
            System.setOut(out);
        }
        assertEquals("torn version " + Version.getLibrarySpecification() + "/150", printed.toString().trim());
        assertTrue(Version.isCompatibleWith(150));
        assertFalse(Version.isCompatibleWith(151));
        assertFalse(Version.isCompatibleWith(149));
    }
}
