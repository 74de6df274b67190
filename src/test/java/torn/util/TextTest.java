/*
 * Checks the string helpers and TemplateRealizer's parameter syntax on short literal inputs.
 */
package torn.util;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TextTest {

    @Test
    public void textUtilities() {
        assertEquals(3, TextUtils.countChars("a.b.c.", '.'));
        assertArrayEquals(new String[] {"a", "b", "c"}, TextUtils.split("a,b,c", ','));
        assertEquals("a-b", TextUtils.join(new Object[] {"a", "b"}, '-'));
        assertEquals("Word", TextUtils.capitalize("word"));
        assertEquals("x_y_z", TextUtils.replaceAll("x y z", " ", "_"));
    }

    @Test
    public void templatesRealizeParametersAndEscapes() throws ParseException {
        Map context = new HashMap();
        context.put("a", "A");
        context.put("b c", "BC");
        // $a takes a plain name, $(b c) takes a name with spaces, and $$ yields one literal dollar
        // sign.
        assertEquals("xA-BC$", TemplateRealizer.realizeTemplate("x$a-$(b c)$$", context));
        // a appears twice but is counted once.
        assertEquals(2, TemplateRealizer.getParameters("$a $(b c) $a").size());
        try {
            // An unknown parameter raises a ParseException that names it.
            TemplateRealizer.realizeTemplate("$missing", context);
            fail();
        } catch (ParseException expected) {
            assertEquals("Missing parameter : missing", expected.getMessage());
        }
    }
}
