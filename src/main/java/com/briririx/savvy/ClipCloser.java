/*
 * Line listener that closes its sound clip on a STOP event and clears Toolbox.currentSound.
 */
package com.briririx.savvy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class ClipCloser implements LineListener {
    final Clip clip;
    final SoundPlayer player;
    
    ClipCloser ( SoundPlayer player, Clip clip ) {
        this.player = player;
        this.clip = clip;
    }
    
    public void update(LineEvent event) {
        if ( event.getType() == LineEvent.Type.STOP ) {
            // Other event types, such as START, leave the clip open.
            clip.close();
            Toolbox.currentSound = null;
        }
    }
}
