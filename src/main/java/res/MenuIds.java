package res;

/** Items of the detail screens' toolbar menu. */
public final class MenuIds {
    public static final int CLOSE = R.id.menu_close;
}
