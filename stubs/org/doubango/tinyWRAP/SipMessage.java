// Stand-in for doubango tinyWRAP (not served): one SIP message in RFC 3261 text form, parsed and written.
package org.doubango.tinyWRAP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SipMessage {
    private final String startLine;
    private final List<String[]> headers = new ArrayList<>();
    private byte[] content = new byte[0];

    SipMessage(String startLine) {
        this.startLine = startLine;
    }

    /** Value of the first header with this name (long or compact form, any case), or null. */
    public String getSipHeaderValue(String name) {
        // Only the first matching header can be read from outside; the library's getSipHeaderValue
        // also takes an index to pick a later one, which this stub does not.
        String wanted = fullName(name);
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(wanted)) {
                return h[1];
            }
        }
        return null;
    }

    List<String> values(String name) {
        String wanted = fullName(name);
        List<String> list = new ArrayList<>();
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(wanted)) {
                list.add(h[1]);
            }
        }
        return list;
    }

    SipMessage add(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    void remove(String name) {
        headers.removeIf(h -> h[0].equalsIgnoreCase(name));
    }

    byte[] getContent() {
        return content;
    }

    void setContent(String type, String text) {
        remove("Content-Type");
        content = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (text != null) {
            add("Content-Type", type);
        }
    }

    boolean isRequest() {
        return !startLine.startsWith("SIP/2.0");
    }

    /** Method of a request, or of the request a response answers (from CSeq). */
    String method() {
        if (isRequest()) {
            return startLine.substring(0, startLine.indexOf(' '));
        }
        String cseq = getSipHeaderValue("CSeq");
        return cseq == null ? "" : cseq.trim().split("\\s+")[1];
    }

    int cseq() {
        String cseq = getSipHeaderValue("CSeq");
        return cseq == null ? 0 : Integer.parseInt(cseq.trim().split("\\s+")[0]);
    }

    String requestUri() {
        return startLine.split(" ")[1];
    }

    short code() {
        return isRequest() ? 0 : Short.parseShort(startLine.split(" ")[1]);
    }

    String phrase() {
        String[] parts = startLine.split(" ", 3);
        return isRequest() || parts.length < 3 ? "" : parts[2];
    }

    byte[] toBytes() {
        StringBuilder sb = new StringBuilder(startLine).append("\r\n");
        for (String[] h : headers) {
            if (!h[0].equalsIgnoreCase("Content-Length")) {
                sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
            }
        }
        sb.append("Content-Length: ").append(content.length).append("\r\n\r\n");
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + content.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(content, 0, all, head.length, content.length);
        return all;
    }

    @Override
    public String toString() {
        return new String(toBytes(), StandardCharsets.UTF_8);
    }

    /** Reads one message framed by Content-Length; blank keep-alive lines are skipped. Null at end of stream. */
    static SipMessage read(InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                return null;
            }
        } while (line.isEmpty());
        SipMessage msg = new SipMessage(line);
        String[] last = null;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                last = new String[]{fullName(line.substring(0, colon).trim()), line.substring(colon + 1).trim()};
                msg.headers.add(last);
            }
        }
        String length = msg.getSipHeaderValue("Content-Length");
        int n = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(body, off, n - off);
            if (r < 0) {
                throw new IOException("stream ended inside a message body");
            }
            off += r;
        }
        msg.content = body;
        return msg;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String fullName(String name) {
        switch (name.length() == 1 ? Character.toLowerCase(name.charAt(0)) : ' ') {
            case 'f': return "From";
            case 't': return "To";
            case 'i': return "Call-ID";
            case 'm': return "Contact";
            case 'l': return "Content-Length";
            case 'c': return "Content-Type";
            case 'v': return "Via";
            default: return name;
        }
    }

    /** Value of a ";name=value" parameter of a header value, or null. */
    static String param(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        int gt = headerValue.lastIndexOf('>');
        for (String p : headerValue.substring(gt + 1).split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv[0].equalsIgnoreCase(name)) {
                return kv.length > 1 ? kv[1].trim() : "";
            }
        }
        return null;
    }

    /** The URI inside a name-addr ("Name" <sip:..>) or an addr-spec without its parameters. */
    static String uri(String headerValue) {
        if (headerValue == null) {
            return null;
        }
        int lt = headerValue.indexOf('<');
        if (lt >= 0) {
            return headerValue.substring(lt + 1, headerValue.indexOf('>', lt));
        }
        int semi = headerValue.indexOf(';');
        return (semi < 0 ? headerValue : headerValue.substring(0, semi)).trim();
    }
}
