/*
 * Loads sounds, images and animation sets from classpath resources and keeps each in one Hashtable
 * keyed by its path, so repeat requests return the same object. Each loader checks the table
 * first, builds only on a miss and stores only on success. A failed load prints a message, returns
 * null, and is retried on the next call. Animation sets load their texture through loadImage, so a
 * texture shared by several sets is decoded once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.pelrivel.game.framework2d.Point;
import com.pelrivel.game.framework2d.Rect;

public final class ResourceCache {

    private Hashtable cache = new Hashtable();

    public Sound loadSound(String resource) {
        if (!cache.containsKey(resource)) {
            InputStream in = getClass().getResourceAsStream(resource);
            String type = null;
            int soundType = 0;
            // The MIME type and soundType come from the extension: mid gives 0, wav gives 1 and
            // mp3 gives 2.
            if (resource.endsWith("mid")) {
                type = "audio/midi";
                soundType = 0;
            }
            else if (resource.endsWith("wav")) {
                type = "audio/x-wav";
                soundType = 1;
            }
            else if (resource.endsWith("mp3"))
            {
	            type = "audio/mpeg";
	            soundType = 2;
            }
            try {
                Player player;
                player = Manager.createPlayer(in, type);
                // The Player is realized here, so every cached Sound holds a realized player.
                player.realize();
                Sound sound = new Sound(resource, player, soundType);
                cache.put(resource, sound);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("\"" + resource + "\" Sound load failed!");
            }
        }
        return (Sound)cache.get(resource);
    }

    public ImageSource loadImage(String image) {
        if (!cache.containsKey(image)) {
            try {
                InputStream in = getClass().getResourceAsStream(image);
                // A missing resource gives a null stream, and the resulting exception lands in the
                // catch, so nothing is cached.
                byte[] bytes = new byte[in.available()];
                in.read(bytes);
                in.close();
                bytes[1] = 0x50;
                Image img = Image.createImage(bytes, 0, bytes.length);
                StaticImageSprite imsp = new StaticImageSprite(image, img);
                cache.put(image, imsp);
            } catch (Exception e) {
                System.out.println("\"" + image + "\" image load failed!");
            }
        }
        return (ImageSource)cache.get(image);
    }

    public AnimationSet loadAnimationSet(String file) {
        if (!cache.containsKey(file)) {
            InputStream in = getClass().getResourceAsStream(file);
            DataInputStream data_in = new DataInputStream(in);
            Rect[] pRects;
            Frame[] pFrames;
            Hashtable Anims;
            AnimationSet pSet = null;
            try {
                // The format is read as big-endian ints unless noted. It holds the rect, frame and
                // animation counts, then each rect as x, y, w, h. Each frame follows as a part
                // count and, per part, a rect index, x, y and transform code. Each animation is a
                // UTF name, a frame count and frame indices, and a UTF texture path comes last.
                int nNumRects = data_in.readInt();
                pRects = new Rect[nNumRects];
                int nNumFrames = data_in.readInt();
                pFrames = new Frame[nNumFrames];
                int nNumAnims = data_in.readInt();
                Anims = new Hashtable(nNumAnims);
                int x, y, w, h;
                int k;
                for (int i = 0; i < nNumRects; i++) {
                    x = data_in.readInt();
                    y = data_in.readInt();
                    w = data_in.readInt();
                    h = data_in.readInt();
                    pRects[i] = new Rect(x, y, w, h);
                }
                for (int i = 0; i < nNumFrames; i++) {
                    int nNumRectInFrame = data_in.readInt();
                    PlacementInfo[] pparts = new PlacementInfo[nNumRectInFrame];
                    for (int j = 0; j < nNumRectInFrame; j++) {
                        int nRectIndex = data_in.readInt();
                        // A bad index throws into the catch, and then the whole set is left
                        // uncached.
                        Rect r = pRects[nRectIndex];
                        x = data_in.readInt();
                        y = data_in.readInt();
                        k = data_in.readInt();
                        // the file's transform codes 1 and 2 are swapped for the runtime
                        switch (k) {
                	        case 0:
                		        k = 0;
                		    	break;
            		        case 1:
    		            	    k = 2;
		            	    	break;
	            	        case 2:
	            		        k = 1;
            			    	break;
            		        case 3:
		            		    k = 3;
		            	    	break;
        	            }
                        // Transform codes outside 0 to 3 pass through unchanged.
                        pparts[j] = new PlacementInfo(r, new Point(x, y), k);
                    }
                    pFrames[i] = new Frame(pparts);
                }
                String AnimNames[] = new String[nNumAnims];
                Frame PartFrames[][] = new Frame[nNumAnims][];

                int numFrames;
                int k1;
                for( int i = 0; i < nNumAnims; i++) {
                    AnimNames[i] = data_in.readUTF();
                    numFrames = data_in.readInt();
                    PartFrames[i] = new Frame[numFrames];
                    for (k = 0; k < numFrames; k++) {
                        k1 = data_in.readInt();
                        // Animations share Frame objects by index, so one frame can appear in
                        // several animations or more than once in one.
                        PartFrames[i][k] = pFrames[k1];
                    }
                }

                String textureName = data_in.readUTF();
                ImageSource texture = loadImage(textureName.replace('\\', '/'));

                Animation panimation;

                for(int i = 0; i<nNumAnims; i++ ) {
                    panimation = new Animation(AnimNames[i], PartFrames[i], texture);
                    Anims.put(panimation.getName(), panimation);
                }

                data_in.close();
                pSet = new AnimationSet(file, Anims);
                // Only a fully read set is cached.
                cache.put(file, pSet);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("\"" + file + "\" AnimationSet load failed!");
            }
        }
        return (AnimationSet)cache.get(file);
    }

    public void clear() {
        Enumeration en = cache.elements();
        while (en.hasMoreElements()) {
            // Every entry is cast to Resource and released before the table is emptied.
            Resource r = (Resource)en.nextElement();
            r.release();
        }
        cache.clear();
    }

    /**
     * Unknown paths are ignored. A known one is released and removed, so a later load reads it
     * from the file again.
     */
    public void unload(String resource) {
        if (cache.containsKey(resource)) {
            Resource res = (Resource)cache.get(resource);
            res.release();
            cache.remove(resource);
        }
    }
}
