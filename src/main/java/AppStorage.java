/*
 * Keeps the search settings in static fields shared by the screens and persists part of them as
 * record 1 of the "SAVE" record store. loadImages must run first. It tries loadState, and if that
 * fails it creates the store and writes the current defaults, then it loads the three menu icons.
 * saveState and loadState use the same field order, two UTF strings followed by three ints, so the
 * two must be changed together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class AppStorage {

    static String fromStop = "";
    static String toStop = "";
    static int reservedCounter = 0;
    static int reservedFlag = 0;
    /**
     * Selected index into StopLabels.stopTypes for each end of the trip; SearchForm.buildForm
     * restores it into the choice groups.
     */
    static int fromListIndex = 0;
    static int toListIndex = 0;
    /**
     * Set when the class loads and never written to the record, so each start begins with the
     * current date and time.
     */
    static Date travelDate = Calendar.getInstance().getTime();
    /**
     * 1 when the first transfer option is ticked, 0 otherwise.
     */
    static int transferFlag = 0;
    /**
     * Icons in the order MainMenu appends its entries; a slot stays null if its image fails to
     * load.
     */
    public static Image[] images = new Image[3];

    public static int loadImages(int numColors, MIDlet mid) {
        int rc = loadState();
        // A non-zero code means the store or record 1 could not be read, as on a first run.
        // Creating the store and saving the defaults makes record 1 exist for later setRecord
        // calls.
        if (rc != 0) {
            createStore();
            saveState();
        }
        try {
            // Two-colour displays use the alternative image set.
            String prefix = "/";
            // numColors comes from Display, so a two-colour screen loads "/_start.png" and so on
            // instead of "/start.png".
            if (numColors == 2) {
                prefix = "/_";
            }
            images[0] = Image.createImage(prefix + "start.png");
            images[1] = Image.createImage(prefix + "otaznik.png");
            images[2] = Image.createImage(prefix + "konec.png");
        } catch (Exception ex) {
        }
        // Returns 0 even if no image loaded.
        return 0;
    }

    /**
     * Reads record 1 in the order saveState writes it. Any exception, such as a missing store or a
     * record too short, returns 1, but fields read before the failure keep their new values.
     */
    public static int loadState() {
        int rc = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("SAVE", false);
            byte[] databuffer = rs.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(databuffer));
            fromStop = dis.readUTF();
            toStop = dis.readUTF();
            fromListIndex = dis.readInt();
            toListIndex = dis.readInt();
            transferFlag = dis.readInt();
        } catch (Exception ex) {
            rc = 1;
        }
        return rc;
    }

    /**
     * Adds an empty record so the fresh store gets record id 1, the id used by getRecord and
     * setRecord.
     */
    private static int createStore() {
        int rc = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore("SAVE", true);
            rs.addRecord(null, 0, 0);
            rs.closeRecordStore();
        } catch (Exception ex) {
            rc = 1;
        }
        return rc;
    }

    /**
     * Serializes the fields in memory and replaces record 1. The store is opened without create,
     * so it must already exist. Errors are ignored.
     */
    public static void saveState() {

        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SAVE", false);
            dos.writeUTF(fromStop);
            dos.writeUTF(toStop);
            dos.writeInt(fromListIndex);
            dos.writeInt(toListIndex);
            dos.writeInt(transferFlag);

            byte[] data = bas.toByteArray();
            rs.setRecord(1, data, 0, data.length);

        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
                dos.close();
            } catch (Exception ex) {
            }
        }
    }
}
