/*
 * Hands a URL to SWT, which opens it with the system's handler.
 */
package t3.common.browserlogin;

import org.eclipse.swt.program.Program;

class BrowserLauncher
{
    void launch(String url)
    {
        Program.launch(url);
    }
}
