// Stand-in part for the MongoDB stand-in (see MongoStandIn): the in-memory backend of
// mongo-java-server plus the commands it lacks that the data tools send: user and role management
// (createUser, usersInfo, dropUser, grantRolesToUser, revokeRolesFromUser, createRole, rolesInfo,
// dropRole), kept in this backend's own tables, and explain of a find, which runs the find on the
// stored data and reports a COLLSCAN plan with its real counts and times.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

public class DataToolsBackend extends MemoryBackend {

    private static final List<String> BUILT_IN_ROLES = List.of("read", "readWrite", "dbAdmin", "dbOwner", "userAdmin",
        "clusterAdmin", "readAnyDatabase", "readWriteAnyDatabase", "userAdminAnyDatabase", "dbAdminAnyDatabase", "root");

    /** Users and user-defined roles, keyed "db.name". */
    private final Map<String, Document> users = new LinkedHashMap<>();
    private final Map<String, Document> roles = new LinkedHashMap<>();

    @Override
    public synchronized Document handleCommand(Channel channel, String db, String command, Document query) {
        switch (command) {
            case "createUser":
                return createUser(db, query);
            case "usersInfo":
                return usersInfo(db, query);
            case "dropUser":
                if (users.remove(db + "." + query.get("dropUser")) == null)
                    throw new MongoServerError(11, "UserNotFound", "User '" + query.get("dropUser") + "@" + db + "' not found");
                return ok();
            case "grantRolesToUser":
                return changeRoles(db, (String) query.get("grantRolesToUser"), query, true);
            case "revokeRolesFromUser":
                return changeRoles(db, (String) query.get("revokeRolesFromUser"), query, false);
            case "createRole":
                // An existing role of the same name is silently replaced, and inherited roles are
                // not checked, unlike MongoDB, which refuses a duplicate role with an error.
                roles.put(db + "." + query.get("createRole"), new Document("role", query.get("createRole")).append("db", db)
                    .append("isBuiltin", false).append("roles", query.getOrDefault("roles", List.of()))
                    .append("privileges", query.getOrDefault("privileges", List.of())));
                return ok();
            case "rolesInfo":
                return rolesInfo(db, query);
            case "dropRole":
                return dropRole(db, (String) query.get("dropRole"));
            case "explain":
                return explain(channel, db, (Document) query.get("explain"));
            default:
                return super.handleCommand(channel, db, command, query);
        }
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }

    private Document createUser(String db, Document query) {
        String name = (String) query.get("createUser");
        if (users.containsKey(db + "." + name))
            throw new MongoServerError(51003, "Location51003", "User \"" + name + "@" + db + "\" already exists");
        List<Document> userRoles = new ArrayList<>();
        for (Object r : (List<?>) query.getOrDefault("roles", List.of()))
            userRoles.add(roleRef(db, r));
        // The password and any other credentials in the command are not stored, unlike MongoDB,
        // which keeps credentials for authentication.
        users.put(db + "." + name, new Document("_id", db + "." + name).append("user", name).append("db", db).append("roles", userRoles));
        return ok();
    }

    /**
     * The user asked for in the query is ignored: every user of the database comes back, unlike
     * MongoDB, where naming a user returns only that user.
     */
    private Document usersInfo(String db, Document query) {
        List<Document> list = new ArrayList<>();
        for (Document user : users.values()) {
            if (db.equals(user.get("db")))
                list.add(user);
        }
        return new Document("users", list).append("ok", 1.0);
    }

    /**
     * As with usersInfo, a requested role name is ignored, and built-in roles are listed without
     * their privileges, unlike MongoDB.
     */
    private Document rolesInfo(String db, Document query) {
        List<Document> list = new ArrayList<>();
        if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
            for (String name : BUILT_IN_ROLES)
                list.add(new Document("role", name).append("db", db).append("isBuiltin", true));
        }
        for (Document role : roles.values()) {
            if (db.equals(role.get("db")))
                list.add(role);
        }
        return new Document("roles", list).append("ok", 1.0);
    }

    /** A role given by name alone belongs to the command's database. */
    private static Document roleRef(String db, Object role) {
        if (role instanceof String)
            return new Document("role", role).append("db", db);
        Document r = (Document) role;
        return new Document("role", r.get("role")).append("db", r.get("db"));
    }

    private boolean roleExists(Document ref) {
        return BUILT_IN_ROLES.contains(ref.get("role")) || roles.containsKey(ref.get("db") + "." + ref.get("role"));
    }

    private Document changeRoles(String db, String name, Document query, boolean grant) {
        Document user = users.get(db + "." + name);
        if (user == null)
            throw new MongoServerError(11, "UserNotFound", "Could not find user \"" + name + "\" for db \"" + db + "\"");
        List<Document> refs = new ArrayList<>();
        for (Object r : (List<?>) query.get("roles")) {
            Document ref = roleRef(db, r);
            if (!roleExists(ref))
                throw new MongoServerError(31, "RoleNotFound", "Could not find role: " + ref.get("role") + "@" + ref.get("db"));
            refs.add(ref);
        }
        List<Document> userRoles = (List<Document>) user.get("roles");
        for (Document ref : refs) {
            userRoles.remove(ref);
            if (grant)
                userRoles.add(ref);
        }
        return ok();
    }

    private Document dropRole(String db, String name) {
        Document removed = roles.remove(db + "." + name);
        if (removed == null)
            throw new MongoServerError(31, "RoleNotFound", "Role '" + name + "@" + db + "' not found");
        Document ref = new Document("role", name).append("db", db);
        for (Document user : users.values())
            ((List<Document>) user.get("roles")).remove(ref);
        return ok();
    }

    /**
     * Explains a find by running it: a COLLSCAN over every stored document, then SORT and LIMIT
     * stages when the find has them.
     */
    private Document explain(Channel channel, String db, Document inner) {
        // Only find can be explained here, while MongoDB also explains aggregate, count, update
        // and other commands.
        if (inner == null || !inner.containsKey("find"))
            throw new MongoServerError(2, "BadValue", "explain is only supported for find here");
        String collection = (String) inner.get("find");
        Object filter = inner.getOrDefault("filter", new Document());
        long start = System.nanoTime();
        long total = count(channel, db, collection, new Document());
        long matched = count(channel, db, collection, filter);
        long returned = matched;
        Number skip = (Number) inner.get("skip");
        Number limit = (Number) inner.get("limit");
        if (skip != null)
            returned = Math.max(0, returned - skip.longValue());
        if (limit != null && limit.longValue() != 0)
            returned = Math.min(returned, Math.abs(limit.longValue()));
        long millis = (System.nanoTime() - start) / 1_000_000;

        // The plan is always a collection scan with no keys examined, even where MongoDB would use
        // an index.
        Document plan = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward");
        Document stage = new Document("stage", "COLLSCAN").append("filter", filter).append("nReturned", matched)
            .append("executionTimeMillisEstimate", millis).append("works", total + 1).append("docsExamined", total);
        if (inner.get("sort") != null) {
            plan = new Document("stage", "SORT").append("sortPattern", inner.get("sort")).append("inputStage", plan);
            stage = new Document("stage", "SORT").append("sortPattern", inner.get("sort")).append("nReturned", matched)
                .append("executionTimeMillisEstimate", millis).append("inputStage", stage);
        }
        if (limit != null && limit.longValue() != 0) {
            plan = new Document("stage", "LIMIT").append("limitAmount", limit).append("inputStage", plan);
            stage = new Document("stage", "LIMIT").append("limitAmount", limit).append("nReturned", returned)
                .append("executionTimeMillisEstimate", millis).append("inputStage", stage);
        }
        Document stats = new Document("executionSuccess", true).append("nReturned", returned)
            .append("executionTimeMillis", millis).append("totalKeysExamined", 0L).append("totalDocsExamined", total)
            .append("executionStages", stage);
        Document planner = new Document("namespace", db + "." + collection).append("parsedQuery", filter)
            .append("winningPlan", plan).append("rejectedPlans", List.of());
        return new Document("queryPlanner", planner).append("executionStats", stats).append("ok", 1.0);
    }

    private long count(Channel channel, String db, String collection, Object filter) {
        Document reply = super.handleCommand(channel, db, "count", new Document("count", collection).append("query", filter));
        return ((Number) reply.get("n")).longValue();
    }
}
