/*
 * A named store nested inside another store. save() calls the parent's save, so the sub-store's
 * data is saved whenever its parent is saved.
 */
package t3.utils.settings;

class SubStore extends NamedStore {
    final NamedStore parent;

    SubStore(NamedStore parent, String name, SettingsMap dataMap) {
        super(name, dataMap);
        this.parent = parent;
    }

    @Override
    public void save() {
        parent.save();
    }
}
