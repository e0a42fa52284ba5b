/**
 * A human player; the image is its portrait.
 */
public class TextItem extends Item {
	public TextItem(String name, int penguins, int portrait) {
		super(name, penguins, portrait);
	}

	public int getState() {
		// 0 marks a human; SoundItem answers 1.
		return 0;
	}
}
