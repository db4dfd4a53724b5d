/*
 * Holds a user's name, database and a mutable role list. addRoles skips roles already present,
 * judged by Role.equals, and removeRoles drops matching ones, so the list acts as an ordered set.
 */
package t3.utils.roles.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A database user and the roles granted to it, as the program last knew them.
 */
public class User {
    private final String name;
    private final String databaseName;
    private final List<Role> roles = new ArrayList<>();

    public User(String name, String databaseName) {
        this.name = name;
        this.databaseName = databaseName;
    }

    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public List<Role> getRoles() {
        // Returns the live list, so callers adding to it directly bypass the duplicate check in
        // addRoles.
        return roles;
    }

    public void addRoles(List roles) {
        for (Role role : (List<Role>) roles) {
            // contains uses Role.equals, so a repeated role, whether already held or twice in the
            // input, is added only the first time.
            if (!this.roles.contains(role))
                this.roles.add(role);
        }
    }

    public void removeRoles(List roles) {
        // removeAll drops every element equal to any entry of the argument.
        this.roles.removeAll(roles);
    }

    @Override
    public String toString() {
        return name + "@" + databaseName;
    }
}
