package com.weldavel.jokerswild;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerData {
    public String name;//player name
    public int chips;//player's chip count
    public int peakChips;
    public int variant;//last game variant used with the player
    
    /**
     * Fields are read in the same order write() stores them: name, chips, peakChips. variant is not in
     * the stream.
     */
    PlayerData(DataInputStream in) throws IOException {
        name = in.readUTF();
        chips = in.readInt();
        peakChips = in.readInt();
    }

    PlayerData(String name) {
        // An empty name becomes "Player"; a null name throws NullPointerException.
        if (name.equals("")) {
            this.name = "Player";
        } else {
            this.name = name;
        }
        // New profiles start at 500000 chips, the same amount resetChips restores.
        chips = 500000;
        peakChips = chips;
        variant = 5;
    }
    
    public void resetChips() {
        chips = 500000;
    }
    
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeInt(chips);
        out.writeInt(peakChips);
    }
}
