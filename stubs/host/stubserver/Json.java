/*
 * Writes the server's Map and List replies as JSON text, and parses JSON from request fields with
 * a recursive reader over one string.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StubServer), not a JSON library: a tiny writer for its replies and a tiny
 * reader for the JSON text that the app sends inside form fields (viaJsonString, safeNumJsonString).
 */
final class Json {

	private final String text;
	private int at;

	private Json(String text) {
		this.text = text;
	}

	/** An object from key, value pairs, keeping their order. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			for (Object item : (Collection<?>) value) {
				if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
				write(sb, item);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	/**
	 * Objects become Maps, arrays Lists, strings Strings, true/false Booleans, null null, and numbers the
	 * String of their text. Text that isn't JSON gives null.
	 */
	static Object read(String text) {
		if (text == null || text.isBlank()) return null;
		try {
			return new Json(text).value();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			if (peek() == '}') return skip(map);
			do {
				String key = (String) value();
				expect(':');
				map.put(key, value());
			} while (next() == ',');
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			if (peek() == ']') return skip(list);
			do {
				list.add(value());
			} while (next() == ',');
			return list;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (char d = text.charAt(at++); d != '"'; d = text.charAt(at++)) {
				if (d == '\\') {
					d = text.charAt(at++);
					if (d == 'u') {
						d = (char) Integer.parseInt(text.substring(at, at + 4), 16);
						at += 4;
					} else if (d == 'n') d = '\n';
					else if (d == 't') d = '\t';
					else if (d == 'r') d = '\r';
					else if (d == 'b') d = '\b';
					else if (d == 'f') d = '\f';
				}
				sb.append(d);
			}
			return sb.toString();
		}
		// A bare token is taken as the text up to the next delimiter without any check, and text
		// after the first complete value is ignored, whereas standard JSON (RFC 8259) rejects
		// both.
		int start = at - 1;
		while (at < text.length() && ",]} \t\r\n".indexOf(text.charAt(at)) < 0) at++;
		String literal = text.substring(start, at);
		return "null".equals(literal) ? null : "true".equals(literal) || "false".equals(literal) ? Boolean.valueOf(literal) : literal;
	}

	private char next() {
		while (Character.isWhitespace(text.charAt(at))) at++;
		return text.charAt(at++);
	}

	private char peek() {
		char c = next();
		at--;
		return c;
	}

	private Object skip(Object empty) {
		next();
		return empty;
	}

	private void expect(char c) {
		if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + at);
	}
}
