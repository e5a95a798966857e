package app.effects;

/**
 * Seeds of winning one-suit deals; BoardView's "winning deal" draws one of {@link #values} and
 * deals it with java.util.Random. The list below is placeholder data: the original seed table is
 * not in the repository.
 */
public class ColumnTextures {
    private static final int[] SEEDS = {3, 17, 42, 101, 256, 1024, 4099, 65537};

    /**
     * This is the shared static array, so writing into values changes SEEDS for every instance.
     */
    public int[] values = SEEDS;

    /** (Re)loads the seed list; BoardView calls it once when it starts. */
    public void reset() {
        values = SEEDS;
    }
}
