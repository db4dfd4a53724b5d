/*
 * Handles a change of the delimiter combo in CsvImportTab. A named choice sets the delimiter
 * character and disables the custom text field, while 'Other' enables and focuses that field and
 * takes its first character. In both cases the cached parsed preview is dropped, listeners are
 * notified and the tab refreshes.
 */
package t3.utils.export.importui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.formatoptions.DelimiterType;

class DelimiterSelectionListener extends SelectionAdapter {
    final CsvImportTab tab;
    DelimiterSelectionListener (final CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected (final SelectionEvent e) {
        final String selectedText = tab.delimiterCombo.getText();
        if (!selectedText.equals("Other")) {
            switch (selectedText) {
                case "Comma (,)":   tab.options.delimiter = DelimiterType.COMMA.getDelimiter();       break;
                case "Semicolon (;)": tab.options.delimiter = DelimiterType.SEMICOLON.getDelimiter(); break;
                case "Tab (\\t)":     tab.options.delimiter = DelimiterType.TAB.getDelimiter();       break;
                case "Space ( )":     tab.options.delimiter = DelimiterType.SPACE.getDelimiter();     break;
                case "Dot (.)":       tab.options.delimiter = DelimiterType.DOT.getDelimiter();       break;
                case "Ampersand (&)": tab.options.delimiter = DelimiterType.AMPERSAND.getDelimiter(); break;
                case "Dash (-)":      tab.options.delimiter = DelimiterType.DASH.getDelimiter();      break;
                case "Slash (/)":     tab.options.delimiter = DelimiterType.SLASH.getDelimiter();     break;
                // A label not listed above leaves the previous delimiter in place, yet the custom
                // field is still disabled below.
                default:                                                                        break;
            }
            tab.delimiterText.setEnabled(false);
        } else {
            tab.delimiterText.setEnabled(true); // field that hold delimiter character
            tab.delimiterText.setFocus();
            // An empty custom field keeps the previous delimiter; only the first character counts,
            // so typing ';;' yields ';'.
            if (!tab.delimiterText.getText().isEmpty()) {
                tab.options.delimiter = tab.delimiterText.getText().charAt(0);
            }
        }
        // Discards the preview parsed under the previous delimiter before notifying and
        // refreshing.
        tab.options.parsedPreview = null;
        tab.notifyChanged();
        tab.refresh();
    }
}
