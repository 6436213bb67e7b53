// Stand-in for the Nokia Sound API (a device, served by no registry): it plays nothing and only
// keeps Nokia's states, 0 playing, 1 stopped, 3 uninitialised.
package com.nokia.mid.sound;

public class Sound {
    private int state = 3;

    public Sound(byte[] data, int type) {
        if (data != null) {
            state = 1;
        }
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
