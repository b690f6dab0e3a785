/*
 * Holds a player's profile (an id, contact and location strings, gender, score and three
 * timestamps) and converts it to and from bytes. save and load share one positional layout and
 * must be changed together. loadFrom instead reads a tag byte before each field, so fields may
 * come in any order or be left out. Fields that are left out keep the constructor's defaults, and
 * -1 in recordId or expiryTime drives hasId, hasExpiry and isExpired.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A player record with two formats: save/load use a fixed field order, and loadFrom reads
 * tagged fields.
 */
public final class SaveData
implements Persistable {
    /**
     * -1 means no id has been assigned yet, which is what hasId tests.
     */
    private int recordId;
    private String playerName;
    private String email;
    private String alias;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    /**
     * When false, save writes no alias and load leaves the current alias as it is.
     */
    private boolean hasAlias;
    private char gender;
    private long score;
    /**
     * Compared in milliseconds against System.currentTimeMillis by isExpired; -1 means no expiry.
     */
    private long expiryTime;
    private long lastSync;
    private long updateTime;

    /**
     * These values stay in place for any field that loadFrom does not find. updateTime is not
     * assigned here and keeps the default 0.
     */
    public SaveData() {
        this.recordId = -1;
        this.playerName = "";
        this.email = "@.com.br";
        this.alias = "";
        this.city = "";
        this.state = "";
        this.country = "";
        this.zipCode = "";
        this.hasAlias = true;
        this.gender = 'n';
        this.score = -1L;
        this.expiryTime = -1L;
        this.lastSync = -1L;
    }

    /**
     * Field order here must match load exactly. A version string sits between the alias and
     * the gender.
     */
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        // Each string goes through writeUTF, which stores a 2-byte length, so an encoded string
        // over 65535 bytes makes this throw UTFDataFormatException.
        dataOutputStream.writeInt(this.recordId);
        dataOutputStream.writeUTF(this.playerName);
        dataOutputStream.writeUTF(this.email);
        dataOutputStream.writeUTF(this.city);
        dataOutputStream.writeUTF(this.state);
        dataOutputStream.writeUTF(this.country);
        dataOutputStream.writeUTF(this.zipCode);
        // The flag is written before the alias so that load knows whether an alias follows.
        dataOutputStream.writeBoolean(this.hasAlias);
        if (this.hasAlias) {
            dataOutputStream.writeUTF(this.alias);
        }
        dataOutputStream.writeUTF("0.0.31");
        // The four longs follow in the order score, updateTime, expiryTime, lastSync, and load
        // reads them in that order.
        dataOutputStream.writeChar(this.gender);
        dataOutputStream.writeLong(this.score);
        dataOutputStream.writeLong(this.updateTime);
        dataOutputStream.writeLong(this.expiryTime);
        dataOutputStream.writeLong(this.getLastSync());
    }

    /**
     * Any exception, including EOFException on a short record, is rethrown unchecked through
     * sneakyThrow, so callers get the original IOException although the method declares none.
     * Fields read before the failure stay overwritten.
     */
    public final void load(final DataInputStream dataInputStream) {
        try {
            this.recordId = dataInputStream.readInt();
            this.playerName = dataInputStream.readUTF();
            this.email = dataInputStream.readUTF();
            this.city = dataInputStream.readUTF();
            this.state = dataInputStream.readUTF();
            this.country = dataInputStream.readUTF();
            this.zipCode = dataInputStream.readUTF();
            if (this.hasAlias = dataInputStream.readBoolean()) {
                this.alias = dataInputStream.readUTF();
            }
            // stored version string, not used
            dataInputStream.readUTF();
            this.setGender(dataInputStream.readChar());
            this.setScore(dataInputStream.readLong());
            this.setUpdateTime(dataInputStream.readLong());
            this.setExpiryTime(dataInputStream.readLong());
            this.setLastSync(dataInputStream.readLong());
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final long getScore() {
        return this.score;
    }

    public final void setScore(final long score) {
        this.score = score;
    }

    public final boolean hasId() {
        return this.recordId != -1;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(final String email) {
        this.email = email;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(final String city) {
        this.city = city;
    }

    public final char getGender() {
        return this.gender;
    }

    public final void setGender(final char gender) {
        this.gender = gender;
    }

    public final int getId() {
        return this.recordId;
    }

    public final void setId(final int recordId) {
        this.recordId = recordId;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(final String state) {
        this.state = state;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final void setAlias(final String alias) {
        this.alias = alias;
    }

    public final boolean getHasAlias() {
        return this.hasAlias;
    }

    public final void setHasAlias(final boolean hasAlias) {
        this.hasAlias = hasAlias;
    }

    public final void setCountry(final String country) {
        this.country = country;
    }

    public final String getZipCode() {
        return this.zipCode;
    }

    public final void setZipCode(final String zipCode) {
        this.zipCode = zipCode;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }

    public final long getExpiryTime() {
        return this.expiryTime;
    }

    public final void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public final long getLastSync() {
        return this.lastSync;
    }

    public final void setLastSync(final long lastSync) {
        this.lastSync = lastSync;
    }

    public final boolean hasExpiry() {
        return this.expiryTime != -1L;
    }

    /**
     * True only when an expiry is set and already passed. Example: expiryTime 1000 counts as
     * expired at any current time above 1000, while -1 never does.
     */
    public final boolean isExpired() {
        return this.hasExpiry() && this.expiryTime < System.currentTimeMillis();
    }

    /**
     * The do-while reads at least one tag, so an empty array throws EOFException. Each pass reads
     * a tag and, for a known tag, its value; the loop ends at tag 8 or when no bytes remain. A tag
     * with no case reads no value, so the next byte is taken as a tag. Example: tag 0 with a name,
     * tag 10 with a long, then 8, sets only the name and score.
     */
    public final void loadFrom(final byte[] array) throws IOException {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            byte tag;
            // tagged fields; tag 8 ends the record
            do {
                tag = dataInputStream.readByte();
                switch (tag) {
                    case 0: {
                        this.setPlayerName(dataInputStream.readUTF());
                        break;
                    }
                    case 4: {
                        this.setEmail(dataInputStream.readUTF());
                        break;
                    }
                    case 5: {
                        this.setCountry(dataInputStream.readUTF());
                        break;
                    }
                    case 3: {
                        this.setZipCode(dataInputStream.readUTF());
                        break;
                    }
                    case 2: {
                        this.setState(dataInputStream.readUTF());
                        break;
                    }
                    case 1: {
                        this.setCity(dataInputStream.readUTF());
                        break;
                    }
                    case 9: {
                        this.setGender(dataInputStream.readChar());
                        break;
                    }
                    case 10: {
                        this.setScore(dataInputStream.readLong());
                        break;
                    }
                    case 12: {
                        this.setUpdateTime(dataInputStream.readLong());
                        break;
                    }
                    case 13: {
                        this.setExpiryTime(dataInputStream.readLong());
                        break;
                    }
                    case 14: {
                        this.setLastSync(dataInputStream.readLong());
                        break;
                    }
                    case 11: {
                        this.setId(dataInputStream.readInt());
                        break;
                    }
                }
            } while (dataInputStream.available() > 0 && tag != 8);
        }
        finally {
            // The stream is closed even when reading fails, and any error from close is ignored.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (Exception ex) {}
            }
        }
    }

    public final String getPlayerName() {
        return this.playerName;
    }

    public final void setPlayerName(final String playerName) {
        this.playerName = playerName;
    }

    /**
     * The cast to the inferred type parameter is erased, so a checked Throwable can be thrown
     * without being declared. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
