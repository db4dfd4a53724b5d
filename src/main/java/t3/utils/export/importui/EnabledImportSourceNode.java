package t3.utils.export.importui;

/**
 * {@link ImportSourceNode} which is enabled (available) based on availability of an import target.
 */
class EnabledImportSourceNode extends ImportSourceNode {
    /**
     * Kept as a Notification so that isSelectable can query target availability and selection.
     */
    final Notification owner;

    /**
     * Creates a new node with the given parameters
     *
     * @param   owner the {@link Notification} this object belongs to
     * @param   parent the parent node for this object
     * @param   text the node's caption
     * @param   image the image for the node
     * @param   checked the initial checked state of the node
     */
    EnabledImportSourceNode(final Notification owner, final String parent, final String text, final String image, final boolean checked) {
        super(owner, parent, text, image, checked);
        this.owner = owner;
    }

    /**
     * Returns {@code true} if the import source is selectable, which depends on availability of an import target.
     */
    @Override
    public boolean isSelectable() {
        // Selectable only when the base rule allows it, the owner reports a target as available,
        // and at least one target is selected; an empty target selection disables the node.
        return super.isSelectable() && owner.isTargetAvailable() && !owner.targetSelection.isEmpty();
    }
}
