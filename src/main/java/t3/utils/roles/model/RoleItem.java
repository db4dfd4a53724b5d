package t3.utils.roles.model;

import org.bson.Document;

/**
 * A role as the server describes it (its rolesInfo entry).
 */
public class RoleItem extends Role {
    private final Document info;

    public RoleItem(Document info) {
        // Name and database come from the role and db fields; info takes no part in equality.
        super(info.getString("role"), info.getString("db"));
        this.info = info;
    }

    public Document getInfo() {
        return info;
    }
}
