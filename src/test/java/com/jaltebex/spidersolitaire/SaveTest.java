package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.Card;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    static Card top(Host host, int i) {
        Card[] c = host.view().game.board.tableau[i];
        int n = 0;
        while (n < c.length && c[n].rank >= 0) n++;
        return n == 0 ? null : c[n - 1];
    }

    /** Passes the tutorial, deals once and makes one move onto a card one higher. */
    static void playSome(Host host) {
        host.run(2f);
        for (int i = 0; i < 5; i++) host.tap(200, 0);
        host.run(1f);
        host.tap(host.view().game.board.anchors[0].x, host.view().game.board.anchors[0].y);
        host.run(1f);
        for (int a = 0; a < 10; a++) for (int b = 0; b < 10; b++) {
            Card ca = top(host, a), cb = top(host, b);
            if (ca != null && cb != null && ca.rank + 1 == cb.rank) {
                float[] p = host.topCard(a);
                host.tap(p[0], p[1]);
                host.run(1f);
                return;
            }
        }
    }

    /** The board part of describe(): stock, foundations, score, moves, time, the columns. */
    static String board(Host host) {
        String d = host.describe();
        return d.substring(d.indexOf('\n') + 1).replaceAll("   tap .*", "");
    }

    @Test
    public void stopSavesAndStartResumesTheBoard() {
        Host host = new Host();
        playSome(host);
        SpiderGame g = host.view().game;
        assertTrue(g.moveCount >= 2);
        String before = board(host);
        int seed = g.seed;
        float time = g.leftPiles.time;
        host.restart();
        host.until(1);
        assertEquals(1, host.view().gameMode);
        System.out.println(before + "\n" + board(host) + " time " + time + " " + host.view().game.leftPiles.time);
        assertEquals(seed, host.view().game.seed);
        assertEquals(before, board(host));
    }
}
