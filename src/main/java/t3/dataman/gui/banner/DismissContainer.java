package t3.dataman.gui.banner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Holds the "(don't show again)" text beside the message; it takes the panel's (severity)
 * background.
 */
class DismissContainer extends Composite {

    DismissContainer(Composite parent, BannerPanel panel) {
        super(parent, SWT.NONE);
        // Set on the panel, not on this composite, so all the panel's children draw with the
        // panel's severity colour.
        panel.setBackgroundMode(SWT.INHERIT_DEFAULT);
        setLayout(GridLayoutBuilder.fillDefaults().build());
        setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).build());
    }
}
