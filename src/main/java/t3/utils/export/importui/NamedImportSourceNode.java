package t3.utils.export.importui;

import t3.utils.NamedSource;

/**
 * {@link ImportSourceNode} containing the actual source name to be imported.
 *
 * @see NamedSource
 */
public class NamedImportSourceNode extends ImportSourceNode {
    /**
     * Name of the source to import; together with sourceType it forms the NamedSource.
     */
    String sourceName;
    final Notification owner;

    /**
     * Creates a new node with the given parameters.
     *
     * @param   owner the {@link Notification} this {@link ImportSourceNode} belongs to
     * @param   parent the parent node of this object
     * @param   text the node's caption
     * @param   image the node's image
     * @param   checked {@code true} if the node should be marked as "checked"
     * @param   sourceName the name of the import source
     */
    public NamedImportSourceNode(final Notification owner, final String parent, final String text, final String image, final boolean checked, final String sourceName) {
        super(owner, parent, text, image, checked);
        this.owner = owner;
        this.sourceName = sourceName;
    }

    /**
     * Returns the {@link NamedSource} represented by this node.
     *
     * @return the {@code NamedSource} represented by this node
     */
    @Override
    public NamedSource getSource() {
        // A new NamedSource is built on each call, so later changes to sourceName show up in later
        // calls.
        return new NamedSource(sourceType, sourceName);
    }
}
