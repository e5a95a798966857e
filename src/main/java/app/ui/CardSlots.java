/*
 * Maps touch coordinates onto a fixed table of 22 rectangular hit areas and records press, hold,
 * drag and tap flags for each area. Callers claim an area with allocateSlot, turn it on with add,
 * feed raw input through onPress, onMove and onRelease, and poll finished taps with consumeFlag,
 * which clears them. Allocation fills from index 0 upward and nothing here sets a slot's type back
 * to 0, so allocated entries stay contiguous. The input loops rely on this and stop at the first
 * free entry.
 */
package app.ui;

import app.effects.AssetManager;
import com.jaltebex.spidersolitaire.GameActivity;

/**
 * Manages the clickable areas of the UI on screen and input
 *
 */
public class CardSlots {

    /**
     * Fixed capacity; an index into this array is the id that allocateSlot returns and that every
     * other method takes, with no range check beyond the array's own.
     */
    public Slot[] slots = new Slot[22];

    /**
     * Fills every entry so lookups never meet null; allocation then relies on a Slot's type
     * reading 0 while it is free.
     */
    public CardSlots() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }

    /**
     * Turns an allocated slot on and clears all input flags, so a tap left over from before it was
     * active is not reported.
     */
    public void add(int id) {
        slots[id].active = true;
        slots[id].held = false;
        slots[id].pressed = false;
        slots[id].armed = false;
        slots[id].released = false;
        slots[id].moved = false;
    }

    public int allocateSlot(int type, int kind, float pivotX, float pivotY, float width, float height) {
        return allocateSlot(type, kind, pivotX, pivotY, width, height, "");
    }

    /**
     * Takes the first free slot and returns its index, or -1 when all 22 are taken. Width and
     * height are stored as half extents, so a slot spans twice each value. New slots start
     * inactive until add is called.
     */
    public int allocateSlot(int type, int kind, float pivotX, float pivotY, float width, float height, String label) {

        int id = -1;

        for (int i = 0; i < slots.length; i++) {
            // Type 0 is the free marker, so allocating with a type of 0 would leave the slot
            // claimable again by the next call.
            if (slots[i].type == 0) {
                id = i;
                slots[i].type = type;
                slots[i].active = false;
                slots[i].kind = kind;
                slots[i].x = pivotX;
                slots[i].y = pivotY;
                slots[i].halfWidth = width;
                slots[i].halfHeight = height;
                slots[i].label = label;
                break;
            }
        }
        return id;
    }

    /**
     * Deactivates every slot and drops its flags but keeps type and geometry, so the slots stay
     * allocated and can be re-enabled with add.
     */
    public void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].active = false;
            slots[i].held = false;
            slots[i].pressed = false;
            slots[i].released = false;
            slots[i].armed = false;
            slots[i].moved = false;
        }
    }

    /**
     * Does the same resets as add, but leaves the slot ignoring input until add is called again;
     * its allocation and geometry are kept.
     */
    public void remove(int id) {
        slots[id].active = false;
        slots[id].held = false;
        slots[id].pressed = false;
        slots[id].armed = false;
        slots[id].released = false;
        slots[id].moved = false;
    }

    /**
     * Reads and clears the release flag, so each tap is reported once; the click sound plays only
     * when sound effects are on.
     */
    public boolean consumeFlag(int id) {
        boolean r = slots[id].released;
        if (r && GameActivity.saveData.effectSound) {
            AssetManager.clickSound.play(0.35f);
        }
        slots[id].released = false;
        return r;
    }

    public void onPress(float x, float y) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].type == 0) {
                break;
            }
            if (slots[i].active) {
                float cx = slots[i].x;
                float cy = slots[i].y;
                float w = slots[i].halfWidth;
                float h = slots[i].halfHeight;

                // Points more than 32 units beyond the rectangle skip the slot without touching
                // its flags; for example, centre x 100 and half width 50 give a band from 18 to
                // 182.
                if (x < cx - w - 32.0F
                        || x > cx + w + 32.0F
                        || y < cy - h - 32.0F
                        || y > cy + h + 32.0F
                )
                    continue;




                // Inside that band a press first drops held, so a press just outside the edge
                // cancels a hold without arming the slot; the edges count as outside because the
                // tests are strict.
                slots[i].held = false;

                if (x > cx - w && x < cx + w) {
                    if (y > cy - h && y < cy + h) {
                        slots[i].held = true;
                        slots[i].pressed = true;
                        // armed records that the press began inside this slot, and only an armed
                        // slot can report a release.
                        slots[i].armed = true;
                        // Touch and press offsets are relative to the slot centre, not to the
                        // screen.
                        slots[i].touchX = (x-cx);
                        slots[i].touchY = (y-cy);
                        slots[i].pressX = (x-cx);
                        slots[i].pressY = (y-cy);
                    }
                }
            }
        }
    }

    public void onRelease(float x, float y) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].type == 0) {
                break;
            }
            if (slots[i].active) {
                float cx = slots[i].x;
                float cy = slots[i].y;
                float w = slots[i].halfWidth;
                float h = slots[i].halfHeight;

                if (x < cx - w - 32.0F
                        || x > cx + w + 32.0F
                        || y < cy - h - 32.0F
                        || y > cy + h + 32.0F
                )
                    continue;


                // Any release within the band ends the hold, even one outside the rectangle.
                slots[i].held = false;

                if (x > cx - w && x < cx + w) {
                    if (y > cy - h && y < cy + h) {
                        // A release counts as a tap only when the press started on this slot;
                        // clearing armed makes a second release without a new press report
                        // nothing.
                        if (slots[i].armed) {
                            slots[i].released = true;
                            slots[i].armed = false;
                        }
                        slots[i].touchX = (x - cx);
                        slots[i].touchY = ( y - cy);
                    }
                }
            }
        }
    }

    public void onMove(float x, float y) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].type == 0) {
                break;
            }
            if (slots[i].active) {
                float cx = slots[i].x;
                float cy = slots[i].y;
                float w = slots[i].halfWidth;
                float h = slots[i].halfHeight;

                if (x < cx - w - 32.0F
                        || x > cx + w + 32.0F
                        || y < cy - h - 32.0F
                        || y > cy + h + 32.0F
                )
                    continue;


                // A drag inside sets moved and refreshes the current offset, while pressX and
                // pressY change only when a hold starts here, so a drag entering from outside
                // records its entry point. armed is left alone, so leaving and coming back can
                // still end in a tap.
                if (x > cx - w && x < cx + w && y > cy - h && y < cy + h) {
                    slots[i].moved = true;
                    slots[i].touchX = (x - cx);
                    slots[i].touchY = (y - cy);
                    if (!slots[i].held) {
                        slots[i].pressX = (x - cx);
                        slots[i].pressY = (y - cy);
                    }
                    slots[i].held = true;
                } else {
                    // Within the band but outside the rectangle the hold ends; farther away it is
                    // left as it was.
                    slots[i].held = false;
                }
            }
        }
    }

    /**
     * Unallocated slots are ignored, so a position cannot be set before allocateSlot.
     */
    public void setPosition(int index, float x, float y) {
        if (slots[index].type != 0) {
            slots[index].x = x;
            slots[index].y = y;
        }
    }

    /**
     * The values are half extents, as in allocateSlot, so passing 40 gives an area 80 units wide.
     */
    public void setSize(int index, float width, float height) {
        if (slots[index].type != 0) {
            slots[index].halfWidth = width;
            slots[index].halfHeight = height;
        }
    }

}
