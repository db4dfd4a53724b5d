package t3.utils.mongo;

import org.bson.Document;

/**
 * Helpers for MongoDB command replies.
 */
public class MongoUtil {

    /**
     * True when the reply's "ok" field is 1.
     */
    public static boolean isOk(Document reply) {
        Object ok = reply == null ? null : reply.get("ok");
        // Any numeric type counts, so 1, 1L and 1.0 all pass. A null reply or a missing field
        // gives false.
        return ok instanceof Number && ((Number) ok).doubleValue() == 1.0;
    }
}
