/*
 * Keeps game settings in an RMS record store as small typed records, each holding one value
 * serialized with DataOutputStream: a 2-byte big-endian short, a 1-byte boolean, or a 2-byte
 * length followed by modified UTF-8. Whichever read or write runs first opens the store lazily,
 * and an empty store is seeded with twelve default records in a fixed type order. Readers and
 * writers address records by RMS id and catch every IOException and RecordStoreException, so a
 * failure gives a default value or a skipped write. Writers only replace existing records, so the
 * set of ids is fixed by the seeding step.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Persistence layer for game save data using RMS. Each record stores one value (string, short, or boolean).
public final class RecordStorage {
    /**
     * Name given to openRecordStore with create set to true, so the store is created on first open
     * if it does not exist.
     */
    private String storeName;
    /**
     * Null until the first read or write opens it, and set back to null by closeStore; every
     * public method checks for null again after trying to open.
     */
    private RecordStore recordStore;
    /**
     * Nonzero lets openStore seed an empty store; the constructor sets it to 1 and nothing in this
     * class changes it.
     */
    private short seeded;

    public RecordStorage(String store) {
        this.storeName = store;
        this.seeded = 1;
        this.recordStore = null;
    }

    // Fills an empty store with default values for records 1 to 12
    private void addDefaultRecords() {
        // RMS gives the first record of a new store id 1 and numbers the rest upward, so call
        // order fixes the layout: id 1 short 1, ids 2 to 4 short 0, 5 boolean, 6 short, 7 string,
        // 8 boolean, 9 to 12 strings. Each id must later be read with the matching read method.
        this.addShort((short)1);
        this.addShort((short)0);
        this.addShort((short)0);
        this.addShort((short)0);
        this.addBoolean(false);
        this.addShort((short)0);
        this.addString("");
        this.addBoolean(false);
        this.addString("");
        this.addString("");
        this.addString("");
        this.addString("");
    }

    /**
     * Seeds only when the store holds no records, so existing save data is kept. If
     * openRecordStore throws, recordStore stays null and callers fall back to defaults; if
     * getNumRecords throws after the open, the field stays set.
     */
    private void openStore() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
            if (this.recordStore.getNumRecords() == 0 && this.seeded != 0) {
                addDefaultRecords();
            }
        }
        catch (RecordStoreException exception) {
            return;
        }
    }

    /**
     * Only the add methods call this, after a failed addRecord; clearing the field makes the
     * remaining seeding adds return early and makes the next read or write reopen the store.
     */
    private void closeStore() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (RecordStoreException exception) {
            }
            this.recordStore = null;
        }
    }

    /**
     * Returns "" when the store cannot be opened, the id does not exist (InvalidRecordIDException
     * is a RecordStoreException), or the bytes are not a UTF record. Example: a short record
     * holding 1 is bytes 00 01, which readUTF takes as length 1 with no byte after it, so
     * EOFException leaves "".
     */
    public final String readString(int index) {
        if (this.recordStore == null) {
            openStore();
        }
        String values = "";
        if (this.recordStore == null) {
            return values;
        }
        try {
            byte[] recordData = this.recordStore.getRecord(index);
            if (recordData != null) {
                try {
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(recordData);
                    DataInputStream dataInput = new DataInputStream(byteInput);
                    values = dataInput.readUTF();
                    dataInput.close();
                }
                catch (IOException e) {
                }
            }
        }
        catch (RecordStoreException e) {
        }
        return values;
    }

    /**
     * Reads the first two bytes as a big-endian short and gives 0 on any failure; a boolean record
     * has only one byte, so readShort hits end of data and the result is 0.
     */
    public final short readShort(int index) {
        if (this.recordStore == null) {
            openStore();
        }
        short s = 0;
        if (this.recordStore == null) {
            return s;
        }
        try {
            byte[] recordData = this.recordStore.getRecord(index);
            if (recordData != null) {
                try {
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(recordData);
                    DataInputStream dataInput = new DataInputStream(byteInput);
                    s = dataInput.readShort();
                    dataInput.close();
                }
                catch (IOException e) {
                }
            }
        }
        catch (RecordStoreException e) {
        }
        return s;
    }

    /**
     * True when the first byte is nonzero; a short record is judged by its high byte, so short 1
     * (bytes 00 01) reads as false.
     */
    public final boolean readBoolean(int index) {
        if (this.recordStore == null) {
            openStore();
        }
        boolean value = false;
        if (this.recordStore == null) {
            return value;
        }
        try {
            byte[] data = this.recordStore.getRecord(index);
            if (data != null) {
                try {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream dataIn = new DataInputStream(byteIn);
                    value = dataIn.readBoolean();
                    dataIn.close();
                }
                catch (IOException e) {
                }
            }
        }
        catch (RecordStoreException e) {
        }
        return value;
    }

    /**
     * Serializes before opening the store, so an encoding failure never opens it. A string whose
     * modified UTF-8 form exceeds 65535 bytes makes writeUTF throw, which becomes a
     * RecordStoreException and ends the call without writing.
     */
    public final void writeString(int index, String value) {
        try {
            byte[] data;
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeUTF(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                openStore();
            }
            if (this.recordStore == null) {
                return;
            }
            // setRecord only replaces an existing id; an id that was never seeded raises
            // InvalidRecordIDException and the write is dropped, so writes never add records after
            // seeding.
            this.recordStore.setRecord(index, data, 0, data.length);
        }
        catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Stores two big-endian bytes, with the same open-then-replace path and silent failure as
     * writeString.
     */
    public final void writeShort(int index, short value) {
        try {
            byte[] data;
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeShort(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                openStore();
            }
            if (this.recordStore == null) {
                return;
            }
            this.recordStore.setRecord(index, data, 0, data.length);
        }
        catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Stores one byte, 1 for true and 0 for false, replacing the record at index.
     */
    public final void writeBoolean(int index, boolean value) {
        try {
            byte[] data;
            try {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeBoolean(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                openStore();
            }
            if (this.recordStore == null) {
                return;
            }
            this.recordStore.setRecord(index, data, 0, data.length);
        }
        catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * Appends at the next id instead of replacing one; only the seeding pass calls it, just after
     * openStore has set recordStore.
     */
    private void addBoolean(boolean value) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            byte[] data;
            try {
                dataOut.writeBoolean(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                return;
            }
            this.recordStore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException e) {
            // After this, later adds in the same seeding pass see null and skip their records, so
            // the store can end up with fewer than twelve records.
            closeStore();
        }
    }

    private void addShort(short value) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            byte[] data;
            try {
                dataOut.writeShort(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                return;
            }
            this.recordStore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException e) {
            closeStore();
        }
    }

    private void addString(String value) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            byte[] data;
            try {
                dataOut.writeUTF(value);
                data = byteOut.toByteArray();
                dataOut.close();
            }
            catch (IOException e) {
                throw new RecordStoreException();
            }
            if (this.recordStore == null) {
                return;
            }
            this.recordStore.addRecord(data, 0, data.length);
        }
        catch (RecordStoreException e) {
            closeStore();
        }
    }
}
