/*
 * Keeps ten reusable SlotState objects in order. pop takes the front one only when it is flagged,
 * clears its flag, shifts the rest forward and moves it to the back.
 */
package app.ui;

public class SlotQueue {
    SlotState[] items = new SlotState[10];

    public SlotQueue() {
        for (int i = 0; i < 10; i++) {
            this.items[i] = new SlotState();
        }
    }

    public SlotState pop() {
        // An unflagged front returns null, even if later slots are flagged.
        if (!this.items[0].flagged) {
            return null;
        }
        SlotState first = this.items[0];
        first.flagged = false;
        for (int i = 0; i < 9; i++) {
            this.items[i] = this.items[i + 1];
        }
        this.items[9] = first;
        return first;
    }

    public void clearFlags() {
        for (int i = 0; i < 10; i++) {
            this.items[i].flagged = false;
        }
    }
}
