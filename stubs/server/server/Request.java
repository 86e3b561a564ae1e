// A stand-in for the SecretChat app's backend server, written from the app's calls: this part reads
// the bodies that loopj's RequestParams sends (x-www-form-urlencoded, or multipart/form-data when a
// file is put) into text fields and file parts.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Request {
	/** One uploaded file part. */
	static class FilePart {
		String fileName;
		String contentType;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	final Map<String, String> mFields = new HashMap<String, String>();
	final Map<String, FilePart> mFiles = new HashMap<String, FilePart>();

	Request(String query, String contentType, InputStream in) throws IOException {
		if (query != null) {
			parseForm(query);
		}
		byte[] body = readAll(in);
		String type = contentType == null ? "" : contentType;
		if (type.toLowerCase().startsWith("multipart/")) {
			int at = type.indexOf("boundary=");
			if (at >= 0) {
				String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
				parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The field's value, "" when it was not sent (loopj drops null values). */
	String get(String name) {
		String v = mFields.get(name);
		return v == null ? "" : v.trim();
	}

	int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parseForm(String text) throws UnsupportedEncodingException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			mFields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, byte[] delim) {
		int start = indexOf(body, delim, 0);
		while (start >= 0) {
			int from = start + delim.length;
			if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
				break; // closing delimiter
			}
			from += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, from);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (headEnd > 0 && headEnd < next) {
				String headers = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
				int dataEnd = Math.max(headEnd + 4, next - 2); // CRLF before the delimiter
				byte[] data = new byte[dataEnd - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				addPart(headers, data);
			}
			start = next;
		}
	}

	private void addPart(String headers, byte[] data) {
		String name = null;
		String fileName = null;
		String type = null;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				Matcher m = NAME.matcher(line.substring(20));
				name = m.find() ? m.group(1) : null;
				Matcher f = FILE_NAME.matcher(line);
				fileName = f.find() ? f.group(1) : null;
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (fileName != null) {
			FilePart part = new FilePart();
			part.fileName = fileName;
			part.contentType = type == null ? "application/octet-stream" : type;
			part.data = data;
			mFiles.put(name, part);
		} else {
			mFields.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
