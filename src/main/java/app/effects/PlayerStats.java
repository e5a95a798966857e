package app.effects;

import android.content.res.Resources;

/**
 * The statistics of one game type (GameSave keeps nine: Standard, MultiPlay and Spiderette, each
 * with 1, 2 and 4 suits). streak is signed: above 0 a run of wins, below 0 a run of losses.
 * Totals of score, completion, time, moves and undos are summed over wins.
 */
public class PlayerStats {
    public int wins;
    public int losses;
    public int draws;
    public int streak;
    public int winStreakRecord;
    public int scoreRecord;
    public long totalScore;
    /** Sum of the whole completion percentages of the won games. */
    public long totalCompletion;
    public long totalTime;
    /** Fastest win in seconds; 0 means no win on record yet. */
    public float bestTime;
    /** Fewest moves of a win; 0 means no win on record yet. */
    public int minimalMove;
    public int totalMove;
    public int totalUndoCnt;

    /** wins + losses + draws, filled by loadLabels. */
    public int gamesPlayed;
    /** Percentage of games won, filled by loadLabels. */
    public float winRate;

    /**
     * Display text per statistics row: labels[k] is the value shown beside DeckLabels' strStis k
     * (k = 1..11); index 0 is the suit heading row and stays empty.
     */
    public final String[] labels = new String[12];

    public PlayerStats() {
        // Every row starts as "" rather than null, row 0 included.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "";
        }
    }

    /**
     * Rebuilds the display texts from the current values, in the row order of the statistics
     * screen: 1 win rate, 2 wins, 3 losses, 4 current streak, 5 best win streak, 6 best score,
     * 7 average score, 8 total score, 9 best time, 10 fewest moves, 11 average moves.
     */
    public void loadLabels(Resources res) {
        gamesPlayed = wins + losses + draws;
        // 0% with no games, which avoids a division by zero; 3 wins of 4 games give 75.
        winRate = gamesPlayed > 0 ? wins * 100f / gamesPlayed : 0f;
        // Rounded to a whole percent: 66.67 shows 67%.
        labels[1] = Math.round(winRate) + "%";
        labels[2] = String.valueOf(wins);
        labels[3] = String.valueOf(losses);
        labels[4] = String.valueOf(streak);
        labels[5] = String.valueOf(winStreakRecord);
        labels[6] = String.valueOf(scoreRecord);
        // Integer division: totalScore 1001 over 2 wins shows 500.
        labels[7] = String.valueOf(wins > 0 ? totalScore / wins : 0);
        labels[8] = String.valueOf(totalScore);
        int seconds = (int) bestTime;
        // Shown as m:ss with the fraction dropped: bestTime 75.9 shows 1:15, and 0 shows 0:00.
        labels[9] = (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
        labels[10] = String.valueOf(minimalMove);
        // Integer average, and 0 while there are no wins.
        labels[11] = String.valueOf(wins > 0 ? totalMove / wins : 0);
    }
}
