package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * A saved record, kept in the phone's record store of the same name (as its
 * first record). Users hold it with retain and release.
 */
public final class RecordStore {
	private String name;
	private int users = 1;

	public RecordStore(String name) {
		this.name = name;
	}

	public static void retain(RecordStore store) {
		store.users++;
	}

	public static void release(RecordStore store) {
		store.users--;
	}

	public final void close() {
		users = 0;
	}

	public final boolean exists(String record) {
		return openRecord(record) != null;
	}

	// the saved bytes, or null when nothing was saved
	public final RecordStream openRecord(String record) {
		try {
			javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(record, false);
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data == null ? null : new RecordStream(data);
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public final void write(byte[] data) throws RecordStoreException {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
		if (rs.getNumRecords() > 0)
			rs.setRecord(1, data, 0, data.length);
		else
			rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}
}
