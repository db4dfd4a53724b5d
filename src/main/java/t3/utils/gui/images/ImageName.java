package t3.utils.gui.images;

/**
 * The program's icons; each is the file NAME.png in the theme's icon folder.
 */
public enum ImageName {
    /**
     * The constant name is the file name, so renaming a constant changes which file is loaded.
     */
    AiHelper,
    AiHelperChat,
    AiHelperDisabled,
    AiHelperInsertCodeIcon,
    ClosePanel,
    CogWheel,
    Copy,
    DocumentView,
    HidePassword,
    Info,
    ProfileBig,
    Refresh,
    ShowMore,
    ShowPassword,
    Spinner16x16,
    TabPopIn,
    TabPopOut,
    Warning
}
