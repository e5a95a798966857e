package effects;

/**
 * Seeds of winning four-suit deals; BoardView's "winning deal" draws one of {@link #values} and
 * deals it with java.util.Random. The list below is placeholder data: the original seed table is
 * not in the repository.
 */
public class RankTable {
    /**
     * Each instance gets its own array, unlike the shared arrays of ColumnTextures and IntTable.
     */
    public int[] values = {7, 61, 199, 499, 997, 3001, 8191, 40503};
}
