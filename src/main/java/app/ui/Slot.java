package app.ui;

/**
 * One touch area of CardSlots: its centre and half extents, and the press, move and release
 * flags the touch handlers set. touchX/touchY and pressX/pressY are relative to the centre.
 */
public class Slot {
    public int type;
    public boolean active;
    public int kind;
    public float x;
    public float y;
    /**
     * The area spans x ± halfWidth and y ± halfHeight.
     */
    public float halfWidth;
    public float halfHeight;
    public String label;
    public boolean held;
    public boolean pressed;
    public boolean armed;
    public boolean released;
    public boolean moved;
    public float touchX;
    public float touchY;
    public float pressX;
    public float pressY;
}
