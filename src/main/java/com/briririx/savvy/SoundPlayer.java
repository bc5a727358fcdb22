/*
 * Runnable that plays a sound resource from the com/briririx/savvy/sound package. It opens the
 * stream as an audio clip, registers a ClipCloser to close the clip when it stops, and starts
 * playback without waiting. Errors such as an unsupported format are logged.
 */
package com.briririx.savvy;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

class SoundPlayer implements Runnable {
    final String resourceName;

    SoundPlayer(String name) {
        resourceName = name;
    }

    public void run() {
        try {
            
            BufferedInputStream playIt = new BufferedInputStream(Toolbox.class.getClassLoader().getResourceAsStream("com/briririx/savvy/sound/" + resourceName));
            if ( playIt != null ) {
                AudioInputStream audioInputStream = AudioSystem.getAudioInputStream( playIt );
                Clip clip = AudioSystem.getClip();
                clip.open( audioInputStream );
                
                clip.addLineListener( new ClipCloser ( this, clip ) );
                
                // start returns at once. The listener added before it handles the STOP event when
                // playback ends.
                clip.start();
            }
            
        } catch( Exception e ) {
            Toolbox.logException( e );
        }
    }
}
