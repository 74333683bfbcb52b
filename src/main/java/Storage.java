/*
 * Holds state shared by all scenes in statics: fixed-size int, flag and string slots, the scene
 * id, the menu index, and single-record storage helpers. Reading opens the named record store,
 * copies record 1 into memory and closes the store. Writing buffers into memory until closeStreams
 * stores the bytes as record 1 of the named store. Only one writer and one reader exist at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Storage {
    private static int selectedLevel = 0;
    /**
     * The starting value of 5 matches no case in GameMIDlet.nextScene, so no scene is chosen until
     * one is set.
     */
    private static int scene = 5;
    public static int menuIndex = 0;
    public static int[] resultData;
    public static boolean fullRepaint;
    public static String levelMessage = null;
    public static int resultScore = 0;
    private static String recordName = null;
    private static ByteArrayOutputStream writeBuffer = null;
    private static DataOutputStream writer = null;
    private static DataInputStream reader = null;
    /**
     * Slot 2 holds the locale index, slot 3 the sound flag (0 on, 1 off), and slot 7 is read by
     * EAS3D.show; an index outside 0..11 throws.
     */
    private static int[] intSlots = new int[12];
    /**
     * EAS3D writes flags 13 to 22 from the OpenLevels record; an index outside 0..25 throws.
     */
    private static int[] levelFlags = new int[26];
    private static String[] stringSlots = new String[1];

    public static void setIntSlot(int index, int value) {
        intSlots[index] = value;
    }

    public static int getIntSlot(int index) {
        return intSlots[index];
    }

    public static void setLevelFlag(int index, int value) {
        levelFlags[index] = value;
    }

    public static int getLevelFlag(int index) {
        return levelFlags[index];
    }

    public static void setSlotString(int index, String value) {
        stringSlots[index] = value;
    }

    public static String getSlotString(int index) {
        return stringSlots[index];
    }

    public static void setSelectedLevel(int level) {
        selectedLevel = level;
    }

    public static int getSelectedLevel() {
        return selectedLevel;
    }

    public static void setScene(int id) {
        scene = id;
    }

    public static int getScene() {
        return scene;
    }

    public static DataInputStream openRecord(String name) {
        try {
            // The store is not created; a missing store or record throws, and the null return
            // tells callers that nothing was saved.
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            reader = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            reader = null;
        }
        return reader;
    }

    // the data is buffered in memory and written to the record store by closeStreams()
    public static DataOutputStream createRecord(String name) {
        try {
            // A second call before closeStreams replaces the name and buffer, so only the last
            // record is saved.
            recordName = name;
            writeBuffer = new ByteArrayOutputStream();
            writer = new DataOutputStream(writeBuffer);
        } catch (Exception exception) {
        }
        return writer;
    }

    public static void closeStreams() {
        try {
            // The buffer is stored before the writer is closed, and the writer is cleared after
            // it.
            if (writeBuffer != null) {
                Storage.flushRecord();
            }
            if (writer != null) {
                writer.close();
                writer = null;
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (Exception exception) {
        }
    }

    private static void flushRecord() {
        try {
            byte[] data = writeBuffer.toByteArray();
            writeBuffer.close();
            writeBuffer = null;
            RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
            // A store that already has records gets record 1 overwritten; a new store gets its
            // first record, which is numbered 1 and matches what openRecord reads.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            // Any failure above drops the buffered data without notice.
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }
}
