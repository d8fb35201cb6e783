/*
 * Checks the XML helpers used on server replies: parsing text into a DOM Document, reading the
 * text of the first matching tag, and signing a string.
 */
package com.evlarel.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

    @Test
    public void readsServerReplies() {
        // The leading newline and the spaces around 12.5 show that parsing accepts whitespace
        // before the root, and that getNodeText hands back the text trimmed.
        Document ok = XmlUtils.parseXml("\n<Root><Success>true</Success><Amount> 12.5 </Amount>"
                + "<CurrencyName>金币</CurrencyName></Root>");
        assertEquals("true", XmlUtils.getNodeText(ok.getElementsByTagName("Success")));
        assertEquals("12.5", XmlUtils.getNodeText(ok.getElementsByTagName("Amount")));
        assertEquals("金币", XmlUtils.getNodeText(ok.getElementsByTagName("CurrencyName")));
        // A tag that is absent from the document gives null, not an empty string.
        assertNull(XmlUtils.getNodeText(ok.getElementsByTagName("ErrorMsg")));

        Document failed = XmlUtils.parse("<Root><Success>false</Success><ErrorMsg>[REMOVE] gone</ErrorMsg></Root>");
        assertEquals("[REMOVE] gone", XmlUtils.getNodeText(failed.getElementsByTagName("ErrorMsg")));

        assertNull(XmlUtils.parseXml(null));
        // Input that is not well-formed XML, such as a cut-off HTML error page, gives null instead
        // of throwing.
        assertNull(XmlUtils.parseXml("<html><body>502"));
    }

    @Test
    public void signIsLowerHexMd5() {
        // The expected value is the 32-character lowercase hex MD5 digest of abc, so sign adds
        // nothing to its input before hashing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", XmlUtils.sign("abc"));
    }
}
