// IntelliShell bootstrap, loaded once when the shell starts (AbstractShell). The program reads
// each command's output up to a marker line, so the shell prints no prompt of its own.
// AbstractShell calls megaStatus() after commands that change the connection, and
// megaLastQuery() after each script; MongoShell's db.auth(...) calls answer 1 or 0 as the legacy
// shell did.
prompt = "";

(function () {
    // Numbers are sent as doubles, as the legacy shell held them.
    function doubles(value) {
        if (typeof value === "number") {
            return Double(value);
        }
        if (Array.isArray(value)) {
            return value.map(doubles);
        }
        if (value !== null && typeof value === "object" && value.constructor === Object) {
            var copy = {};
            Object.keys(value).forEach(function (key) {
                copy[key] = doubles(value[key]);
            });
            return copy;
        }
        return value;
    }

    // Database and collection methods are patched once, on their shared prototypes.
    function instrument(database) {
        var dbProto = Object.getPrototypeOf(database);
        if (!dbProto.megaAuth) {
            dbProto.megaAuth = dbProto.auth;
            dbProto.auth = function () {
                try {
                    var result = this.megaAuth.apply(this, arguments);
                    return result && result.ok ? 1 : 0;
                } catch (e) {
                    print("Error: " + e.message);
                    return 0;
                }
            };
        }
        var collProto = Object.getPrototypeOf(database.getCollection("mega"));
        if (!collProto.megaFind) {
            collProto.megaFind = collProto.find;
            collProto.megaAggregate = collProto.aggregate;
            collProto.find = function (query, projection, options) {
                globalThis.megaQuery = {type: "find", db: this.getDB().getName(), collection: this.getName(),
                    query: query || {}, fields: projection || {}, options: options || {}};
                return this.megaFind.apply(this, arguments);
            };
            collProto.aggregate = function (pipeline, options) {
                globalThis.megaQuery = {type: "aggregate", db: this.getDB().getName(), collection: this.getName(),
                    pipeline: pipeline || [], options: options || {}};
                return this.megaAggregate.apply(this, arguments);
            };
        }
    }

    // One line of JSON: database, host, user and read preference of the current db.
    globalThis.megaStatus = function () {
        instrument(db);
        var status = {db: db.getName(), host: "", user: "", readPref: "", tagSets: ""};
        var mongo = db.getMongo();
        try {
            status.host = mongo.host || mongo._connectionInfo.connectionString
                .replace(/^mongodb(\+srv)?:\/\//, "").replace(/[\/?].*$/, "");
        } catch (e) {
        }
        try {
            status.readPref = mongo.getReadPrefMode() || "";
            var tags = mongo.getReadPrefTagSet();
            status.tagSets = tags ? JSON.stringify(tags) : "";
        } catch (e) {
        }
        try {
            var users = db.runCommand({connectionStatus: 1}).authInfo.authenticatedUsers;
            if (users.length > 0) {
                status.user = users[0].user;
            }
        } catch (e) {
        }
        return JSON.stringify(status);
    };

    // The last find or aggregate call as extended JSON, once; "" when there was none.
    globalThis.megaLastQuery = function () {
        var query = globalThis.megaQuery;
        delete globalThis.megaQuery;
        return query ? EJSON.stringify(doubles(query), {relaxed: false}) : "";
    };
})();
