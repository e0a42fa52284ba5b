/*
 * Compiles per-locale text files into binary resource files that a reader can index densely. The
 * main method reads every matching file's non-blank, non-comment key=value lines into one map per
 * locale code, and rejects malformed or repeated keys. For each code it then writes four
 * int-counted sections in a fixed order: s strings, w prefix/suffix pairs, t templates split into
 * argument indices and text fragments, and a string arrays, followed by a zero table count. The
 * count method sizes each section as its highest index plus one, and any gaps are filled with
 * defaults. Finally, names.txt pairs are written as an int count followed by trimmed UTF key and
 * value strings.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Merges every <name>.<code>.txt of <localeDir> per code into <outDir>/<code>.tx2, in the layout
 * LocaleResources.readLocale reads, and names.txt into locale_names.txt (loadLocaleNames).
 * Usage: java src/build/BuildLocales.java <localeDir> <outDir>
 */
public class BuildLocales {
	/**
	 * FILE's group 1 is the locale code, so "menu.de.txt" gives "de"; ARG matches placeholders
	 * such as {1}.
	 */
	static final Pattern FILE = Pattern.compile(".+\\.(\\w+)\\.txt"), ARG = Pattern.compile("\\{(\\d+)\\}");

	public static void main(String[] a) throws IOException {
		Path in = Paths.get(a[0]), out = Paths.get(a[1]);
		Files.createDirectories(out);
		Map<String, Map<String, String>> locales = new TreeMap<>(); // code -> "s12" -> value
		File[] files = in.toFile().listFiles();
		// Sorting fixes the order in which files are read, so duplicate-key errors always name the
		// later file the same way.
		Arrays.sort(files);
		for (File f : files) {
			Matcher m = FILE.matcher(f.getName());
			if (!m.matches()) continue;
			Map<String, String> keys = locales.computeIfAbsent(m.group(1), c -> new HashMap<>());
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				int eq = line.indexOf('=');
				String key = eq < 0 ? line : line.substring(0, eq).trim();
				if (!key.matches("[sawt]\\d+")) throw new IOException(f + ": bad line " + line);
				// Without '=', eq is -1, so the whole line becomes both the key and the value; a
				// literal backslash-n turns into a newline.
				if (keys.put(key, line.substring(eq + 1).replace("\\n", "\n")) != null)
					throw new IOException(f + ": duplicate key " + key);
			}
		}
		for (String code : locales.keySet()) {
			Map<String, String> keys = locales.get(code);
			try (DataOutputStream o = open(out.resolve(code + ".tx2"))) {
				int n = count(keys, 's');
				o.writeInt(n);
				// Missing indices are written as empty strings, keeping the section dense.
				for (int i = 0; i < n; i++) o.writeUTF(keys.getOrDefault("s" + i, ""));
				o.writeInt(n = count(keys, 'w'));
				for (int i = 0; i < n; i++) {
					// A missing key defaults to "|", which gives an empty prefix and suffix; the
					// -1 limit keeps trailing empties, so "ab|" splits into {"ab", ""}.
					String[] p = keys.getOrDefault("w" + i, "|").split("\\|", -1);
					if (p.length != 2) throw new IOException(code + ": w" + i + " is not prefix|suffix");
					o.writeUTF(p[0]);
					o.writeUTF(p[1]);
				}
				o.writeInt(n = count(keys, 't'));
				for (int i = 0; i < n; i++) {
					// "{0}. {1}": argument indices {0, 1}, fragments {"", ". ", ""}
					String t = keys.getOrDefault("t" + i, "");
					Matcher m = ARG.matcher(t);
					List<String> frags = new ArrayList<>();
					ByteArrayOutputStream args = new ByteArrayOutputStream();
					int from = 0;
					for (; m.find(); from = m.end()) {
						frags.add(t.substring(from, m.start()));
						// Only the low byte of each index is written, and both counts below are
						// single bytes.
						args.write(Integer.parseInt(m.group(1)));
					}
					frags.add(t.substring(from));
					o.writeByte(args.size());
					o.write(args.toByteArray());
					o.writeByte(frags.size());
					for (String s : frags) o.writeUTF(s);
				}
				o.writeInt(n = count(keys, 'a'));
				for (int i = 0; i < n; i++) {
					String v = keys.get("a" + i);
					// A missing or empty value gives zero items.
					String[] items = v == null || v.isEmpty() ? new String[0] : v.split("\\|", -1);
					o.writeShort(items.length);
					for (String s : items) o.writeUTF(s);
				}
				o.writeInt(0); // no tables: nothing reads them
			}
		}
		List<String[]> names = new ArrayList<>();
		for (String line : Files.readAllLines(in.resolve("names.txt"), StandardCharsets.UTF_8))
			if (line.indexOf('=') > 0 && !line.startsWith("#")) names.add(line.split("=", 2));
		try (DataOutputStream o = open(out.resolve("locale_names.txt"))) {
			o.writeInt(names.size());
			for (String[] p : names) {
				o.writeUTF(p[0].trim());
				o.writeUTF(p[1].trim());
			}
		}
	}

	static DataOutputStream open(Path p) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(p)));
	}

	// one more than the highest index of a kind: each table is dense from 0
	static int count(Map<String, String> keys, char kind) {
		int n = 0;
		for (String k : keys.keySet())
			if (k.charAt(0) == kind) n = Math.max(n, Integer.parseInt(k.substring(1)) + 1);
		return n;
	}
}
