/**
 * Something with a name shown in lists: the base of the players.
 */
public abstract class Entry {
	private final String label;

	public Entry(String label) {
		// The label is fixed once the entry is built.
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
