package t3.sqlnosql.model;

import java.util.UUID;

import app.utils.connman.ConnectionInfo2;

/**
 * A saved SQL connection of the list shared with the other tools. Old lists kept its password as
 * plain text, which PasswordConverter.upgrade encrypts.
 */
public class SqlConnectionData extends ConnectionInfo2 {

    private String legacyPassword;

    public String getLegacyPassword() {
        return legacyPassword;
    }

    public void setLegacyPassword(String legacyPassword) {
        this.legacyPassword = legacyPassword;
    }

    @Override
    public String describe() {
        return getUserName() + " @ " + getHostDisplay();
    }

    /**
     * A copy under a new id.
     */
    @Override
    public SqlConnectionData copy() {
        SqlConnectionData copy = new SqlConnectionData();
        copy.copyFromOther(this, true);
        // This class's own field, set here next to the shared copy of the base fields.
        copy.legacyPassword = legacyPassword;
        // A fresh random id, so the copy and the original are not the same entry by id.
        copy.setNewId(UUID.randomUUID());
        return copy;
    }
}
