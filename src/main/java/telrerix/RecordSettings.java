/*
 * Keeps settings and scores in a MIDP record store. Each access opens the store, reads or writes
 * one record by id, and closes it again. On first run the constructor adds the six records, then
 * loads time, score and both flags into the static fields. Integers are stored as decimal text,
 * and flags as one byte taken from booleanBytes.
 */
package telrerix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

class RecordSettings {

    /**
     * These default ids match what a new store hands out, since addRecord numbers records from 1
     * in insertion order. initStore overwrites them with the returned ids only during the run that
     * creates the records.
     */
    public static int versionRecordId = 1;
    public static int soundFlagId = 2;
    public static int musicFlagId = 3;
    public static int scoreRecordId = 4;
    public static int timeRecordId = 5;
    public static int bestRecordId = 6;
    /**
     * A store holding fewer records than this gets all six records added again.
     */
    private static int expectedRecordCount = 6;
    /**
     * Only the first four bytes are used, as placeholders; initStore overwrites score, best and
     * time with "0" right after adding them.
     */
    private static final byte[] initialPattern = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Offset 0 (value 1) stands for true and offset 1 (value 0) for false, in both writeFlagRecord
     * and readFlagRecord.
     */
    private static final byte[] booleanBytes = {1, 0};
    private static final byte[] blankBytes = {0, 0, 0, 0, 0, 0, 0, 0};
    private static RecordStore store;
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;
    public static int storedTime = 0;
    public static int storedScore = 0;

    public RecordSettings() {
        try {
            // Failures here are ignored. If the store cannot be opened, readInt falls back to 0
            // and readFlag to false.
            initStore();
        } catch (RecordStoreException e) {
        }
        storedTime = readInt(timeRecordId);
        storedScore = readInt(scoreRecordId);
        musicEnabled = readFlag(musicFlagId);
        soundEnabled = readFlag(soundFlagId);
    }

    private static void initStore() throws RecordStoreException {
        openStore();
        try {
            if (store.getNumRecords() < expectedRecordCount) {
                // On creation the version record gets byte 0 and the sound and music flags get
                // byte 1, so both start enabled.
                versionRecordId = store.addRecord(booleanBytes, 1, 1);
                soundFlagId = store.addRecord(booleanBytes, 0, 1);
                musicFlagId = store.addRecord(booleanBytes, 0, 1);
                scoreRecordId = store.addRecord(initialPattern, 0, 4);
                timeRecordId = store.addRecord(initialPattern, 0, 4);
                bestRecordId = store.addRecord(initialPattern, 0, 4);
                RecordSettings.writeInt(scoreRecordId, 0);
                RecordSettings.writeInt(bestRecordId, 0);
                RecordSettings.writeInt(timeRecordId, 0);
            }
            closeStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private static void openStore() throws RecordStoreException {
        store = RecordStore.openRecordStore("reg0011", true);
    }

    private static void closeStore() throws RecordStoreException {
        store.closeRecordStore();
    }

    public static boolean readFlag(int recordId) {
        try {
            return RecordSettings.readFlagRecord(recordId);
        } catch (Exception e) {
            return false;
        }
    }

    public static void writeFlag(int recordId, boolean flag) {
        try {
            RecordSettings.writeFlagRecord(recordId, flag);
            // The cached flags change only after the store write succeeds. On any exception both
            // the store and the fields stay as they were.
            if (recordId == RecordSettings.musicFlagId) {
                musicEnabled = flag;
            } else if (recordId == RecordSettings.soundFlagId) {
                soundEnabled = flag;
            }
        } catch (Exception e) {
        }
    }

    public static void writeInt(int recordId, int value) {
        try {
            // The value is written as its decimal digits, for example 42 becomes the two bytes of
            // "42"; readInt parses them back.
            RecordSettings.writeRecord(recordId, RecordSettings.intToBytes(value));
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public static int readInt(int recordId) {
        int data = 0;
        try {
            data = bytesToInt(RecordSettings.readRecord(recordId));
        } catch (RecordStoreException ex) {
        }
        return data;
    }

    private static void writeFlagRecord(int recordId, boolean flag) throws RecordStoreException {
        openStore();
        if (flag) {
            store.setRecord(recordId, booleanBytes, 0, 1);
        } else {
            store.setRecord(recordId, booleanBytes, 1, 1);
        }
        closeStore();
    }

    private static void writeRecord(int recordId, byte[] data) throws RecordStoreException {
        openStore();
        store.setRecord(recordId, data, 0, data.length);
        closeStore();
    }

    private static boolean readFlagRecord(int recordId) throws RecordStoreException {
        openStore();
        boolean flag = false;
        byte[] record = store.getRecord(recordId);
        // A missing record, or one of any length but one byte, reads as false.
        if (record != null && record.length == 1) {
            flag = record[0] == booleanBytes[0];
        }
        closeStore();
        return flag;
    }

    private static byte[] readRecord(int recordId) throws RecordStoreException {
        openStore();
        byte[] emptyArr = {0, 0, 0};
        byte[] arr = store.getRecord(recordId);
        if (arr == null || arr.length < 1) {
            arr = emptyArr;
        }
        closeStore();
        return arr;
    }

    private static byte[] intToBytes(int value) {
        return Integer.toString(value).getBytes();
    }

    private static int bytesToInt(byte[] arr) {
        // The bytes are decoded with the platform default encoding, which keeps digits and a minus
        // sign intact.
        return Integer.parseInt(new String(arr));
    }
}
