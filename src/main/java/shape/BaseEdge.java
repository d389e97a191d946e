package shape;

/**
 * Base of the bottom bar's edge shapes; BottomBarPosition adds the coordinates.
 */
public class BaseEdge {
}
