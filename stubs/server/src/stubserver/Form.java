/*
 * Part of the stand-in for the vendor's update/account server (see VendorServer): the fields of a
 * request, from the query string and an application/x-www-form-urlencoded or multipart/form-data
 * body. Multipart file parts keep their file name and bytes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Collects a request's fields into two ordered maps. parse reads the raw query string first and
 * then the whole body, so a body field replaces a query field of the same name. A url-encoded body
 * is split on '&' and '=' and percent-decoded as UTF-8. A multipart body is cut at its boundary
 * lines, and each part's Content-Disposition decides where it goes: a part with a filename goes
 * into files, otherwise into fields, and a part with no name is dropped. get turns a missing field
 * into an empty string.
 */
final class Form {
    static final class FilePart {
        final String fileName;
        final byte[] data;

        FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();

    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    static Form parse(String rawQuery, String contentType, InputStream body) throws IOException {
        Form form = new Form();
        if (rawQuery != null) {
            form.parseUrlEncoded(rawQuery);
        }
        byte[] data = readAll(body);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.parseUrlEncoded(new String(data, StandardCharsets.ISO_8859_1));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = param(contentType, "boundary");
            if (boundary != null) {
                form.parseMultipart(data, boundary);
            }
        }
        return form;
    }

    private void parseUrlEncoded(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] data, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            int bodyStart = headerEnd + 4;
            int next = indexOf(data, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), bodyStart);
            if (next < 0) break;
            byte[] partBody = new byte[next - bodyStart];
            System.arraycopy(data, bodyStart, partBody, 0, partBody.length);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new FilePart(fileName, partBody));
                } else {
                    fields.put(name, new String(partBody, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    /* the value of name=value or name="value" in a header */
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int r;
        while ((r = in.read(buf)) != -1) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }
}
