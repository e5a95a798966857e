package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import java.lang.reflect.Constructor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.Sound;
import app.effects.AssetManager;
import app.effects.Card;

/** Issue 7: a single game, from the game menu to the result screen, through the real start. */
@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
    /**
     * A card's rank and suit are its index in these strings: "7H" is rank 6, suit 1, and T is the
     * ten.
     */
    static final String RANKS = "A23456789TJQK", SUITS = "SHDC";

    /** Starts the app and passes the tutorial into the first game. */
    static Host play() {
        Host h = new Host();
        h.toGame();
        // gameMode 1 is the table of play; the result screen is 3.
        assertEquals(1, h.view().gameMode);
        return h;
    }

    /** Lays out a column: "-" before a card keeps it face down; then the movable flags and a settle. */
    static void column(Host h, int col, String cards) {
        Card[] c = h.view().game.board.tableau[col];
        // Every slot is cleared first, since rank -1 marks an empty slot, so no dealt card is left
        // past the new layout.
        for (Card k : c) { k.rank = k.suit = -1; k.faceUp = false; }
        // "".split(" ") gives one empty word, whose charAt(0) would throw, so an empty column is
        // special-cased.
        String[] w = cards.isEmpty() ? new String[0] : cards.split(" ");
        for (int i = 0; i < w.length; i++) {
            boolean down = w[i].startsWith("-");
            String s = down ? w[i].substring(1) : w[i];
            c[i].rank = RANKS.indexOf(s.charAt(0));
            c[i].suit = SUITS.indexOf(s.charAt(1));
            c[i].faceUp = !down;
            // Flags left over from the deal animation are cleared, so each laid card counts as
            // settled.
            c[i].hidden = c[i].inFlight = c[i].flipping = false;
        }
    }

    /** Empties every column, then lays out the given ones from column 0 on. */
    static void board(Host h, String... cols) {
        // Columns past the given ones are emptied.
        for (int i = 0; i < 10; i++) column(h, i, i < cols.length ? cols[i] : "");
        // column() changes only ranks, suits and faces, so the movable flags are worked out again
        // here.
        h.view().game.markMovable();
        h.run(0.5f);
    }

    static int stock(Host h) {
        int n = 0;
        // Only slots with a rank hold cards; a fresh deal leaves 50.
        for (Card c : h.view().game.board.stock) if (c.rank >= 0) n++;
        return n;
    }

    static int foundations(Host h) {
        int n = 0;
        // A foundation counts once its ace at index 0 is set.
        for (Card[] f : h.view().game.board.foundations) if (f[0].rank >= 0) n++;
        return n;
    }

    /** Puts a sound that records its playing in place of the game's, returning its pool. */
    static SoundPool recordSound(String name) throws Exception {
        SoundPool pool = new SoundPool.Builder().build();
        // getField needs a public field; set(null, ...) because the field is static.
        AssetManager.class.getField(name).set(null, sound(pool, name));
        return pool;
    }

    static Sound sound(SoundPool pool, String name) throws Exception {
        // getDeclaredConstructor with setAccessible reaches the constructor even when it is not
        // public.
        Constructor<Sound> c = Sound.class.getDeclaredConstructor(SoundPool.class, int.class);
        c.setAccessible(true);
        // The pool is loaded with the name as its path, so wasPathPlayed(name) tells whether this
        // sound played.
        return c.newInstance(pool, pool.load(name, 1));
    }

    static String run(String rank, char suit) {
        StringBuilder s = new StringBuilder();
        // Counts down from the first letter to the second: run("K2", 'S') is the 12 cards "KS QS
        // ... 2S".
        for (int r = RANKS.indexOf(rank.charAt(0)); r >= RANKS.indexOf(rank.charAt(1)); r--)
            s.append(s.length() > 0 ? " " : "").append(RANKS.charAt(r)).append(suit);
        return s.toString();
    }

    // The Game button's menu, New Game, the suit choice, the confirm, the deal.
    @Test
    public void newGameAsksSuitsThenEndsPlayedGame() {
        Host h = play();
        BoardView v = h.view();
        // 0 means no saved suit count, so New Game asks.
        GameActivity.saveData.suits = 0;
        h.tap(0, 367);                       // Game
        assertTrue(v.menuDialogOpen);
        h.tap(0, -100);                      // New Game
        assertTrue(v.suitChoiceOpen);
        h.tap(0, 0);                         // 2 suits: no moves yet, so it deals at once
        h.run(1);
        assertEquals(2, v.game.suitCount);
        // 104 cards: 54 on the table, 50 in the stock.
        assertEquals(50, stock(h));
        int suitsSeen = 0;
        for (int i = 0; i < 10; i++) {
            String col = h.cards(i);
            // Two letters and a space per card: 6 cards give 17 characters, 5 give 14, so 4 × 6 +
            // 6 × 5 = 54.
            assertEquals(i < 4 ? 17 : 14, col.length());
            assertTrue(col.startsWith("## ## ## ##") && !col.endsWith("##"));
            // Each top card's suit sets one bit: suit 0 sets 1, suit 3 sets 8.
            suitsSeen |= 1 << v.game.board.tableau[i][i < 4 ? 5 : 4].suit;
        }
        // With 2 suits only spades (suit 0) and clubs (suit 3) are dealt.
        assertEquals(0, suitsSeen & ~(1 | 8));
        h.tapStock();
        // A deal counts as a move, which is what makes the next New Game ask to end the game.
        assertEquals(1, v.game.moveCount);
        h.tap(0, 367);
        h.tap(0, -100);
        h.tap(0, 100);                       // 4 suits: moves were made, so the end-game confirm
        assertTrue(v.endGameConfirmShown);
        // The OK button's offset scales with uiScale.
        h.tap(-75 * BoardView.uiScale, 75 * BoardView.uiScale);   // OK
        h.run(1);
        assertFalse(v.endGameConfirmShown);
        assertEquals(4, v.game.suitCount);
        assertEquals(0, v.game.moveCount);
        assertEquals(50, stock(h));
        GameActivity.saveData.suits = 2;     // a saved default: New Game deals it without asking
        h.tap(0, 367);
        h.tap(0, -100);
        assertFalse(v.suitChoiceOpen);
        assertEquals(2, v.game.suitCount);
        // saveData is static, so the default is cleared again for the tests after this one.
        GameActivity.saveData.suits = 0;
    }

    static void tapCard(Host h, int col, int row) {
        Card c = h.view().game.board.tableau[col][row];
        // The offset is scaled by boardScale, so the tap lands on the same part of the card at any
        // board size.
        h.tap(c.x, c.y - 40 * BoardView.boardScale);
    }

    // A tap sends the run to the best column (same suit, another suit, empty) and the
    // card under it turns face up.
    @Test
    public void tapMovesRunToBestColumn() {
        Host h = play();
        board(h, "-5H 8S 7S", "9H", "9S", "", "6D");
        tapCard(h, 0, 1);                    // 8S 7S: onto 9S rather than 9H or the empty column
        assertEquals("9S 8S 7S", h.cards(2));
        assertEquals("5H", h.cards(0));
        h.tapCard(0);                       // 5H: onto 6D, no 6H anywhere
        assertEquals("6D 5H", h.cards(4));
        h.tapCard(1);                       // 9H: no ten, so the first empty column
        assertEquals("9H", h.cards(0));
        // The empty column took the 9H, so column 1 is now empty.
        assertEquals("", h.cards(1));
        assertEquals(3, h.view().game.moveCount);
    }

    // A dragged run drops on the column under it, a near miss on its neighbour; a refused
    // drop puts the cards back with the fail sound.
    @Test
    public void dragDropsRunOnColumnUnderIt() throws Exception {
        Host h = play();
        SoundPool fail = recordSound("failSound");
        board(h, "-3C 8S 7H", "9D", "8D", "KC", "", "8C");
        float[] from = h.topCard(0), to = h.topCard(2);
        h.drag(from[0], from[1], to[0], to[1] + 20);
        assertEquals("8D 7H", h.cards(2));
        // Only 7H moved, since 8S and 7H differ in suit; 3C stays face down under 8S.
        assertEquals("## 8S", h.cards(0));
        assertFalse(shadowOf(fail).wasPathPlayed("failSound"));
        from = h.topCard(0);
        to = h.topCard(1);
        // 87 × 1.16 / 2 = 50.46 board units, half the width the drop is measured against; +2 puts
        // the drop just outside it.
        float half = 87 * 1.16f / 2 * BoardView.boardScale;
        h.drag(from[0], from[1], to[0] + half + 2, to[1] + 20);   // just past 9D's edge: still 9D
        assertEquals("9D 8S", h.cards(1));
        assertEquals("3C", h.cards(0));
        from = h.topCard(3);
        to = h.topCard(5);
        h.drag(from[0], from[1], to[0], to[1] + 20);               // KC on 8C: refused
        assertEquals("KC", h.cards(3));
        assertEquals("8C", h.cards(5));
        assertTrue(shadowOf(fail).wasPathPlayed("failSound"));
        // The refused drop is not counted as a move.
        assertEquals(2, h.view().game.moveCount);
    }

    // Rule: markMovable leaves only the same-suit descending run at the top movable, and a tap
    // on a card above it moves nothing.
    @Test
    public void onlySameSuitRunMoves() {
        Host h = play();
        // In column 0, 8H 7H is a run but 9S breaks the suit; column 3 is one run of three.
        board(h, "-2C 9S 8H 7H", "9H", "", "TS 9S 8S");
        Card[] c = h.view().game.board.tableau[0];
        assertFalse(c[1].movable);
        assertTrue(c[2].movable && c[3].movable);
        Card[] d = h.view().game.board.tableau[3];
        assertTrue(d[0].movable && d[1].movable && d[2].movable);
        tapCard(h, 0, 1);                    // 9S with 8H 7H on it: not a run
        assertEquals("## 9S 8H 7H", h.cards(0));
        assertEquals(0, h.view().game.moveCount);
        tapCard(h, 0, 2);                    // 8H 7H: onto 9H
        assertEquals("9H 8H 7H", h.cards(1));
    }

    // Rule: canMove takes a held card onto a face-up card one rank higher (any suit) or an
    // empty column, and nothing else.
    @Test
    public void canMoveNeedsOneRankHigherOrEmpty() {
        Host h = play();
        board(h, "5H", "-6S", "", "6C", "7H");
        SpiderGame g = h.view().game;
        // The held card is 5S.
        g.board.heldCards[0].rank = 4;
        g.board.heldCards[0].suit = 0;
        assertEquals(-1, g.canMove(0));
        assertEquals(-1, g.canMove(1));
        assertEquals(-1, g.canMove(2));      // 6S face down
        assertEquals(3, g.canMove(3));
        assertEquals(4, g.canMove(4));
        assertEquals(-1, g.canMove(5));
        // The held card is put back to empty so it does not stay held.
        g.board.heldCards[0].rank = g.board.heldCards[0].suit = -1;
    }

    // The stock deals one card face up onto each column.
    @Test
    public void stockDealsOneCardOntoEachColumn() {
        Host h = play();
        SpiderGame g = h.view().game;
        String[] before = new String[10];
        for (int i = 0; i < 10; i++) before[i] = h.cards(i);
        int moves = g.moveCount;
        h.tapStock();
        h.run(1);
        assertEquals(40, stock(h));
        for (int i = 0; i < 10; i++) {
            // The dealt card goes on top; the cards below are unchanged.
            assertTrue(h.cards(i).startsWith(before[i] + " "));
            // One card adds three characters, " XX".
            assertEquals(before[i].length() + 3, h.cards(i).length());
        }
        assertEquals(moves + 1, g.moveCount);
    }

    // Rule: a deal is refused while a column is empty (the empty slots flash) and when
    // the stock is empty, each with its message.
    @Test
    public void dealRefusals() {
        Host h = play();
        SpiderGame g = h.view().game;
        board(h, "5H", "", "6S", "", "7D", "8D", "9D", "TD", "JD", "QD");
        h.tapStock();
        assertEquals(50, stock(h));
        assertEquals("", h.cards(1));
        // Anchors are indexed one past their column: columns 1 and 3 are empty, so anchors 2 and 4
        // flash, and anchor 1 (column 0, holding 5H) does not.
        assertTrue(g.board.anchors[2].flashing && g.board.anchors[4].flashing);
        assertFalse(g.board.anchors[1].flashing);
        assertTrue(h.view().messageBox.active);
        // Kept to show that the empty-stock refusal gives another text.
        String full = h.view().messageBox.text;
        assertEquals(0, g.moveCount);
        h.run(3);
        board(h, "5H", "4H", "6S", "3C", "7D", "8D", "9D", "TD", "JD", "QD");
        // Five deals of ten empty a stock of 50.
        for (int d = 0; d < 5; d++) { h.tapStock(); h.run(0.5f); }
        assertEquals(0, stock(h));
        h.run(3);
        h.tapStock();
        // Five deals, five moves; the refused sixth adds none.
        assertEquals(5, g.moveCount);
        assertTrue(h.view().messageBox.active);
        assertNotEquals(full, h.view().messageBox.text);
        // Column 1 holds 4H and one card from each of the five deals.
        assertEquals(6, h.cards(1).split(" ").length);
    }

    // collectSequences and scoring: a run from king to ace of one suit goes to
    // the next foundation for +100 with no move point; two runs made by one deal both go.
    @Test
    public void completedRunsGoToFoundations() throws Exception {
        Host h = play();
        SpiderGame g = h.view().game;
        board(h, "-4D " + run("K2", 'S'), "AS", run("K2", 'H'), run("K2", 'C'), "5D",
                "6D", "7D", "8D", "9D", "TD");
        int score = g.playerSide.score;
        SoundPool success = new SoundPool.Builder().build();
        // The first success sound is replaced with one that records its playing.
        AssetManager.successSounds[0] = sound(success, "success");
        h.tapCard(1);                       // AS onto 2S completes the spades
        // Steps frame by frame, at most 150, until the king at foundation index 12 shows, so the
        // checks below catch it right as it lands.
        for (int i = 0; i < 150 && g.board.foundations[0][12].hidden; i++) h.run(Host.FRAME);
        assertFalse(g.board.foundations[0][12].hidden);
        assertTrue(g.board.anchors[11].active);
        assertTrue(shadowOf(success).wasPathPlayed("success"));
        h.run(2);
        // Anchor 11 is where the first foundation's king comes to rest, within one unit.
        assertEquals(g.board.anchors[11].y, g.board.foundations[0][12].y, 1);
        assertEquals(1, foundations(h));
        assertEquals(0, g.board.foundations[0][0].suit);
        assertEquals(0, g.board.foundations[0][0].rank);
        assertEquals(12, g.board.foundations[0][12].rank);
        // The run's leaving turns the 4D face up.
        assertEquals("4D", h.cards(0));
        assertEquals(score + 100, g.playerSide.score);
        assertEquals(1, g.moveCount);
        // collectSequences: a run under a face-down card or broken by another suit stays.
        column(h, 4, "-AH " + run("KA", 'C').replace("2C", "2D"));
        // False means nothing was collected.
        assertFalse(g.collectSequences());
        // Two aces from the stock finish the hearts and the clubs together.
        column(h, 4, "5D");
        g.board.stock[0].rank = g.board.stock[1].rank = 0;
        g.board.stock[2].rank = 0;
        // Aces go to stock slots 2 and 3: AH for the hearts in column 2, AC for the clubs in
        // column 3.
        g.board.stock[2].suit = 1; g.board.stock[3].rank = 0; g.board.stock[3].suit = 3;
        // Laid after the stock is set, since board() touches only the columns.
        board(h, "4D", "9S", run("K2", 'H'), run("K2", 'C'), "5D", "6D", "7D", "8D", "9D", "TD");
        h.tapStock();
        h.run(3);
        assertEquals(3, foundations(h));
        // Three runs at +100 each; the move and the deal cost no point here.
        assertEquals(score + 300, g.playerSide.score);
    }

    /** Fills the first n foundations as if their runs were collected before. */
    static void foundations(Host h, int n) {
        SpiderGame g = h.view().game;
        for (int f = 0; f < n; f++)
            for (int r = 0; r < 13; r++) {
                Card c = g.board.foundations[f][r];
                // Rank r sits at index r, ace first, all in suit 3.
                c.rank = r; c.suit = 3; c.hidden = c.locked = c.inFlight = false;
            }
        // completedCount must match, so with 7 the next run is the eighth and wins.
        g.completedCount = n;
    }

    // Scoring: -1 a move, moves and time counted; the eighth run wins: the result
    // screen with XP and bonus, and a win in that suit count's statistics.
    @Test
    public void lastRunWinsAndShowsResult() throws Exception {
        Host h = play();
        BoardView v = h.view();
        SpiderGame g = v.game;
        board(h, "-4D " + run("K2", 'S'), "AS", "9H", "8C");
        int score = g.playerSide.score, wins = GameActivity.saveData.statistics[0].wins;
        int exp = GameActivity.saveData.playerExp, level = GameActivity.saveData.getPlayerLevel();
        h.tapCard(3);                       // 8C onto 9H: -1
        assertEquals(score - 1, g.playerSide.score);
        // The move count as shown on screen.
        assertEquals("1", g.moveCountText);
        h.run(2);
        assertTrue(g.playerSide.time >= 1);
        foundations(h, 7);
        g.dealType = 0;                    // a random deal: its win earns the bonus
        h.tapCard(1);                       // AS completes the eighth run: +100, no move point
        h.run(3);
        assertEquals(8, foundations(h));
        assertEquals(3, v.gameMode);
        // +100 for the run, -1 for the earlier move.
        assertEquals(score + 99, g.playerSide.score);
        assertEquals(wins + 1, GameActivity.saveData.statistics[0].wins);
        // Experience can roll into a new level, so either it changed or the level rose.
        assertTrue(GameActivity.saveData.playerExp != exp || GameActivity.saveData.getPlayerLevel() > level);
        // bonusText is private, so it is read by reflection.
        java.lang.reflect.Field bonus = BoardView.class.getDeclaredField("bonusText");
        bonus.setAccessible(true);
        assertTrue(((String) bonus.get(v)).contains("+"));
        // The status line (time, moves, score) is drawn over the result in either orientation.
        String move = h.activity.getString(R.string.strMove);
        int tall = drawn(h, move);
        h.rotate();
        assertEquals(3, v.gameMode);
        assertEquals(tall, drawn(h, move));
    }

    /** How many times one frame draws the given text. */
    static int drawn(Host h, String text) {
        BoardView v = h.view();
        graphics.TextRenderer real = v.textRenderer;
        int[] n = {0};
        // This renderer only counts calls and draws nothing.
        v.textRenderer = new graphics.TextRenderer(h.activity, v.spriteBatch, 1) {
            @Override
            public void drawText(float x, float y, String string, int align, int size) {
                if (string.equals(text)) n[0]++;
            }
        };
        h.activity.onDrawFrame(h.gl);
        // The real renderer is restored so later frames draw.
        v.textRenderer = real;
        return n[0];
    }

    // Undo replays all moves but the last from the same seed, with the undo penalty;
    // an undone deal goes back to the stock.
    @Test
    public void undoReplaysAllButLastMove() {
        Host h = play();
        SpiderGame g = h.view().game;
        String[] start = new String[10];
        for (int i = 0; i < 10; i++) start[i] = h.cards(i);
        h.tapStock();
        h.run(1);
        String[] dealt = new String[10];
        for (int i = 0; i < 10; i++) dealt[i] = h.cards(i);
        int score = g.playerSide.score;
        int target = -1;
        // Taps the columns in turn until one tap makes a move; the deal was move 1.
        for (int i = 0; i < 10 && target < 0; i++) {
            h.tapCard(i);
            if (g.moveCount == 2) target = i;
        }
        assertTrue(target >= 0);
        assertEquals(score - 1, g.playerSide.score);
        h.tap(182, 367);                     // Undo: the move
        h.run(1);
        for (int i = 0; i < 10; i++) assertEquals(dealt[i], h.cards(i));
        assertEquals(40, stock(h));
        // Each undo leaves the score one lower: score - 1 after the move, score - 2 here, score -
        // 3 after the next undo.
        assertEquals(score - 2, g.playerSide.score);
        h.tap(182, 367);                     // Undo: the deal
        h.run(1);
        for (int i = 0; i < 10; i++) assertEquals(start[i], h.cards(i));
        assertEquals(50, stock(h));
        assertEquals(score + 1 - 4, g.playerSide.score);
    }

    // The restart dialog deals the same cards again; the result screen's buttons start a
    // new game or the same deal.
    @Test
    public void replaySameDealAndResultButtons() {
        Host h = play();
        BoardView v = h.view();
        SpiderGame g = v.game;
        String[] start = new String[10];
        for (int i = 0; i < 10; i++) start[i] = h.cards(i);
        int seed = g.seed;
        h.tapStock();
        // The deal alone makes moveCount nonzero, so Replay asks for confirmation whether or not
        // this tap moves.
        h.tapCard(0);
        h.tap(0, 367);
        h.tap(0, 100);                       // Replay: the restart dialog
        assertTrue(v.restartConfirmShown);
        h.tap(-75 * BoardView.uiScale, 75 * BoardView.uiScale);   // OK
        h.run(1);
        assertFalse(v.restartConfirmShown);
        assertEquals(seed, g.seed);
        assertEquals(0, g.moveCount);
        for (int i = 0; i < 10; i++) assertEquals(start[i], h.cards(i));
        assertEquals(50, stock(h));
        // Win, then the result screen's OK: a new game.
        foundations(h, 7);
        board(h, run("K2", 'S'), "AS");
        h.tapCard(1);
        h.run(3);
        assertEquals(3, v.gameMode);
        // Waits before tapping the result screen's buttons: OK at (100, 150), Complete at (-100,
        // 150).
        h.run(4);
        h.tap(100, 150);
        h.run(1);
        assertEquals(1, v.gameMode);
        assertEquals(50, stock(h));
        assertEquals(0, foundations(h));
        // Win again, then the result screen's Complete: back to the table with the deal kept,
        // which the Game menu's Replay deals again.
        seed = g.seed;
        for (int i = 0; i < 10; i++) start[i] = h.cards(i);
        foundations(h, 7);
        board(h, run("K2", 'S'), "AS");
        h.tapCard(1);
        h.run(3);
        assertEquals(3, v.gameMode);
        h.run(4);
        h.tap(-100, 150);
        h.run(1);
        assertEquals(1, v.gameMode);
        assertEquals(seed, g.seed);
        h.tap(0, 367);
        h.tap(0, 100);
        h.tap(-75 * BoardView.uiScale, 75 * BoardView.uiScale);
        h.run(1);
        for (int i = 0; i < 10; i++) assertEquals(start[i], h.cards(i));
        assertEquals(50, stock(h));
    }
}
