package t3.resources.model.refs;

/**
 * A git repository whose connection files join the tree.
 */
public class GitRepoRef implements ResourceRef {
}
