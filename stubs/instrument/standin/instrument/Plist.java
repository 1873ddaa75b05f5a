// Stand-in instrument (test host): writes MCS replies as the instrument lays them out.
package standin.instrument;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An XML property list the way a standard plist writer lays it out: LF line ends, four spaces a
 * level, dictionary keys sorted. The app cuts values out of replies by these offsets.
 */
public final class Plist {

	private Plist() {
	}

	/** The reply document: command, reply (a dictionary, or an empty one), result. */
	public static String reply(String command, Object reply, int result) {
		Map<String, Object> root = new TreeMap<String, Object>();
		root.put("command", command);
		root.put("reply", reply == null ? new TreeMap<String, Object>() : reply);
		root.put("result", result);
		return document(root);
	}

	public static String document(Object root) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
		sb.append("<plist version=\"1.0\">\n");
		write(sb, root, 0);
		sb.append("</plist>\n");
		return sb.toString();
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append("    ");
		}
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value, int depth) {
		indent(sb, depth);
		if (value instanceof Map) {
			Map<String, Object> map = new TreeMap<String, Object>((Map<String, Object>) value);
			if (map.isEmpty()) {
				sb.append("<dict/>\n");
				return;
			}
			sb.append("<dict>\n");
			for (Map.Entry<String, Object> e : map.entrySet()) {
				indent(sb, depth + 1);
				sb.append("<key>").append(escape(e.getKey())).append("</key>\n");
				write(sb, e.getValue(), depth + 1);
			}
			indent(sb, depth);
			sb.append("</dict>\n");
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			if (list.isEmpty()) {
				sb.append("<array/>\n");
				return;
			}
			sb.append("<array>\n");
			for (Object item : list) {
				write(sb, item, depth + 1);
			}
			indent(sb, depth);
			sb.append("</array>\n");
		} else if (value instanceof Boolean) {
			sb.append((Boolean) value ? "<true/>\n" : "<false/>\n");
		} else if (value instanceof Integer || value instanceof Long) {
			sb.append("<integer>").append(value).append("</integer>\n");
		} else if (value instanceof Double || value instanceof Float) {
			sb.append("<real>").append(value).append("</real>\n");
		} else if (value instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			sb.append("<date>").append(format.format((Date) value)).append("</date>\n");
		} else {
			sb.append("<string>").append(escape(String.valueOf(value))).append("</string>\n");
		}
	}

	/** A request as the app writes it: the entries before "command" are the args. */
	public static final class Request {
		public final String command;
		public final Map<String, String> args;
		/** Top-level entries: command, sid (may be empty), and time for some SmartID commands. */
		public final Map<String, String> fields;

		Request(String command, Map<String, String> args, Map<String, String> fields) {
			this.command = command;
			this.args = args;
			this.fields = fields;
		}

		public String arg(String key) {
			return args.get(key);
		}
	}

	/**
	 * Only string and integer entries match. True, false, real, date, data and nested values are
	 * skipped, and keys inside nested dictionaries land flat in args or fields, unlike a full
	 * plist parser.
	 */
	private static final Pattern ENTRY = Pattern.compile(
			"<key>([^<]*)</key>\\s*(?:<(string|integer)>(.*?)</\\2>|<(?:string|integer)\\s*/>)", Pattern.DOTALL);

	/**
	 * Reads a request leniently, by hand: string and integer entries, values unescaped if they are
	 * escaped, an empty sid allowed. Returns null when there is no command entry.
	 */
	public static Request parseRequest(String xml) {
		if (xml == null) {
			return null;
		}
		int commandAt = xml.indexOf("<key>command</key>");
		if (commandAt < 0) {
			return null;
		}
		Map<String, String> args = new TreeMap<String, String>();
		Map<String, String> fields = new TreeMap<String, String>();
		Matcher m = ENTRY.matcher(xml);
		while (m.find()) {
			String value = m.group(3) == null ? "" : unescape(m.group(3));
			(m.start() < commandAt ? args : fields).put(unescape(m.group(1)), value);
		}
		String command = fields.get("command");
		return command == null || command.trim().isEmpty() ? null : new Request(command.trim(), args, fields);
	}

	static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
