/*
 * Saves, closes and opens editor tabs from the application window. Saving goes through saveScript.
 * It picks a path, showing a save dialog when the tab has no path, is unnamed or a new file is
 * forced. It serializes the content on the calling thread, then writes it on a background thread
 * or inline. Closing and opening both go through promptToClose, which asks about unsaved changes
 * and records the answer in a CloseState. Callers check that state before going on, and a
 * multi-tab close shares one state across its tabs. Opening checks the tab's license feature first
 * and passes the chosen files to the application window.
 */
package t3.utils.editor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.tika.Tika;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.editors.Refreshable;
import t3.dataman.gui.editors.ScriptEditor;
import t3.dataman.gui.views.content.hosts.ContentHost;
import t3.utils.CloseState;
import t3.utils.EditorTab;
import t3.utils.LicenseManager;
import t3.utils.FileFilter;
import t3.utils.FileType;
import t3.utils.NamedThread;
import t3.utils.StyleUtils;
import t3.utils.commands.Command;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.SaveFileDialog;
import t3.utils.widgets.tabs.AiHelperPanel;
import t3.utils.widgets.tabs.PanelTab;
import t3.utils.widgets.tabs.TabContext;
import t3.utils.widgets.tabs.TabHost;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.UnsavedChangesDialog;

/**
 * File operation actions for editor tabs.
 */
public class EditorFileActions {
    
    /**
     * Offers "untitled" as the name, starts in the tab's current path and uses the file type's
     * filters.
     */
    private static File chooseSaveFile(EditorTab editorTab) {
        FileType fileType = editorTab.getFileType();
        FileFilter[] filters = fileType.getFilters();
        String path =
            new SaveFileDialog(AppWindow.getInstance().getShell(), "Save file")
                .setFileName("untitled")
                .setFilterPath(editorTab.getFilePath())
                .setFilters(filters)
                .open();

        // A dismissed dialog gives null, which resolvePath passes on and saveScript treats as a
        // cancelled save.
        return path == null ? null : new File(path);
    }

    /**
     * Returns false when the tab can't be saved, the dialog is cancelled or serialization fails.
     * Otherwise an async save returns true at once, and a synchronous one returns the write's
     * result.
     */
    private static boolean saveScript(EditorTab editorTab, boolean forceNewFile, boolean async) {
        String filePath = editorTab.getFilePath();
        if (!editorTab.isSavable()) {
            return false;
        }

        // link to file if necessary
        filePath = resolvePath(editorTab, forceNewFile, filePath);
        // Nothing has been serialized or written yet, so a cancelled dialog leaves the tab
        // untouched.
        if (filePath == null) {
            return false;
        }

        // snapshot the serialized content
        String script;
        try {
            // Serializing here, before any thread starts, means the write uses the content as it
            // was at this call, and a failure can still make this method return false.
            script = editorTab.serializeScript();
        } catch (Exception e) {
            editorTab.reportError("Failed to serialize script", e);
            return false;
        }

        // write to disk
        final Callable<Boolean> task;
        {
            // filePath is reassigned above, so the lambda needs this effectively final copy.
            String finalPath = filePath;
            task = () -> {
                // Null content is not written and counts as a failed save.
                if (script == null) {
                    return false;
                }
                if (editorTab.writeFile(finalPath, script)) {
                    // The saved flag, path and dirty flag change only after a successful write, so
                    // a failed write leaves the tab dirty and keeps its old path.
                    editorTab.setSaved(true);
                    editorTab.setFilePath(finalPath);
                    editorTab.setDirty(false);
                    return true;
                }
                return false;
            };
        }

        // The async branch returns true as soon as the thread starts, whatever the write does.
        // handleUnsaved therefore uses the synchronous branch when it must know the outcome.
        if (async) {
            runSaveInBackground(editorTab, task);
            return true;
        } else {
            try {
                return task.call();
            } catch (Exception e) {
                editorTab.reportError("Failed to save script", e);
                return false;
            }
        }
    }

    /**
     * The task's boolean result is dropped; only exceptions reach the tab, through reportError.
     */
    private static void runSaveInBackground(EditorTab editorTab, Callable task) {
        new NamedThread(
                () -> {
                    try {
                        task.call();
                    } catch (Exception e) {
                        editorTab.reportError("Failed to save script", e);
                    }
                },
                "App::saveScript"
            )
            .start();
    }

    /**
     * Returns filePath unchanged unless a dialog is needed, the chosen path if one is picked, or
     * null if the dialog is dismissed.
     */
    private static @Nullable String resolvePath(EditorTab editorTab, boolean forceNewFile, String filePath) {
        if (needsSaveDialog(editorTab, forceNewFile, filePath)) {
            File file = chooseSaveFile(editorTab);

            if (file == null) {
                return null;
            }

            filePath = file.getPath();
        }
        return filePath;
    }

    private static boolean needsSaveDialog(EditorTab editorTab, boolean forceNewFile, String filePath) {
        // Any one of the three conditions is enough; a named tab with a path and no forcing is
        // saved in place.
        return filePath == null || !editorTab.isNamed() || forceNewFile;
    }

    /**
     * Always shows the save dialog, because forceNewFile is true, and writes in the background.
     */
    public static void saveWithDialog(EditorTab editorTab) {
        saveScript(editorTab, true, true);
    }

    /**
     * Writes in the background to the existing path; the dialog appears only when the tab has no
     * path or name.
     */
    public static void saveSilently(EditorTab editorTab) {
        saveScript(editorTab, false, true);
    }

    /**
     * A null context or tab is a no-op, and panels that are not EditorTab instances are ignored.
     */
    private static void applyToTab(TabContext tabContext, boolean forceNewFile) {
        if (tabContext == null) {
            return;
        }

        PanelTab tab = tabContext.getTab();
        if (tab == null) {
            return;
        }

        AiHelperPanel panel = tab.getPanel();

        if (panel instanceof EditorTab) {
            if (forceNewFile) {
                saveWithDialog((EditorTab) panel);
            } else {
                saveSilently((EditorTab) panel);
            }
        }
    }

    public static void saveTab(TabContext tabContext) {
        applyToTab(tabContext, true);
    }

    public static void saveTabSilently(TabContext tabContext) {
        applyToTab(tabContext, false);
    }

    /**
     * A failed save marks the close as cancelled. A forced new file saves synchronously through
     * saveScript, a file-backed ScriptEditor uses its own save, and all other tabs use the given
     * supplier.
     */
    private static void handleUnsaved(EditorTab editorTab, CloseState info, boolean forceNewFile, Supplier<Boolean> save) {
        boolean didSave;

        if (forceNewFile) {
            didSave = saveScript(editorTab, true, false);
        } else if (editorTab instanceof ScriptEditor &&
            ((ScriptEditor) editorTab).isFileBacked()) {
            didSave = ((ScriptEditor) editorTab).save();
        } else {
            didSave = save.get();
        }

        if (!didSave) {
            info.cancelled = true;
        }
    }

    /**
     * Leaves info.cancelled set when the user cancels or the chosen save fails. A discard-all
     * answer is stored in info.discardAll, so later tabs sharing the same info close without a
     * prompt.
     */
    public static void promptToClose(EditorTab editorTab, CloseState info) {
        // A discard-all answer from an earlier tab in the same close skips the prompt and the
        // save.
        if (info.discardAll) {
            return;
        }

        boolean shouldSave = true;

        if (!editorTab.hasChanges()) {
            return;
        }

        boolean forceNewFile = false;

        // Without a dialog, or for tabs other than non-file-backed ScriptEditors, this supplier
        // reports no save. handleUnsaved then marks the close cancelled unless another branch
        // saves.
        Supplier<Boolean> save = () -> {
            return false;
        };

        // Tabs that are not a Control, or have no shell, get no dialog; shouldSave stays true and
        // a save is attempted directly.
        if (isEditorControl(editorTab)) {
            Control control = (Control) editorTab;
            PaintUtil.refresh(control);
            String buttonText = closeLabel(info);
            String closeNoPromptLabel = Command.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
            boolean showSaveToFile = false;
            boolean forceNewFileLocal = false;

            // Only ScriptEditors that are not file-backed get the save-to-file option and a real
            // save supplier; the dialog's last flag is true for queries.
            if (editorTab instanceof ScriptEditor) {
                ScriptEditor scriptEditor = (ScriptEditor) editorTab;
                if (!scriptEditor.isFileBacked()) {
                    forceNewFileLocal = scriptEditor.isQuery();
                    save = scriptEditor::save;
                    showSaveToFile = true;
                }
            }

            String message = buildPrompt(editorTab, closeNoPromptLabel);

            SaveChoice choice =
                UnsavedChangesDialog.prompt(
                    control.getShell(),
                    buttonText,
                    message,
                    info.multipleTabs,
                    showSaveToFile,
                    forceNewFileLocal);

            // Choosing save-as-file sends handleUnsaved down the synchronous save dialog path.
            forceNewFile = choice == SaveChoice.SAVE_AS_FILE;
            shouldSave = isSaveChoice(choice);
            // Records discard-all or cancel in the shared info, where later tabs and the caller
            // see it.
            applyChoice(info, choice);
        }

        if (shouldSave) {
            handleUnsaved(editorTab, info, forceNewFile, save);
        }
    }

    /**
     * Both checks must pass: the tab is a Control and a shell is found for it.
     */
    private static boolean isEditorControl(EditorTab editorTab) {
        return editorTab instanceof Control && PaintUtil.findShell((Control) editorTab) != null;
    }

    /**
     * Choices other than discard-all and cancel leave info unchanged.
     */
    private static void applyChoice(CloseState info, SaveChoice choice) {
        switch (choice) {
            case DISCARD_ALL:
                info.discardAll = true;
                break;
            case CANCEL:
                info.cancelled = true;
        }
    }

    /**
     * Every choice other than the three discard and cancel answers counts as a save, save-as-file
     * included.
     */
    private static boolean isSaveChoice(SaveChoice choice) {
        return choice != SaveChoice.DISCARD
            && choice != SaveChoice.DISCARD_ALL
            && choice != SaveChoice.CANCEL;
    }

    private static @NotNull String buildPrompt(EditorTab editorTab, String closeNoPromptLabel) {
        String result;
        if (editorTab instanceof ScriptEditor) {
            ScriptEditor scriptEditor = (ScriptEditor) editorTab;
            result = buildQueryPrompt(scriptEditor, closeNoPromptLabel, scriptEditor.isFileBacked());
        } else {
            // A blank title gives "Current file"; any other title is abbreviated and quoted after
            // "File".
            String subject = StringUtils.isBlank(editorTab.getTitle()) ? "Current file" : "File '" + StyleUtils.abbreviate(editorTab.getTitle()) + "'";
            result = """
                %s contains unsaved changes.

                Would you like to save the changes now?

                (Use %s to close a tab without being prompted to save.)""".formatted(subject, closeNoPromptLabel);
        }
        return result;
    }

    /**
     * An explicit label in info wins; otherwise, for example, multipleTabs with tabCount 3 gives
     * "Close 3 tabs", and a single tab gives "Close tab".
     */
    private static String closeLabel(CloseState info) {
        String buttonText;
        if (StringUtils.isNotEmpty(info.closeLabel)) {
            buttonText = info.closeLabel;
        } else {
            buttonText =
                info.multipleTabs
                    ? "Close " + info.tabCount + " tabs"
                    : "Close tab";
        }
        return buttonText;
    }

    private static @NotNull String buildQueryPrompt(ScriptEditor scriptEditor, String closeNoPromptLabel, boolean fileBased) {
        String result;
        if (fileBased) {
            // Names the subject by the owner's connection kind, first letter capitalized, and the
            // connection name.
            String connKind = StringUtils.capitalize(scriptEditor.getOwner().getConnection().getKind().toString());
            String connName = scriptEditor.getOwner().getConnection().getName();
            result = """
                %s '%s' contains unsaved changes.

                Would you like to save the changes now?

                (Use %s to close a tab without being prompted to save.)""".formatted(connKind, connName, closeNoPromptLabel);
        } else {
            // Otherwise the subject is just "query" or "script", from isQuery.
            String kind = scriptEditor.isQuery() ? "query" : "script";
            result = """
                The current %s contains unsaved changes.

                Would you like to save the changes now?

                (Use %s to close a tab without being prompted to save.)""".formatted(kind, closeNoPromptLabel);
        }
        return result;
    }

    /**
     * Every chosen file is added to the tab before the list is returned, so openWithDialog's later
     * openFiles call receives files the tab already holds.
     */
    private static List chooseFiles(EditorTab editorTab) {
        FileType fileType = editorTab.getFileType();
        FileFilter[] filters = fileType.getFilters();

        List<File> paths =
            new OpenFileDialog(AppWindow.getInstance().getShell(), "Open " + fileType.getName())
                .setFilters(filters)
                .openMultiple();
        paths.stream().map(File::getPath).forEach(editorTab::addFile);
        return paths;
    }

    /**
     * Does nothing unless the tab is a Control whose parent is a TabHost. Every host tab whose
     * panel is this exact instance is selected.
     */
    public static void selectTab(EditorTab editorTab) {
        if (editorTab instanceof Control) {
            AiHelperPanel aiHelperPanel = (AiHelperPanel) editorTab;
            Composite component = aiHelperPanel.getParent();
            if (component instanceof TabHost) {
                TabHost host = (TabHost) component;
                for (PanelTab panelTab : host.getTabs()) {
                    selectIfCurrent(panelTab, aiHelperPanel);
                }
            }
        }
    }

    private static void selectIfCurrent(PanelTab panelTab, AiHelperPanel aiHelperPanel) {
        // Compares by identity, not equals, so only the tab holding this panel object matches.
        if (panelTab.getPanel() == aiHelperPanel) {
            panelTab.setSelected(true);
        }
    }

    public static Pair detectFileType(File file) {
        try {
            Tika tika = new Tika();
            String type = tika.detect(file);
            return !type.startsWith("text/") && !type.equals("application/javascript")
                ? new Pair(true, type)
                : new Pair(false, type);
        } catch (IOException e) {
            // A read failure gives true with no type.
            return new Pair(true, null);
        }
    }

    public static boolean isLargeFile(File file) {
        try {
            // 20971520 bytes is 20 × 1024 × 1024, that is 20 MiB; a file of exactly that size is
            // not large.
            return Files.size(file.toPath()) > 20971520L;
        } catch (IOException e) {
            // A file whose size cannot be read is treated as large.
            return true;
        }
    }

    /**
     * Runs in order: license check, unsaved-changes prompt, then opening the file in this tab. A
     * failed check or a cancelled close stops before anything opens.
     */
    public static void openFile(EditorTab editorTab, String filePath) {
        if (!LicenseManager.checkFeature(editorTab.getShell(), editorTab.getAppFeature())) {
            return;
        }

        // A fresh state per call, so no discard-all or cancel answer carries over from an earlier
        // close.
        CloseState info = new CloseState();
        promptToClose(editorTab, info);
        if (info.cancelled) {
            return;
        }

        File file = new File(filePath);
        AppWindow.getInstance().openFiles(editorTab, List.of(file));
    }

    public static void openWithDialog(EditorTab editorTab) {
        if (!LicenseManager.checkFeature(editorTab.getShell(), editorTab.getAppFeature())) {
            return;
        }

        CloseState info = new CloseState();
        promptToClose(editorTab, info);
        if (info.cancelled) {
            return;
        }

        List files = chooseFiles(editorTab);
        AppWindow.getInstance().openFiles(editorTab, files);
    }

    /**
     * Content hosts are unwrapped first. An editor content gets the open dialog, and a refreshable
     * content is refreshed instead.
     */
    public static void openFromTab(TabHost tabHost) {
        TabContext tabContext = tabHost.getTabContext();
        if (tabContext == null) {
            return;
        }

        PanelTab tab = tabContext.getTab();
        if (tab == null) {
            return;
        }

        AiHelperPanel panel = tab.getPanel();
        if (panel instanceof ContentHost) {
            panel = ((ContentHost) panel).getContent();
        }
        if (panel instanceof EditorTab) {
            openWithDialog((EditorTab) panel);
        } else if (panel instanceof Refreshable) {
            ((Refreshable) panel).refresh();
        }
    }
}
