/*
 * Runs NewClass.main with no arguments while System.out goes to a buffer, and expects the trimmed
 * output to be exactly "c".
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NewClassTest {

    @Test
    public void mainPrintsTheLastCharacter() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            NewClass.main(new String[0]);
        } finally {
            // Restored in finally so later tests print normally even if main throws.
            System.setOut(out);
        }
        assertEquals("c", buffer.toString().trim());
    }
}
