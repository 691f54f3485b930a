/*
 * Wraps an HTML fragment in the HTML clipboard format. That is a text header of Version,
 * StartHTML, EndHTML, StartFragment and EndFragment fields, followed by an html/body document
 * holding the fragment between StartFragment and EndFragment comments and ending in two zero
 * characters. encode computes the offsets from the header length and the UTF-8 body length.
 * replaceOffset writes each offset into its 11-digit zero-padded field, so the header keeps its
 * length.
 */
package com.lorromex.common.clipboard;

import java.io.UnsupportedEncodingException;

public class HtmlClipboardFormat {
    public static byte[] encode(String htmlClipboardContent) throws UnsupportedEncodingException {
        String htmlContents = "<html>\r\n<body>\r\n<!--StartFragment-->\r\n" + htmlClipboardContent + "\r\n<!--EndFragment-->\r\n</body>\r\n</html>" +
                new String(new byte[] { 0, 0 });
        byte[] body = htmlContents.getBytes("UTF-8");
        String header = "Version:0.9\r\n" +
                "StartHTML:00000000000\r\n" +
                "EndHTML:00000000000\r\n" +
                "StartFragment:00000000000\r\n" +
                "EndFragment:00000000000\r\n";
        // The header is 109 ASCII characters, so its char count equals its byte count; StartHTML
        // becomes 108.
        int headerLen = header.length();
        int startHTMLOffset = headerLen - 1;
        int endHTMLOffset = headerLen + body.length - 1;
        // The prefix is 38 characters, so StartFragment comes out as 108 + 38 = 146.
        int startFragmentOffset = startHTMLOffset + "<html>\r\n<body>\r\n<!--StartFragment-->\r\n".length();
        // The suffix is also 38 characters, counted back from EndHTML.
        int endFragmentOffset = endHTMLOffset - "\r\n<!--EndFragment-->\r\n</body>\r\n</html>".length();

        StringBuffer headerBuffer = new StringBuffer(header);

        replaceOffset(headerBuffer, "StartHTML", startHTMLOffset);
        replaceOffset(headerBuffer, "EndHTML", endHTMLOffset);
        replaceOffset(headerBuffer, "StartFragment", startFragmentOffset);
        replaceOffset(headerBuffer, "EndFragment", endFragmentOffset);

        byte[] headerBytes = headerBuffer.toString().getBytes("UTF-8");

        // Sized from headerLen, which matches headerBytes.length because every field keeps its
        // 11-character width after replacement.
        byte[] clipboardData = new byte[headerLen + body.length];
        System.arraycopy(headerBytes, 0, clipboardData, 0, headerBytes.length);
        System.arraycopy(body, 0, clipboardData, headerBytes.length, body.length);
        return clipboardData;
    }

    private static void replaceOffset(StringBuffer headerBuffer, String mark, int offset) {
        String fullMark = mark + ":00000000000";
        int markIdx = headerBuffer.indexOf(fullMark);//offset of mark
        if (markIdx == -1) return;
        boolean negative = offset < 0;
        if (negative) offset = -offset;
        String offsetStr = offset + "";
        // Right-aligns the digits over the zeros: offset 146 turns StartFragment:00000000000 into
        // StartFragment:00000000146.
        headerBuffer.replace(markIdx + fullMark.length() - offsetStr.length(),
                markIdx + fullMark.length(), offsetStr);
        // A negative offset puts '-' on the first character after the colon.
        if (negative) headerBuffer.setCharAt(markIdx + mark.length() + 1, '-');
    }
}
