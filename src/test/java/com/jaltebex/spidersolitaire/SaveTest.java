/*
 * Checks through Robolectric that player state survives a stop and start: the board and clock of a
 * game in progress, every setting and all nine statistics slots, and a move record read back from
 * SharedPreferences. It also drives the statistics screen through paging, scrolling to the end and
 * resetting one slot, and checks how wins, losses and draws land in their slot under the streak
 * rules. Each test builds its own Host and works on the shared GameActivity.saveData. The fill,
 * values and settings helpers turn that data into known, comparable text.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.Card;
import app.effects.MoveHistory;
import app.effects.PlayerStats;
import app.ui.DeckLabels;
import app.ui.GameSave;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /** Passes the tutorial, deals once and makes one move onto a card one higher. */
    static void playSome(Host host) {
        // The double loop below scans every ordered pair of columns and taps column a when its top
        // card ranks one below column b's top. It returns after the first such tap, so at most one
        // card move is made, and none if no pair exists.
        host.toGame();
        host.tapStock();
        // One second of frames passes after the deal before top() reads the columns.
        host.run(1f);
        for (int a = 0; a < 10; a++) for (int b = 0; b < 10; b++) {
            Card ca = host.top(a), cb = host.top(b);
            if (ca != null && cb != null && ca.rank + 1 == cb.rank) {
                host.tapCard(a);
                host.run(1f);
                return;
            }
        }
    }

    /** The board part of describe(): stock, foundations, score, moves, time, the columns. */
    static String board(Host host) {
        String d = host.describe();
        // Drops the first line of describe() and cuts each line from '   tap' to its end, since
        // '.' stops at a newline. Two boards then compare by cards and counters only, without tap
        // coordinates.
        return d.substring(d.indexOf('\n') + 1).replaceAll("   tap .*", "");
    }

    @Test
    public void stopSavesAndStartResumesTheBoard() {
        Host host = new Host();
        playSome(host);
        SpiderGame g = host.view().game;
        // At least two counted moves show the saved game has progress beyond a fresh deal.
        assertTrue(g.moveCount >= 2);
        String before = board(host);
        int seed = g.seed;
        float time = g.playerSide.time;
        // restart() builds the activity again, and until(1) waits for the play screen. The seed,
        // the board text and the player's clock must then match, the clock exactly with a zero
        // delta.
        host.restart();
        host.until(1);
        assertEquals(1, host.view().gameMode);
        assertEquals(seed, host.view().game.seed);
        assertEquals(before, board(host));
        assertEquals(time, host.view().game.playerSide.time, 0f);
    }

    /** Opens the game menu from the toolbar and taps its row (5, 6 or 7). */
    static void menuRow(Host host, int row) {
        host.toolbar(2);
        host.toolbar(row);
    }

    /**
     * Gives each counter a distinct value offset from base, so a swapped or dropped field changes
     * the values() text. For example, base 1 gives wins 1, losses 2, draws 3, streak -1 and
     * bestTime 1.25.
     */
    static void fill(PlayerStats s, int base) {
        s.wins = base;
        s.losses = base + 1;
        s.draws = base + 2;
        s.streak = -base;
        s.winStreakRecord = base + 3;
        s.scoreRecord = base + 400;
        s.totalScore = base + 5000L;
        s.totalCompletion = base + 60L;
        s.totalTime = base + 700L;
        s.bestTime = base + 0.25f;
        s.minimalMove = base + 80;
        s.totalMove = base + 900;
        s.totalUndoCnt = base + 10;
    }

    /**
     * Joins all thirteen counters with spaces in fill's order, so two PlayerStats compare as one
     * string.
     */
    static String values(PlayerStats s) {
        return s.wins + " " + s.losses + " " + s.draws + " " + s.streak + " " + s.winStreakRecord + " " + s.scoreRecord
                + " " + s.totalScore + " " + s.totalCompletion + " " + s.totalTime + " " + s.bestTime + " " + s.minimalMove
                + " " + s.totalMove + " " + s.totalUndoCnt;
    }

    /**
     * Level and rating are read through getPlayerLevel() and getRating(), while the test edits
     * playerLevelStored and ratingStored, so the check holds for whatever those getters derive.
     */
    static String settings(GameSave d) {
        return d.background + " " + d.cardBack + " " + d.cardFront + " " + d.disconnectWin + " " + d.effectSound + " "
                + d.music + " " + d.gameMode + " " + d.maxRank + " " + d.playerExp + " " + d.getPlayerLevel() + " "
                + d.getRating() + " " + d.rightHanded + " " + d.screenMode + " " + d.suits;
    }

    @Test
    public void everySettingAndStatisticSurvivesARestart() throws Exception {
        Host host = new Host();
        host.run(2f);
        GameSave d = GameActivity.saveData;
        d.background = 3;
        d.cardBack = 2;
        d.cardFront = 1;
        d.disconnectWin = 4;
        d.effectSound = false;
        d.music = false;
        d.maxRank = 17;
        d.playerExp = 345;
        // Adds to the stored level and rating instead of setting them, so both stay offset from
        // whatever the first start wrote.
        d.playerLevelStored += 11;
        d.ratingStored += 1234;
        d.rightHanded = false;
        d.screenMode = 1;
        d.suits = 2;
        // Slot i gets base i+1, so slot 0 and slot 8 differ in every field.
        for (int i = 0; i < 9; i++) fill(d.statistics[i], i + 1);
        String settings = settings(d);
        String[] stats = new String[9];
        for (int i = 0; i < 9; i++) stats[i] = values(d.statistics[i]);
        host.restart();
        host.run(2f);
        // The music, turned off, has not played a moment since the next start loaded it.
        java.lang.reflect.Field player = app.audio.Music.class.getDeclaredField("player");
        player.setAccessible(true);
        assertEquals(0, ((android.media.MediaPlayer) player.get(app.effects.AssetManager.bgMusic)).getCurrentPosition());
        // A different object proves the restart built a new GameSave from storage, so matching
        // text comes from the saved data.
        assertNotSame(d, GameActivity.saveData);
        assertEquals(settings, settings(GameActivity.saveData));
        for (int i = 0; i < 9; i++) assertEquals(stats[i], values(GameActivity.saveData.statistics[i]));
        // Slot 0's bestTime is 1 + 0.25 from fill, checked as a float with zero delta to show the
        // fraction comes back exactly.
        assertEquals(1.25f, GameActivity.saveData.statistics[0].bestTime, 0f);
    }

    @Test
    public void saveRoundTripKeepsTheGameRecord() {
        Host host = new Host();
        host.run(2f);
        GameSave d = GameActivity.saveData;
        MoveHistory m = new MoveHistory();
        m.variant = 1;
        m.dealType = 1;
        m.suitCount = 2;
        m.undoCount = 3;
        m.historyCount = 2;
        m.seed = 12345;
        m.moveCount = 7;
        m.time = 61.75f;
        m.elapsedSeconds = 480;
        m.bonusScore = 9;
        m.completedSuits = 1;
        m.srcTable[0] = 4;
        m.srcIndex[0] = 5;
        m.dragDrop[0] = 1;
        m.dropColumn[0] = 6;
        m.srcTable[1] = 9;
        // copyNotation puts the record into the save. save() and the GameSave(prefs, key)
        // constructor then round-trip it under the key "test" in the activity's private
        // preferences.
        d.copyNotation(m);
        SharedPreferences prefs = host.activity.getPreferences(0);
        d.save(prefs, "test");
        GameSave back = new GameSave(prefs, "test");
        MoveHistory n = back.notation;
        // Scalars in declaration order. Time 61.75 is exactly representable as a float, so it
        // prints back as 61.75.
        assertEquals("1 1 2 3 2 12345 7 61.75 480 9 1", n.variant + " " + n.dealType + " " + n.suitCount + " " + n.undoCount
                + " " + n.historyCount + " " + n.seed + " " + n.moveCount + " " + n.time + " " + n.elapsedSeconds + " " + n.bonusScore + " " + n.completedSuits);
        // Only index 0 of the move arrays and srcTable[1] are set, which shows array entries keep
        // their positions.
        assertEquals("4 5 1 6 9", n.srcTable[0] + " " + n.srcIndex[0] + " " + n.dragDrop[0] + " " + n.dropColumn[0] + " " + n.srcTable[1]);
        // A save made while no statistics slot exists yet (a fresh install) brings the game back too.
        GameSave fresh = new GameSave(prefs, "none");
        fresh.copyNotation(m);
        fresh.save(prefs, "fresh");
        assertEquals(12345, new GameSave(prefs, "fresh").notation.seed);
    }

    @Test
    public void statisticsScreenScrollsPagesAndResetsOneSlot() {
        Host host = new Host();
        playSome(host);
        BoardView v = host.view();
        PlayerStats[] st = GameActivity.saveData.statistics;
        fill(st[0], 5);
        fill(st[1], 3);
        fill(st[2], 4);
        String kept0 = values(st[0]), kept2 = values(st[2]);
        // Row 6 of the game menu leads to game mode 7, with statsList on page 0.
        menuRow(host, 6);
        assertEquals(7, v.gameMode);
        DeckLabels rows = v.statsList;
        assertEquals(0, rows.page);

        // An upward drag of 300 should leave the list scrolled more than 400 once the frames
        // settle.
        host.drag(0, 200, 0, -300);
        host.run(1f);
        assertTrue(rows.scroll > 400);
        host.drag(0, 300, 0, -340);
        host.drag(0, 300, 0, -340);
        host.drag(0, 300, 0, -340);
        host.run(2f);
        // Three more flings pin the list at its end, (total - visibleRows) rows of 70 units each,
        // within 5. For example, 20 rows with 8 visible gives 840.
        assertEquals((rows.total - rows.visibleRows) * 70, rows.scroll, 5f);

        // The two-suit heading (row 12) with its Reset: the dialog asks, Reset clears slot 1 only.
        host.drag(0, -300, 0, 300);
        host.drag(0, -300, 0, 300);
        host.drag(0, -300, 0, 300);
        host.run(2f);
        // After three downward drags back to the top, one upward drag places row 12 where it can
        // be tapped.
        host.drag(0, 200, 0, -300);
        host.run(1f);
        // Converts row 12's list position to screen y by subtracting the scroll and adding the
        // first row's offset. The tap lands 60 left of the row's x, where the heading's Reset is
        // hit.
        float y = rows.rows[12].y - rows.scroll + rows.firstRowY;
        host.tap(rows.rows[12].x - 60, y);
        assertTrue(v.clearDataConfirmShown);
        assertEquals(1, rows.resetSlot);
        host.press(v.buttonGroup.resetStatsButton);
        assertFalse(v.clearDataConfirmShown);
        // Slot 1 is zeroed field by field, with bestTime printing as 0.0. Its labels 1 to 11 show
        // the empty values.
        assertEquals("0 0 0 0 0 0 0 0 0 0.0 0 0 0", values(st[1]));
        assertEquals("0%|0|0|0|0|0|0|0|0:00|0|0", String.join("|", java.util.Arrays.copyOfRange(st[1].labels, 1, 12)));
        // Neighbouring slots 0 and 2 keep their filled values. Label 2 of slot 0 shows its 5 wins,
        // since no other counter from fill base 5 equals 5.
        assertEquals(kept0, values(st[0]));
        assertEquals(kept2, values(st[2]));
        assertEquals("5", st[0].labels[2]);

        // Next page: the multiplayer slots 3-5 under the same rows.
        host.tap(250 * BoardView.layoutScale, v.game.statusBar.barY);
        assertEquals(1, rows.page);
    }

    @Test
    public void abandoningAGameAfterMovesCountsALoss() {
        Host host = new Host();
        playSome(host);
        BoardView v = host.view();
        // The slot follows the suit count: 1 suit maps to slot 0, 2 suits to slot 1, and any other
        // count to slot 2.
        PlayerStats s = GameActivity.saveData.statistics[v.game.suitCount == 1 ? 0 : v.game.suitCount == 2 ? 1 : 2];
        s.wins = 2;
        s.streak = 2;
        menuRow(host, 5);
        // No suit count is saved: the first row opens the choice, its first row is one suit.
        host.toolbar(5);
        host.press(v.buttonGroup.newGameButton);
        host.run(2f);
        // Ending a game after moves counts a loss. A winning streak of 2 becomes -1 instead of
        // being counted down, and the new game starts at move 0.
        assertEquals(1, s.losses);
        assertEquals(-1, s.streak);
        assertEquals(0, v.game.moveCount);
    }

    @Test
    public void resultsGoToTheirSlotWithTheStreakRules() {
        Host host = new Host();
        playSome(host);
        BoardView v = host.view();
        PlayerStats[] st = GameActivity.saveData.statistics;
        // Slot 4 starts on a losing run, so the draw's reset to 0 shows.
        st[4].losses = 2;
        st[4].streak = -2;
        // A won single game with two suits: slot 1, a first win after losses starts the run at 1.
        v.game.suitCount = 2;
        st[1].losses = 3;
        st[1].streak = -3;
        v.game.won = true;
        // One second of frames lets the update loop see won and record the result into slot 1.
        host.run(1f);
        assertEquals(1, st[1].wins);
        assertEquals(1, st[1].streak);
        assertEquals(1, st[1].winStreakRecord);
        // minimalMove takes the winning game's move count.
        assertEquals(v.game.moveCount, st[1].minimalMove);

        // recordResult(slot, outcome): outcome 0 lengthens the win run and raises the record to 2.
        // Outcome 1 turns a positive streak into -1 and then counts down to -2, while the record
        // stays at 2.
        v.recordResult(1, 0);
        assertEquals(2, st[1].streak);
        assertEquals(2, st[1].winStreakRecord);
        v.recordResult(1, 1);
        assertEquals(-1, st[1].streak);
        v.recordResult(1, 1);
        assertEquals(-2, st[1].streak);
        assertEquals(2, st[1].winStreakRecord);

        // A drawn match with two suits: slot 4, the streak goes to 0.
        v.game.playerSide.score = v.game.opponentSide.score;
        // With equal scores, handleResult(4) records a draw in slot 4: draws rise by one, the
        // streak goes from -2 to 0, and losses stay at 2.
        v.handleResult(4);
        assertEquals(1, st[4].draws);
        assertEquals(0, st[4].streak);
        assertEquals(2, st[4].losses);
    }
}
