/*
 * A queue entry holding a flag and a short score, which are false and 0 until set.
 */
package app.ui;

public class SlotState {
    public boolean flagged;
    public short score;

    public SlotState() {
    }
}
