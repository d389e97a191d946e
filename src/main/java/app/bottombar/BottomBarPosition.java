/*
 * Adds start and end coordinates to BaseEdge.
 */
package app.bottombar;

import shape.BaseEdge;

public final class BottomBarPosition extends BaseEdge implements Cloneable {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
}
