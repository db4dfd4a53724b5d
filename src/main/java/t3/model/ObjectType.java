package t3.model;

/**
 * The kinds of object the connection tree holds.
 */
public enum ObjectType {
    /**
     * The only kind: every object of the tree is a MongoDB connection.
     */
    MONGODB_CONNECTION
}
