/*
 * Value type for a role, identified by role name plus database; equality and hashing use both
 * fields, so the same role name in two databases gives two distinct roles.
 */
package t3.utils.roles.model;

import java.util.Objects;

/**
 * A role, known by its name and the database it is defined in.
 */
public class Role {
    private final String name;
    private final String databaseName;

    public Role(String name, String databaseName) {
        this.name = name;
        this.databaseName = databaseName;
    }

    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public boolean equals(Object o) {
        // Because the test is instanceof and RoleItem adds no equals, a RoleItem matches a plain
        // Role with the same name and database, whatever its info holds.
        return o instanceof Role && name.equals(((Role) o).name) && databaseName.equals(((Role) o).databaseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, databaseName);
    }

    @Override
    public String toString() {
        // A role named read in admin prints as read@admin.
        return name + "@" + databaseName;
    }
}
