package t3.utils.export.importui;

import t3.utils.NamedSource;

/**
 * A node of the import dialog's source list: a caption under a parent caption, an image name and
 * a checked state. sourceType names the kind of source (an {@link ImportType}).
 */
public class ImportSourceNode {
    final Notification owner;
    final String parent;
    final String text;
    final String image;
    boolean checked;
    /**
     * forType sets this to the ImportType name, which getSource then carries.
     */
    String sourceType;

    public ImportSourceNode (final Notification owner, final String parent, final String text, final String image, final boolean checked) {
        this.owner = owner;
        this.parent = parent;
        this.text = text;
        this.image = image;
        this.checked = checked;
    }

    public String getText () {
        return text;
    }

    public boolean isSelectable () {
        // Every node here can be selected.
        return true;
    }

    public NamedSource getSource () {
        return new NamedSource(sourceType, text);
    }

    /**
     * A node for each import kind; each needs a selected target connection.
     */
    public static ImportSourceNode forType (final Notification owner, final ImportType type) {
        // Every import kind sits under the "Import" caption, unchecked and without an image.
        final ImportSourceNode node = new EnabledImportSourceNode(owner, "Import", type.getDescriptionTitle(), null, false);
        node.sourceType = type.name();
        return node;
    }
}
