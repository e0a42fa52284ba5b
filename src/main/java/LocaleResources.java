/*
 * Loads the list of available locales and, for one locale, a binary table into static arrays read
 * by index. The table holds strings, prefix/suffix pairs, argument templates, string arrays and
 * tables of those arrays. loadLocaleNames() fills the code and name lists. loadLocale() must
 * succeed before any getter is used, and isLoaded() reports whether the last load completed. Every
 * getter indexes straight into the arrays, so a bad index throws.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocaleResources {
	public static String[] localeCodes = null;

	public static String[] localeNames = null;

	public static String currentLocale = null;

	private static String[] strings;

	private static String[][] wrappers;

	private static byte[][] argumentIndices;

	/**
	 * For each template, fragments holds one more string than argumentIndices; format() relies on
	 * that.
	 */
	private static String[][] fragments;

	private static String[][] stringArrays;

	private static String[][][] stringTables;

	private static boolean loaded = false;

	public static void loadLocaleNames() {
		try {
			// Format: an int count, then for each locale a UTF code followed by its UTF display
			// name.
			final InputStream in = new Object().getClass().getResourceAsStream("/locale_names.txt");
			if (in == null) {
				throw new IOException("could not find file /" + "locale_names" + ".txt");
			}
			final DataInputStream in2 = new DataInputStream(in);
			final int readInt = in2.readInt();
			LocaleResources.localeCodes = new String[readInt];
			LocaleResources.localeNames = new String[readInt];
			for (int i = 0; i < readInt; ++i) {
				LocaleResources.localeCodes[i] = in2.readUTF();
				LocaleResources.localeNames[i] = in2.readUTF();
			}
			// No locale is chosen yet; localizeResourcePath() needs currentLocale set before it is
			// given /logo.png.
			LocaleResources.currentLocale = null;
			in2.close();
		} catch (IOException ex) {
			throw new LoadException("Error while reading locale map infos : " + ex.getMessage());
		}
	}

	public static final String getString(final int index) {
		return LocaleResources.strings[index];
	}

	public static final String wrap(final int index, final String str) {
		return LocaleResources.wrappers[index][0] + str +  LocaleResources.wrappers[index][1];
	}

	// Joins the fragments of a template with the arguments picked by its index list
	public static final String format(final int index, final String[] array) {
		// Example: indices {1, 0}, fragments {"A ", " and ", "."} and args {"x", "y"} give "A y
		// and x."; an index past the end of args throws.
		final byte[] array2 = LocaleResources.argumentIndices[index];
		final String[] array3 = LocaleResources.fragments[index];
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array2.length; ++i) {
			sb.append(array3[i]);
			sb.append(array[array2[i]]);
		}
		sb.append(array3[array3.length - 1]);
		return sb.toString();
	}

	public static final String[] getStringArray(final int index) {
		return LocaleResources.stringArrays[index];
	}

	public static final String[][] getStringTable(final int index) {
		return LocaleResources.stringTables[index];
	}

	public static final String localizeResourcePath(final String s) {
		// Only /logo.png has per-locale variants; other paths, and locales not listed here, come
		// back unchanged.
		if (s.equals("/logo.png")) {
			if ( currentLocale.equals("de")) {
				return "/logo_de.png";
			}
			if ( currentLocale.equals("it")) {
				return "/logo_it.png";
			}
			if ( currentLocale.equals("fr")) {
				return "/logo_fr.png";
			}
			if ( currentLocale.equals("en")) {
				return "/logo_en.png";
			}
			if ( currentLocale.equals("es")) {
				return "/logo_es.png";
			}
		}
		return s;
	}

	public static boolean isLoaded() {
		return  loaded;
	}

	public static void loadLocale(final String lc) throws IOException {
		// Cleared first so that a failed read leaves isLoaded() false, although arrays read before
		// the failure have already been replaced.
		loaded = false;
		final InputStream in = lc.getClass().getResourceAsStream("/" + lc + ".tx2");
		if (in == null) {
			throw new IOException("locale file \"/" + lc + ".tx2\" was not found!");
		}
		try {
			readLocale(new DataInputStream(in));
		} finally {
			// The stream is closed in every case, including after a read error.
			in.close();
		}
	}

	private static void readLocale(final DataInputStream dataInputStream) throws IOException {
		// Sections come in a fixed order: strings, wrapper pairs, templates, string arrays, then
		// tables. Each starts with an int count.
		final int readInt = dataInputStream.readInt();
		LocaleResources.strings = new String[readInt];
		for (int i = 0; i < readInt; ++i) {
			LocaleResources.strings[i] = dataInputStream.readUTF();
		}
		final int readInt2 = dataInputStream.readInt();
		LocaleResources.wrappers = new String[readInt2][2];
		for (int j = 0; j < readInt2; ++j) {
			LocaleResources.wrappers[j][0] = dataInputStream.readUTF();
			LocaleResources.wrappers[j][1] = dataInputStream.readUTF();
		}
		final int readInt3 = dataInputStream.readInt();
		LocaleResources.fragments = new String[readInt3][];
		LocaleResources.argumentIndices = new byte[readInt3][];
		for (int k = 0; k < readInt3; ++k) {
			// Template counts are signed bytes, so a template holds at most 127 indices or
			// fragments; larger values read as negative and the array allocation throws.
			final int readByte = dataInputStream.readByte();
			LocaleResources.argumentIndices[k] = new byte[readByte];
			for (int l = 0; l < readByte; ++l) {
				LocaleResources.argumentIndices[k][l] = (byte)dataInputStream.readByte();
			}
			final int readByte2 = dataInputStream.readByte();
			LocaleResources.fragments[k] = new String[readByte2];
			for (int n = 0; n < readByte2; ++n) {
				LocaleResources.fragments[k][n] = dataInputStream.readUTF();
			}
		}
		final int readInt4 = dataInputStream.readInt();
		LocaleResources.stringArrays = new String[readInt4][];
		for (int n2 = 0; n2 < readInt4; ++n2) {
			// Array lengths are signed shorts, up to 32767 entries.
			final int readShort = dataInputStream.readShort();
			LocaleResources.stringArrays[n2] = new String[readShort];
			for (int n3 = 0; n3 < readShort; ++n3) {
				LocaleResources.stringArrays[n2][n3] = dataInputStream.readUTF();
			}
		}
		// tables reference the string arrays read above by index
		final int readInt5 = dataInputStream.readInt();
		LocaleResources.stringTables = new String[readInt5][][];
		for (int n5 = 0; n5 < readInt5; ++n5) {
			final int readShort2 = dataInputStream.readShort();
			LocaleResources.stringTables[n5] = new String[readShort2][];
			for (int n6 = 0; n6 < readShort2; ++n6) {
				final int readShort3 = dataInputStream.readShort();
				// Rows are the same array objects that getStringArray() returns, so the arrays
				// must be read before the tables.
				LocaleResources.stringTables[n5][n6] = LocaleResources.stringArrays[readShort3];
			}
		}
		// Set only after every section has been read.
		LocaleResources.loaded = true;
	}

	private LocaleResources() {
	}
}
