import javax.microedition.rms.RecordStore;

/**
 * Keeps one record (record 1) in a record store of the given name.
 */
public final class SaveStore {
	private SaveStore() {
	}

	/**
	 * Returns the stored bytes, or null when nothing is stored or the store cannot be read.
	 */
	public static byte[] read(String name) {
		byte[] data = null;
		try {
			// false: no store is created here, and a missing store ends in the catch with null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				// Record ids in a record store start at 1, so the first record added is 1.
				data = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// no store yet
		}
		return data;
	}

	/**
	 * Replaces the stored bytes, creating the store on the first write. Returns false on failure.
	 */
	public static boolean write(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first write adds record 1; later writes replace it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			}
			else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
