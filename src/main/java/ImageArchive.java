import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an archive of images: an int count, then for each image an int length and that many
 * bytes of a PNG.
 */
public final class ImageArchive {
	private ImageArchive() {
	}

	public static Image[] load(String path) {
		InputStream stream = ImageArchive.class.getResourceAsStream(path);
		if (stream == null) {
			// A missing resource gives the same LoadException as a read error.
			throw new LoadException("could not find " + path);
		}
		try {
			DataInputStream in = new DataInputStream(stream);
			Image[] images = new Image[in.readInt()];
			for (int i = 0; i < images.length; ++i) {
				byte[] data = new byte[in.readInt()];
				// A short archive makes readFully throw EOFException, which becomes a
				// LoadException.
				in.readFully(data);
				images[i] = Image.createImage(data, 0, data.length);
			}
			in.close();
			return images;
		} catch (IOException e) {
			throw new LoadException("error reading " + path + ": " + e.getMessage());
		}
	}
}
