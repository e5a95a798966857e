/*
 * A fresh activity starts in mode 0; after two seconds of frames the click sound is loaded and the
 * screen is in mode 8.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.AssetManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startsWithLoadingThenTutorial() {
        Host host = new Host();
        assertEquals(0, host.view().gameMode);
        host.run(2f);
        assertNotNull(AssetManager.clickSound);
        assertEquals(8, host.view().gameMode);
    }
}
