package com.jaltebex.spidersolitaire;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.firestore.FirebaseFirestore;

import app.effects.AssetManager;
import app.effects.Card;
import app.effects.Table;
import app.ui.GameFlags;
import app.ui.OptionsMenu;
import app.ui.Slot;

/** Robolectric plays the device: it runs GameActivity, and this drives its GL thread and touches. */
class Host {
    /**
     * One frame is 20 ms, the same step run gives the clock; change both together or frames and
     * clock drift apart.
     */
    static final float FRAME = 0.02f;
    final GL10 gl = StubGL.create();
    ActivityController<GameActivity> controller;
    GameActivity activity;
    /**
     * Starts in portrait; rotate swaps the two.
     */
    int width = 1080, height = 1920;
    /** False: frames move the clock but leave the main looper, so the update loop runs only when called. */
    boolean idleLooper = true;
    /** True: once the package check has finished the activity, its update loop is run every 0.3 s directly. */
    boolean pollLoop;
    private int frames;

    Host() {
        // Every media source reports a one-hour duration and no preparation delay, so sounds load
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // A new device: no ad showing, no match running, no account and nothing kept by the services.
        GameActivity.adShowing = false;
        GameFlags.onlineMatch = false;
        GameActivity.signedIn = false;
        AssetManager.lockPrimary.setNameAndId("", "");
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // These stores are static and outlive a single test, so every Host empties them before the
        // activity starts.
        LeaderboardsClient.boards.clear();
        AchievementsClient.unlocked.clear();
        FirebaseFirestore.getInstance().documents.clear();
        // Last, so the new activity sees only the reset state.
        start();
    }

    /** Launches the activity and its surface, as the device does after a start. */
    void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Created, then sized, in the order a GL surface gets them; the size is what touch maps
        // against.
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, width, height);
    }

    BoardView view() {
        return activity.boardView;
    }

    /** Runs frames for the given seconds, the clock moving as on a device. */
    void run(float seconds) {
        // Float steps can add one frame beyond seconds / FRAME.
        for (float t = 0; t < seconds; t += FRAME) {
            // idleFor also runs main-looper tasks due by then; advanceBy only moves the clock.
            if (idleLooper) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            else ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            activity.onDrawFrame(gl);
            // frames counts only while polling a finishing activity; every 15th frame is 15 × 20
            // ms = 0.3 s.
            if (pollLoop && activity.isFinishing() && ++frames % 15 == 0) activity.runUpdateLoop();
        }
    }

    /** Runs frames until the screen is the given mode, at most ten seconds. */
    void until(int mode) {
        // 500 frames of 20 ms is the ten-second cap; it returns quietly if the mode never comes,
        // so callers assert afterwards.
        for (int i = 0; i < 500 && view().gameMode != mode; i++) run(FRAME);
    }

    void touch(int action, float x, float y) {
        // Game units are centred and 800 of them span the long side. Portrait 1080×1920: (0,0)
        // maps to (540,960), and x 200 to (200 + 225) × 2.4 = 1020.
        float w = width, h = height, px, py;
        if (BoardView.isPortrait) {
            px = (x + 400 * w / h) * h / 800;
            py = (y + 400) * h / 800;
        } else {
            px = (x + 400) * w / 800;
            py = (y + 400 * h / w) * w / 800;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; no modifier keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, px, py, 0);
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(e);
        // The event goes back to the pool and must not be used after this.
        e.recycle();
    }

    /** A tap at game coordinates (centred, 800 units across), then a few frames. */
    void tap(float x, float y) {
        // Down and up 0.1 s apart, so the press spans several frames.
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(0.1f);
        touch(MotionEvent.ACTION_UP, x, y);
        run(0.5f);
    }

    void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        run(0.1f);
        for (int i = 1; i <= 5; i++) {
            // Five equal steps one frame apart; a drag of 500 units moves 100 per step.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            run(FRAME);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        run(0.5f);
    }

    void back() {
        activity.onBackPressed();
        run(0.3f);
    }

    /** Turns the device: the configuration change, then the new surface size. */
    void rotate() {
        // Width and height swap first, so the orientation below comes from the new size.
        int w = width;
        width = height;
        height = w;
        // A copy of the current configuration, so only the orientation changes.
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = height > width ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(c);
        activity.onSurfaceChanged(gl, width, height);
        run(0.1f);
    }

    /** Stops the activity (it saves), then starts a new one on the same preferences. */
    void restart() {
        // Pause and stop make the activity save; the save must end before destroy and the new
        // start read it.
        controller.pause().stop();
        awaitSave();
        controller.destroy();
        start();
    }

    float[] column(int i) {
        Table t = view().game.board;
        // Anchor 0 is the stock, so column i is anchor i + 1.
        return new float[]{t.anchors[i + 1].x, t.anchors[i + 1].y};
    }

    /** Where the top card of column i lies. */
    float[] topCard(int i) {
        Card c = top(i);
        return c == null ? column(i) : new float[]{c.x, c.y};
    }

    String describe() {
        BoardView v = view();
        SpiderGame g = v.game;
        Table t = g.board;
        StringBuilder s = new StringBuilder();
        s.append("screen ").append(v.gameMode).append(BoardView.isPortrait ? " portrait" : " landscape")
                .append(activity.isFinishing() ? " (activity finishing)" : "").append('\n');
        int stock = 0;
        // A negative rank marks an empty slot.
        for (Card c : t.stock) if (c.rank >= 0) stock++;
        int done = 0;
        // A foundation counts as done when its first slot holds a card.
        for (Card[] f : t.foundations) if (f[0].rank >= 0) done++;
        s.append("stock ").append(stock).append("  foundations ").append(done).append("/8  score ")
                .append(g.playerSide.score).append("  moves ").append(g.moveCount).append("  time ")
                .append((int) g.playerSide.time).append('\n');
        for (int i = 0; i < 10; i++) {
            String cards = cards(i);
            s.append("col ").append(i).append(':').append(cards.isEmpty() ? "" : " ").append(cards);
            float[] p = topCard(i);
            s.append("   tap ").append((int) p[0]).append(',').append((int) p[1]).append('\n');
        }
        s.append("stock tap ").append((int) t.anchors[0].x).append(',').append((int) t.anchors[0].y).append('\n');
        if (g.classicMode) s.append("opponent score ").append(g.opponentSide.score).append('\n');
        if (v.messageBox.active) s.append("message: ").append(v.messageBox.text).append('\n');
        // The open dialog's buttons: every active touch area but the full-screen ones.
        for (java.lang.reflect.Field f : app.ui.EventRouter.class.getFields()) {
            try {
                if (f.getType() != int.class || f.getName().equals("mainArea") || f.getName().equals("pickerArea")) continue;
                app.ui.Slot b = v.buttonGroup.group.slots[f.getInt(v.buttonGroup)];
                if (b.active) s.append("button ").append(f.getName()).append(" tap ").append((int) b.x).append(',').append((int) b.y).append('\n');
            } catch (IllegalAccessException e) {
                // getFields gives only public fields; any access failure still fails the run.
                throw new AssertionError(e);
            }
        }
        return s.toString();
    }

    /** Waits for the save that onStop handed to a worker thread, as a device finishes it before the next start. */
    void awaitSave() {
        try {
            // Null when no save was handed off; otherwise get waits for it, and its failure fails
            // the test.
            if (activity.saveTask != null) activity.saveTask.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The top card of column i, null when it is empty. */
    Card top(int i) {
        Card[] c = view().game.board.tableau[i];
        int n = 0;
        while (n < c.length && c[n].rank >= 0) n++;
        return n == 0 ? null : c[n - 1];
    }

    /** Column i as text, face-down cards as ##. */
    String cards(int i) {
        StringBuilder s = new StringBuilder();
        for (Card c : view().game.board.tableau[i]) {
            if (c.rank < 0) break;
            // Rank 0 to 12 indexes A to K and suit 0 to 3 indexes S, H, D, C: rank 9, suit 1
            // prints TH.
            s.append(s.length() > 0 ? " " : "").append(c.faceUp ? "A23456789TJQK".charAt(c.rank) + "" + "SHDC".charAt(c.suit) : "##");
        }
        return s.toString();
    }

    /** Taps the top card of column i. */
    void tapCard(int i) {
        float[] p = topCard(i);
        tap(p[0], p[1]);
    }

    /** Taps the stock. */
    void tapStock() {
        Table t = view().game.board;
        tap(t.anchors[0].x, t.anchors[0].y);
    }

    /** From the first start through the five tutorial pages into a game, then a second for the deal. */
    void toGame() {
        // Two seconds for loading, five taps for the five tutorial pages, then until mode 1.
        run(2);
        for (int i = 0; i < 5; i++) tap(200, 0);
        until(1);
        run(1);
    }

    /** Taps toolbar button i (0 Option, 1 Profile, 2 Game, 3 Search, 4 Undo) or row i (5-7) of the Game menu. */
    void toolbar(int i) {
        app.effects.Burst b = view().game.toolbar.buttons[i];
        tap(b.x, b.y - 9.5f);
    }

    /** Taps the middle of an active dialog button where BoardView draws it. */
    void press(int slot) {
        Slot b = view().buttonGroup.group.slots[slot];
        // Fails at the press, not at some later assertion.
        if (!b.active) throw new AssertionError("button " + slot + " not active");
        tap(b.x, b.y);
    }

    /** Answers the sign-in screen with an account. */
    void signIn() {
        // 9001 is the request code the sign-in screen is started with; no prior start is needed.
        activity.onActivityResult(9001, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
    }

    /** Frames with the update loop run every 0.3 s until a match runs, at most 30 seconds. */
    void untilMatch() {
        // 100 steps of 0.3 s is the 30-second cap; mode 2 is a running match.
        for (int i = 0; i < 100 && view().gameMode != 2; i++) {
            run(0.3f);
            activity.runUpdateLoop();
        }
    }

    /** Scrolls the options list until row i is inside the list's band, then taps it where drawn. */
    void option(int i) {
        OptionsMenu m = view().optionsMenu;
        // At most six drags; a row still outside the band after them is tapped anyway.
        for (int n = 0; n < 6; n++) {
            // Where the row is drawn now: its slot y, minus the scroll, plus the first row's y.
            float y = m.slots[i].y - m.scroll + m.firstRowY;
            // Close enough once the row sits at least 20 units inside the band's edge.
            if (Math.abs(y - m.bandCenterY) < m.bandHalfHeight - 20) break;
            // Each drag moves at most 300 units; a row 500 below the centre needs two drags, 300
            // then 200.
            float d = Math.max(-300, Math.min(300, y - m.bandCenterY));
            touch(MotionEvent.ACTION_DOWN, 0, m.bandCenterY);
            run(0.06f);
            for (int k = 1; k <= 5; k++) {
                touch(MotionEvent.ACTION_MOVE, 0, m.bandCenterY - d * k / 5);
                run(FRAME);
            }
            touch(MotionEvent.ACTION_UP, 0, m.bandCenterY - d);
            // Lets the list settle before the row is measured again.
            run(1.5f);
        }
        // 100 units left of the row's x.
        tap(m.slots[i].x - 100, m.slots[i].y - m.scroll + m.firstRowY);
    }
}
