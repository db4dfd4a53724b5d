package t3.git;

import t3.resources.model.refs.ResourceRef;

/**
 * The working folder of a git repository whose connection files join the tree, with the tracker
 * that records changes made to them.
 */
public class GitRootInfo implements ResourceRef {

    private final String path;
    private final ChangeTracker tracker;

    /**
     * Both are kept as given; the path is neither checked nor normalised here.
     */
    public GitRootInfo(String path, ChangeTracker tracker) {
        this.path = path;
        this.tracker = tracker;
    }

    public String getPath() {
        return path;
    }

    public ChangeTracker getTracker() {
        return tracker;
    }
}
