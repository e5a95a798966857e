/*
 * Runs the game through Host and plays a text script line by line, printing the screen description
 * and toolbar positions after each known command. The script comes from the play.script system
 * property, else DEFAULT, which passes the tutorial, taps two columns and the stock, then
 * restarts. pollLoop is set so update passes run once the activity is finishing.
 */
package com.jaltebex.spidersolitaire;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric and plays a script, printing the screen after each
 * step. mvn -q test -Dtest=Play [-Dplay.script=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    static final String DEFAULT = "wait 2\ntap 200 0\ntap 200 0\ntap 200 0\ntap 200 0\ntap 200 0\nwait 1\n"
            + "col 0\ncol 5\nstock\nwait 1\ncol 9\nrestart\nwait 2\n";

    @Test
    public void play() throws Exception {
        String file = System.getProperty("play.script");
        List<String> script = file == null || file.isEmpty() ? List.of(DEFAULT.split("\n")) : Files.readAllLines(Path.of(file));
        Host host = new Host();
        host.pollLoop = true;
        System.out.println("start\n" + host.describe() + toolbar(host));
        for (String line : script) {
            String[] w = line.trim().split("\\s+");
            float[] a = new float[w.length];
            // Arguments are parsed as floats except for signin, whose argument is an account name;
            // a[0] stays unused, and a non-numeric argument throws.
            for (int i = 1; i < w.length && !w[0].equals("signin"); i++) a[i] = Float.parseFloat(w[i]);
            switch (w[0]) {
                case "tap": host.tap(a[1], a[2]); break;
                case "drag": host.drag(a[1], a[2], a[3], a[4]); break;
                case "col": host.tapCard((int) a[1]); break;
                case "stock": host.tapStock(); break;
                case "back": host.back(); break;
                case "wait": host.run(a[1]); break;
                case "rotate": host.rotate(); break;
                case "restart": host.restart(); break;
                case "signin": host.activity.onActivityResult(9001, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, w[1])); host.run(0.5f); break;
                // Unknown commands and blank lines print nothing and the script moves on.
                default: continue;
            }
            System.out.println("> " + line.trim() + "\n" + host.describe() + toolbar(host));
        }
    }

    static String toolbar(Host host) {
        // Lists each of the five toolbar buttons' positions in whole game coordinates.
        StringBuilder s = new StringBuilder("toolbar (Option, Profile, Game, -, Undo):");
        for (int i = 0; i < 5; i++) {
            s.append(' ').append((int) host.view().game.toolbar.buttons[i].x).append(',')
                    .append((int) host.view().game.toolbar.buttons[i].y);
        }
        return s.append('\n').toString();
    }
}
