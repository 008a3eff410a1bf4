/*
 * Unit tests that compare MediaXml's request builders with exact strings. Each expected string
 * starts with the XML declaration in HEAD and a request element whose cmd is the method name. One
 * test checks that boolean fields are written as 1 and 0; the other checks that &, <, > and " in a
 * text value come out as entities.
 */
package com.galsania.avlib.basemedia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The request format the media engine reads: cmd = method name, booleans 1/0, text escaped. */
public class MediaXmlTest {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Test
    public void booleansAreOneOrZero() {
        // true for "on" becomes 1, and the last int argument is written as "agreement".
        assertEquals(HEAD + "<request cmd=\"intercomOnOff\"><user_id>u1</user_id><on>1</on>"
                        + "<device_id>CAM1</device_id><agreement>4</agreement></request>",
                MediaXml.intercomOnOff("u1", true, "CAM1", 4));
        // false for "mute" becomes 0.
        assertEquals(HEAD + "<request cmd=\"muteCtr\"><user_id>u1</user_id><mute>0</mute><agreement>2</agreement></request>",
                MediaXml.muteCtr("u1", false, 2));
    }

    @Test
    public void textIsEscapedSoAPathCannotBreakTheRequest() {
        // Each of the four special characters becomes its entity, while "/" and "." pass through
        // unchanged.
        assertEquals(HEAD + "<request cmd=\"playVideoCapture\"><path>/a&amp;b/&lt;x&gt;&quot;.jpg</path><channel>3</channel></request>",
                MediaXml.playVideoCapture("/a&b/<x>\".jpg", 3));
    }
}
