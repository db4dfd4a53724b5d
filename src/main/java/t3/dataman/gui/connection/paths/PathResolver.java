package t3.dataman.gui.connection.paths;

import java.util.List;

import t3.utils.connman.model.HostEndpoint;

/**
 * Finds the servers that a connection's source path stands for.
 */
public interface PathResolver {

    List<HostEndpoint> resolvePath(Object sourcePath);

    /**
     * The servers the resolver finds for the path; none without a path or resolver.
     */
    static HostEndpoint[] resolve(Object sourcePath, PathResolver resolver) {
        if (sourcePath == null || resolver == null) {
            // Returns an empty array rather than null, so callers can loop without a check.
            return new HostEndpoint[0];
        }
        // Keeps the resolver's order. A resolver returning null here would throw.
        return resolver.resolvePath(sourcePath).toArray(new HostEndpoint[0]);
    }
}
