/*
 * Fills a context menu each time it is shown by asking its MenuHost for items in a fixed order.
 * Content items and content actions come first, and only when the populator was built for content.
 * Common items always follow. Sharing items are appended last when the team sharing flag is on.
 */
package t3.dataman.gui.listeners;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.gui.MenuHelper;
import t3.teamshare.SharingSupport;
import t3.utils.FeatureFlags;
import t3.utils.ui.menu.sharing.SharingMenu;

class ContextMenuPopulator extends MenuAdapter {

    ContextMenuPopulator(MenuHost menuHost, Menu menu, boolean onContent) {
        this.menuHost = menuHost;
        this.menu = menu;
        this.onContent = onContent;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // The items are rebuilt every time the menu is shown
        // Old items are disposed first, since the menu is rebuilt on every showing and would
        // otherwise collect duplicate items.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // With onContent false, the menu holds only the common items and, if the flag is on, the
        // sharing items.
        if (onContent) {
            menuHost.addContentItems(menu);
            MenuHelper.addSeparator(menu);
            menuHost.addContentActions(menu);
        }
        menuHost.addCommonItems(menu);

        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // The owner's selected item is cast to SelectedConnection and mapped to a shareable.
            // With nothing selected, null is passed instead.
            SharingMenu.addItems(
                    menu,
                    Optional.ofNullable((SelectedConnection) menuHost.getOwner().getSelectionModel().getSelectedItem())
                            .map(SharingSupport::toShareable)
                            .orElse(null),
                    SelectedConnection.getSharingScope());
        }
    }

    final MenuHost menuHost;
    final Menu menu;
    final boolean onContent;

}
