package res;

/** The detail screens' toolbar icons and page kinds. */
public final class PageConstants {
    public static final int CAMERA_TOOLBAR_ICON = R.drawable.ic_back;
    public static final int FILE_MANAGER_TOOLBAR_ICON = R.drawable.ic_back;
    /** Page kinds getPageType answers. */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
}
