/*
 * Manual test for decoding and Clip playback under load. It starts 100 threads 1.5 s apart. Each
 * thread decodes the same file into a Clip, plays it, and restarts it from frame 0 after 3 s.
 */
package de.mimeren.tools.ogg;

import de.mimeren.tools.Crypto;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class SoundClip
{
	public static void main(String[] args) throws Exception {
	
			// Each thread runs about 6 s and a new one starts every 1.5 s, so about four clips are
			// open at the same time.
			for (int n = 0; n < 100; n++) {
				
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
						SoundClip.main2(null);
						} catch (Exception ex) {
							Logger.getLogger(SoundClip.class.getName()).log(Level.SEVERE, null, ex);
						}
					}
				});
				t.start();
				Thread.sleep(1500);
				
			}
		}
	
	public static void main2(String[] args) throws Exception
	{

		AudioInputStream ain;
	                
        
        File f = new File("D:\\Personal\\My Folders\\Documents\\Job\\Installation\\trunk\\input\\material\\FH_II\\material\\Sound2\\Sprachausgabe\\Anweisungen\\BitteErgaenzenSieDenRichtigenBuchstaben.ogg");
        ain = AudioSystem.getAudioInputStream(Crypto.getInstance().aes_decrypt(f));
        // Converts to the same 16-bit signed little-endian PCM format that Player.process uses.
        AudioFormat baseFormat = ain.getFormat();


        // build new audio format and convert audio input stream
        AudioFormat decodedFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate(),
                    16,
                    baseFormat.getChannels(),
                    baseFormat.getChannels()*2,
                    baseFormat.getSampleRate(),
                    false);
        // converted input stream.
        ain = AudioSystem.getAudioInputStream(decodedFormat, ain);
  
        
        // A Clip loads the whole converted stream into memory at open, unlike Player, which
        // streams chunks to a line.
        Clip clip = AudioSystem.getClip();
            clip.open(ain);
        	
       
            clip.start();
           
            
            System.out.println("Start");
            Thread.sleep(3000);
			
            System.out.println("Start");
            // After the first run the position sits at the end, so start() alone would play
            // nothing.
            clip.setFramePosition(0);
            clip.start();
            Thread.sleep(3000);
            clip.close();
	}
    
    
    
}
