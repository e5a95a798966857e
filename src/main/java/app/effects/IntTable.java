package app.effects;

/**
 * Seeds of winning two-suit deals; BoardView's "winning deal" draws one of {@link #values} and
 * deals it with java.util.Random. The list below is placeholder data: the original seed table is
 * not in the repository.
 */
public class IntTable {
    private static final int[] SEEDS = {5, 29, 77, 131, 613, 2048, 7919, 31337};

    /**
     * This is the shared static array, so writing into values changes SEEDS for every instance.
     */
    public int[] values = SEEDS;

    /** (Re)loads the seed list; BoardView calls it once when it starts. */
    public void reset() {
        values = SEEDS;
    }
}
