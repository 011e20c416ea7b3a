/*
 * Holds one list row's values. Only the playing flag changes after construction, and it starts
 * false; name, id and time stay as the constructor set them.
 */
package solnodor.callertune.ringtones.Activity;

/**
 * One bundled ring as the lists show it: its name with ".mp3", its raw resource id, its length in
 * seconds and whether its preview is playing.
 */
public class MyRing {
    private final String name;
    private final int id;
    private final String time;
    /**
     * False until setPlaying is called; it is the one mutable field, flipped as a preview starts
     * or stops.
     */
    private boolean playing;

    public MyRing(String name, int id, String time, String background) {
        this.name = name;
        this.id = id;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
