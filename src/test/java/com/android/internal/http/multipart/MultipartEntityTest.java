package com.android.internal.http.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.params.BasicHttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MultipartEntityTest {

    @Test
    public void bodyParsesBackIntoItsParts() throws Exception {
        byte[] data = {0, 1, (byte) 0xff, '\r', '\n', '-', '-', 'x'};
        MultipartEntity entity = new MultipartEntity(new Part[]{
                new StringPart("nick", "蛋蛋 zhuan", "UTF-8"),
                new FilePart("apk", new ByteArrayPartSource("a.bin", data), "application/octet-stream",
                        "ISO-8859-1")}, new BasicHttpParams());

        String type = entity.getContentType().getValue();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        String boundary = type.substring(type.indexOf('=') + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        byte[] body = out.toByteArray();
        assertEquals(body.length, entity.getContentLength());
        assertArrayEquals(body, entity.getContent().readAllBytes());

        // A part is "--boundary CRLF headers CRLF CRLF data CRLF"; the body ends with "--boundary--".
        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text.endsWith("--" + boundary + "--\r\n"));
        List<String[]> parts = new ArrayList<String[]>();
        String[] chunks = text.split(Pattern.quote("--" + boundary));
        for (int i = 1; i < chunks.length - 1; i++) {
            String chunk = chunks[i].substring(2, chunks[i].length() - 2);
            int end = chunk.indexOf("\r\n\r\n");
            parts.add(new String[]{chunk.substring(0, end), chunk.substring(end + 4)});
        }
        assertEquals(2, parts.size());

        assertEquals("nick", field(parts.get(0)[0], " name=\"([^\"]*)\""));
        assertEquals("蛋蛋 zhuan", new String(parts.get(0)[1].getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8));

        assertEquals("apk", field(parts.get(1)[0], " name=\"([^\"]*)\""));
        assertEquals("a.bin", field(parts.get(1)[0], "filename=\"([^\"]*)\""));
        assertEquals("application/octet-stream", field(parts.get(1)[0], "Content-Type: ([^;\r]*)"));
        assertArrayEquals(data, parts.get(1)[1].getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String field(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        assertTrue(headers, m.find());
        return m.group(1);
    }
}
