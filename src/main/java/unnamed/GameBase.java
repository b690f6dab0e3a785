package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Platform code stays 0 when nothing is recognised; startGame then asks Config to detect it again.
 */
public abstract class GameBase extends MIDlet {

    protected final short appId;

    /**
     * MIDlet singleton instance
     */
    protected static GameBase instance;
    protected static Font[] fonts;
    protected static String[] strings;
    private static byte platform;
    protected Config display;
    protected static final Guard lock = new Guard();
    protected static byte lastResult = -1;
    protected static byte language;

    /**
     * A negative id detects the platform code; any other id is used as the code directly,
     * truncated to a byte.
     */
    public GameBase(final int id, final int appId) {
        this.appId = (short) appId;

        //initialize the phone platform
        if (id < 0) {
            // This local shadows the static field until it is stored at the end.
            byte platform = 0;
            final String prop = System.getProperty("microedition.platform");
            if (prop != null) {
                // The row index is the platform code. Rows 0 and 10 are empty and can never match.
                final String[][] brands = new String[][]{
                    {}, // platform 0 - unknown
                    {"nokia"}, // platform 1 - nokia
                    {"mot-", "motorola"}, // platform 2 - motorola
                    {"samsung", "sec-"}, // platform 3
                    {"lg-"}, // platform 4
                    {"sonyericsson"}, // platform 5
                    {"sie-", "benq-"}, // platform 6
                    {"intent", "htc"}, // platform 7
                    {"rim"}, // platform 8
                    {"vodafone"}, // platform 9
                    {}, // platform 10
                };
                // Matching is a case-insensitive substring test, so a value such as "Nokia6300"
                // maps to code 1.
                final String p = prop.toLowerCase();
                for (byte k = 0; k < brands.length; k++) {
                    // The first matching row wins, so a property naming two brands takes the lower
                    // code.
                    if (platform != 0) {
                        break;
                    }
                    for (byte j = 0; j < brands[k].length; j++) {
                        if (p.indexOf(brands[k][j]) >= 0) {
                            platform = (byte) k;
                            break;
                        }
                    }
                }
            }
            if (platform == 0) {
                // Heuristics - try if platform specific APIs are available
                final byte[] platforms = new byte[]{
                    4, // lg
                    3, // samsung
                    6, // siemens
                    2, // motorola
                    5, // sonyericsson
                    9, // vodafone
                };
                for (int i = 0; i < platforms.length; i++) {
                    if (platformPresent(platforms[i])) {
                        platform = platforms[i];
                        break;
                    }
                }
            }
            GameBase.platform = platform;
        } else {
            GameBase.platform = (byte) id;
        }
    }

    /**
     * Loads the strings stored in the given resource into the array.
     *
     * @param array String array to fill
     * @param recordStoreName name of the resource to read the Strings from
     */
    public static final void readStrings(final String[] array, final String recordStoreName) throws IOException {
        final int length = array.length;
        loadResource(recordStoreName, new StringListRecord(length, array));
    }

    protected final void loadStrings(final int size, final String recordStoreName) throws IOException {
        // Dropping the old array first leaves it unreferenced while the new one is allocated.
        strings = null;
        strings = new String[size];
        GameBase.readStrings(strings, recordStoreName);
    }

    /**
     * Creates a new instance of GameBase
     */
    public GameBase() {
        this(-1, 100);
    }

    /**
     * Only ids with a class list may be passed here. The heuristic list in the constructor passes
     * 2 to 6 and 9.
     */
    private final boolean platformPresent(final byte id) {
        String[] classes = null;
        switch (id) {
            case 2: // motorola
                classes = new String[]{"com.motorola.phonebook.PhoneBookRecord", "com.motorola.phone.Dialer",
                    "com.motorola.multimedia.Lighting",
                    "com.motorola.extensions.ScalableImage",
                    "com.motorola.funlight.FunLight",
                    "com.motorola.pim.Contact",
                    "com.motorola.graphics.j3d.ActionTable"};
                break;
            case 0:
            case 1:
                return false;
            case 6: // siemens
                classes = new String[]{"com.siemens.mp.lcdui.Image",
                    "com.siemens.mp.game.Light",
                    "com.siemens.mp.io.Connection",
                    "com.siemens.mp.wireless.messaging.MessageConnection"
                };
                break;
            case 3: // samsung
                classes = new String[]{"com.samsung.util.Acceleration",
                    "com.samsung.util.AudioClip",
                    "com.samsung.immersion.VibeTonz"
                };
                break;
            case 5: // sonyericsson
                classes = new String[]{"com.sonyericsson.mmedia.AMRPlayer",
                    "com.sonyericsson.util.TempFile"
                };
                break;
            case 4: // lg
                classes = new String[]{"mmpp.media.BackLight",
                    "mmpp.lang.MathFP",
                    "mmpp.media.MediaPlayer",
                    "mmpp.phone.ContentsManager",
                    "mmpp.microedition.lcdui.TextFieldX"
                };
                break;
            case 9: // vodafone
                classes = new String[]{"com.vodafone.v10.system.device.DeviceControl"};
                break;
            default:
                break;
        }
        for (int i = 0; i < classes.length; i++) {
            try {
                // Any one class that loads counts as the API being present. Load failures are
                // ignored.
                Class.forName(classes[i]);
                return true;
            } catch (final Exception ex) {
            }
        }
        return false;
    }

    /**
     * Check if a recordstore exists, and has the specified number of records
     *
     * @param name - name of the recordstore to check
     * @param records - number of records in the recodstore
     * @return false if the recordstore does not exists, or has a different
     * number of records than specified
     */
    public static final synchronized boolean recordStoreHasCount(final String name, final int records) {
        // Check if RecordStore exists.
        final String[] list = RecordStore.listRecordStores();
        RecordStore recordStore = null;
        if (list != null) {
            for (int i = 0; i < list.length; ++i) {
                if (list[i].equals(name)) {
                    try {
                        // A count of 0 or less only checks that the store exists, without opening
                        // it.
                        if (records > 0) {
                            recordStore = RecordStore.openRecordStore(name, false);
                            return (recordStore.getNumRecords() == records);
                        } else {
                            return true;
                        }
                    } catch (Exception ex) {
                    } finally {
                        if (recordStore != null) {
                            try {
                                recordStore.closeRecordStore();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Create/ensure a record store has a certain number of records. Missing
     * records are appended; a RecordStore with more records than given is
     * recreated with the given number of empty records.
     *
     * @param name - name of the recordstore to use
     * @param count - number of records in the recodstore
     * @return true if record store was created
     */
    public static final synchronized boolean ensureRecordCount(final String name, final int count)
            throws RecordStoreException {
        RecordStore recordStore = null;
        try {
            if (GameBase.recordStoreHasCount(name, 0)) {
                recordStore = RecordStore.openRecordStore(name, false);
                // Record ids in a new store start at 1, so after this call ids 1..count exist for
                // saveRecord and loadRecord.
                if (count == recordStore.getNumRecords()) {
                    return false;
                } else if (count > recordStore.getNumRecords()) {
                    for (int i = recordStore.getNumRecords(); i < count; i++) {
                        recordStore.addRecord(null, 0, 0);
                    }
                    return false;
                }
                // The store must be closed before it can be deleted. A store with 5 records and
                // count 3 is deleted and recreated with 3 empty records, returning true.
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(name);
            }
            recordStore = RecordStore.openRecordStore(name, true);
            for (int i = 0; i < count; i++) {
                recordStore.addRecord(null, 0, 0);
            }
            return true;
        } catch (final RecordStoreFullException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw ex;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Persistently stores the data of a Persistable instance in a record of a
     * RecordStore with the specified record number.
     *
     * @param index - record number
     * @param name name of the recordstore to save to
     * @param data Persistable to store
     */
    public static final synchronized void saveRecord(final String name, final int index,
            final Persistable data) throws IOException, RecordStoreException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (!recordStoreHasCount(name, 0)) {
            throw new RecordStoreNotFoundException();
        }
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        RecordStore recordStore = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The data is serialized fully before the store is opened, so a save failure leaves
            // the stored record unchanged.
            data.save(dos);
            dos.flush();
            final byte[] rawRecord = baos.toByteArray();
            recordStore = RecordStore.openRecordStore(name, false);
            recordStore.setRecord(index, rawRecord, 0, rawRecord.length);
        } catch (final RecordStoreFullException ex) {
            throw new RecordStoreFullException();
        } catch (final InvalidRecordIDException ex) {
            throw new InvalidRecordIDException();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                }
                baos = null;
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception ex) {
                }
                dos = null;
            }
        }
    }

    /**
     * Retrieves a Persistable instance from a RecordStore. The record is
     * recreated(deserialized) from the raw bytes stored in the RecordStore.
     *
     * @param name name of the recordstore to load from
     * @param index - record number for the data
     * @param data - Persistable to load into
     */
    public static final synchronized void loadRecord(final String name, final int index, final Persistable data)
            throws IOException, RecordStoreException {
        if (data == null) {
            throw new NullPointerException();
        }
        if (!recordStoreHasCount(name, 0)) {
            throw new RecordStoreNotFoundException();
        }

        byte[] rawRecord = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, false);
            rawRecord = recordStore.getRecord(index);
            bais = new ByteArrayInputStream(rawRecord);
            dis = new DataInputStream(bais);
            data.load(dis);
        } catch (final InvalidRecordIDException ex) {
            throw ex;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception ex) {
                }
                bais = null;
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ex) {
                }
                dis = null;
            }
        }
    }

    /**
     * Loads a Persistable instance from a resource stream.
     *
     * @param resource - name of the resource to load from
     * @param data - Persistable to load into
     */
    public static final synchronized void loadResource(final String resource, final Persistable data) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = resource.getClass().getResourceAsStream(resource);
            if (is == null) {
                // A missing resource surfaces as a NullPointerException.
                throw new NullPointerException();
            }
            dis = new DataInputStream(is);
            data.load(dis);
        } catch (final Exception ex) {
            throw ex;
        } finally {
            try {
                // The data stream is closed before the stream it wraps.
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception ex) {
                    }
                    dis = null;
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                    }
                    is = null;
                }
            } catch (final Exception ignored) {
            }
        }
    }

    public static GameBase getInstance() {
        return instance;
    }

    public static final String getVersion() {
        // This needs instance to be set, which startGame does. A missing attribute yields "0.0.0".
        String version = getInstance().getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "0.0.0";
        }
        return version;
    }

    public static final void collectGarbage() {
        // Platform codes 5, 7 and 8 never get an explicit System.gc().
        switch (getPlatformCode()) {
            case 5:
            case 7:
            case 8:
                break;
            default:
                System.gc();
                break;
        }
    }

    /**
     * Returns the platform string being used.
     */
    public static final String getPlatform() {
        return System.getProperty("microedition.platform");
    }

    /**
     * Requests the platform to open the given URL, prefixing "http://" when
     * no scheme is given. Returns false only if the connection is not found
     * or the MIDlet would have to exit but is not allowed to.
     */
    public static final boolean openUrl(String url, final boolean exitOnSuccess) {
        try {
            if (url.indexOf("://") < 0) {
                url = "http://" + url;
            }
            // A false result means no exit is needed before the request is handled, and it counts
            // as success. A true result with exitOnSuccess unset returns false.
            if (!getInstance().platformRequest(url)) {
                return true;
            }
            if (exitOnSuccess) {
                exitGame();
                return true;
            }
        } catch (final ConnectionNotFoundException ex) {
        }
        return false;
    }

    protected final void startApp() {
        startGame();
    }

    /**
     * The first call registers this instance and builds the display. Later calls, such as a resume
     * after pauseApp, only notify the display.
     */
    public void startGame() {
        if (instance != this) {
            instance = this;
        } else {
            display.showNotify();
            return;
        }

        display = Config.create(appId);
        if (getPlatformCode() == 0) {
            platform = Config.detectPlatform();
        }

        try {
            initScene();
            display.start();

        } catch (final Exception ex) {
            // Any failure during scene setup ends the MIDlet.
            exitGame();
        }
    }

    public static final synchronized void runSafely(final int action) {
        // While an action is running, further calls are dropped rather than queued.
        if (lock.tryEnter()) {
            try {
                // Input and drawing handlers are cleared before the action runs.
                Config.setKeyHandler(null);
                Config.setDrawable(null);
                Config.setPointerListener(null);
                // The result is truncated to a byte. If the action throws, lastResult keeps its
                // previous value.
                lastResult = (byte) instance.handleAction(action);
            } catch (final Exception ex) {
            } finally {
                lock.leave();
            }
        }
    }

    protected abstract int handleAction(int action);

    protected abstract void initScene();

    /**
     * Returns reference to the Font with the given id
     *
     * @param fontId
     * @return Font with the given id
     */
    public static Font getFont(final int fontId) {
        // fonts must already be filled, and fontId must be a valid index.
        return GameBase.fonts[fontId];
    }

    protected void pauseApp() {
        if (instance != null) {
            if (display != null) {
                display.hideNotify();
            }
        }
    }

    protected final void destroyApp(final boolean cond) {
        shutdown();
    }

    public void shutdown() {
        // Pending delays are cancelled before the display is released.
        Delay.cancelAll();
        if ((GameBase.instance != null)
                && (GameBase.instance.display != null)) {
            GameBase.instance.display.release();
            GameBase.instance.display = null;
        }
        // Clearing instance makes a later startGame rebuild the display.
        GameBase.instance = null;
        notifyDestroyed();
    }

    /**
     * Shuts down and destroys the MIDlet, ignoring any error.
     */
    public static final void exitGame() {
        try {
            // A null instance throws here, and the exception is swallowed like any other.
            instance.shutdown();
        } catch (Exception e) {
        }
    }

    public static byte getPlatformCode() {
        return GameBase.platform;
    }

    public static final String getString(final int key) {
        return strings[key];
    }

    /**
     * Formats a date based on a format string supplying the wildcards:
     * <ul>
     * <li> y - year (2 numbers!)</li>
     * <li> Y - year (4 numbers)</li>
     * <li> m - month</li>
     * <li> d - day</li>
     * <li> h - hours</li>
     * <li> n - minutes</li>
     * </ul>
     *
     * @param timestamp timestamp of the date to be formatted
     * @param format string for formatting
     * @return formated timestamp
     */
    public static final String formatDate(final long timestamp, final String format) {
        final Date date = new Date(timestamp);
        // Fields are read in the default time zone.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        final StringBuffer sb = new StringBuffer();

        final char[] fmt = format.toCharArray();
        // Characters other than the wildcards are copied through, so "d.m.Y" gives day, month and
        // year separated by dots.
        for (byte i = 0; i < fmt.length; ++i) {
            int value;
            switch (fmt[i]) {
                case 'm':
                    // Calendar months are 0-based, hence the +1. Single-digit values get a leading
                    // zero, so 3 prints as "03".
                    value = cal.get(Calendar.MONTH) + 1;
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;

                case 'y':
                    value = cal.get(Calendar.YEAR) % 100;
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;

                case 'Y':
                    sb.append(cal.get(Calendar.YEAR));
                    break;

                case 'h':
                    value = cal.get(Calendar.HOUR_OF_DAY);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;

                case 'd':
                    value = cal.get(Calendar.DATE);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;

                case 'n':
                    value = cal.get(Calendar.MINUTE);
                    if (value < 10) {
                        sb.append('0');
                    }
                    sb.append(value);
                    break;

                default:
                    sb.append(fmt[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Converts the given day, month, and year to a timestamp.
     *
     * @param day day of the month
     * @param month month number, starting at 1
     * @param year year number
     * @return timestamp for the given dat/month/year
     */
    public static final long toTimestamp(final int day, final int month, final int year) {
        final Calendar cal = Calendar.getInstance();
        // Only the date fields are set. Hour, minute, second and millisecond keep the current
        // time's values.
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        return cal.getTime().getTime();
    }

    /**
     * Returns 0 for a valid date, 1 for an invalid day and 2 for an invalid
     * month.
     */
    public static final byte validateDay(final int day, final int month, final int year) {
        // The month is checked first, so when both are wrong the result is 2.
        if ((month <= 0) || (month > 12)) {
            return 2;
        }
        if (day <= 0) {
            return 1;
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                if (day > 29) {
                    return 1;
                }
            } else if (day > 28) {
                return 1;
            }
        } else if ((month == 1)
                || (month == 3)
                || (month == 5)
                || (month == 7)
                || (month == 8)
                || (month == 10)
                || (month == 12)) {
            if (day > 31) {
                return 1;
            }
        } else if (day > 30) {
            return 1;
        }
        return 0; // all fine
    }

    public static final boolean isLeapYear(int year) {
        // Century years are divided by 100 before the test, so 1900 becomes 19 (not leap), 2000
        // becomes 20 (leap), and 2024 is leap.
        if (year % 100 == 0) {
            year = year / 100;
        }
        return (year & 0x03) == 0;
    }
}
