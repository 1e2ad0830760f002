package res;

/**
 * Dimensions of the time/location grid, by the names its code uses. TimeLocationFragment2 hands
 * them to GridSpacingDecoration in the order item offset, top space, bottom space.
 */
public final class GalleryDimens {
    public static final int spaceTop = R.dimen.item_spacing;
    public static final int spanCount = R.dimen.time_location_space_top;
    public static final int itemOffset = R.dimen.time_location_space_bottom;
}
