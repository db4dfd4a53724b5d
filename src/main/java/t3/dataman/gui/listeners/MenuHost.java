package t3.dataman.gui.listeners;

import org.eclipse.swt.widgets.Menu;

import t3.dataman.gui.AppWindow;

/**
 * What a context menu shows: items for the content under the pointer, actions on it, and the
 * items that are always there; the owner's selected connection is what the sharing items share.
 */
interface MenuHost {

    void addContentItems(Menu menu);

    void addContentActions(Menu menu);

    /**
     * Items that every menu gets, whether or not it opened on content.
     */
    void addCommonItems(Menu menu);

    AppWindow getOwner();
}
