package com.weldavel.jokerswild;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps an index file "profiles" that lists each player's file name. selectedIndex is -1 when
 * nothing is selected, and methods that read the selection throw IndexOutOfBoundsException in that
 * case.
 */
public class ProfileManager {
    private class SaveSlot {
        public PlayerData data;
        private String fileName;
        
        /**
         * Reads one file name from the index stream, then loads that player's file. If the file is
         * missing or unreadable, data stays null, and loadProfiles leaves the slot out.
         */
        public SaveSlot(DataInputStream in) throws IOException {
            this.fileName = in.readUTF();
            try {
                FileInputStream fIn = context.openFileInput(fileName);
                DataInputStream dIn = new DataInputStream(fIn);
                try {
                    // Only one version has been written, so the version int is read and not checked.
                    dIn.readInt();//skip version number
                    data = new PlayerData(dIn);
                } catch (IOException e) {
                    data = null;
                    e.printStackTrace();
                }
                dIn.close();
            } catch (IOException e) {
                data = null;//error
            }
        }
        
        SaveSlot(String name) {
            // The file name is name (a path separator made "_") + "_" + current millis + a random
            // 0..9999998, regenerated until no file of that name exists.
            Random r = new Random();
            data = new PlayerData(name);
            do {
                fileName = name.replace(File.separatorChar, '_') + "_" + Long.toString(System.currentTimeMillis())
                + Integer.toString(r.nextInt(9999999));
            } while (context.getFileStreamPath(fileName).exists());
        }
        
        public String getSaveFileName() {
            return "save_" + fileName;
        }
        
        public void deleteFile() {
            context.deleteFile(getSaveFileName());
        }
        
        public void writeFile() {
            try {
                FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                DataOutputStream dOut = new DataOutputStream(fOut);
                try {
                    // Player file layout: int version 1, then the PlayerData fields. I/O errors
                    // are printed and dropped, and the call returns normally.
                    dOut.writeInt(1);//version number
                    data.write(dOut);
                    dOut.flush();
                    dOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {}
        }
    }

    private ArrayList<SaveSlot> slots;//list of saved player profiles
    private int selectedIndex;//selected profile from list
    private Context context;
    
    public ProfileManager(Context context) {
        this.slots = new ArrayList<SaveSlot>();
        this.selectedIndex = -1;//nothing selected
        this.context = context;
        loadProfiles();
    }
    
    /** Writes the list of save files, which will contain the information
     * needed to load each player profile.
     */
    private void saveProfiles() {
        try {
            // Index layout: int version 1, int slot count, then that many UTF file names. Failures
            // leave the previous file or none.
            FileOutputStream sfOut = context.openFileOutput("profiles", Context.MODE_PRIVATE);
            DataOutputStream sfDOut = new DataOutputStream(sfOut);
            try {
                int slotCount = slots.size();
                sfDOut.writeInt(1);//version number
                sfDOut.writeInt(slotCount);//number of slots
                for (int i = 0; i < slotCount; i++) {
                    sfDOut.writeUTF(slots.get(i).fileName);
                }
                sfDOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sfDOut.close();
        } catch (IOException e) {}
    }
    
    /** Loads the list of players, each of whose file will be stored in
     * a save slot entry.
     */
    private void loadProfiles() {
        // Clearing first keeps a reload from appending duplicate slots.
        slots.clear();//reset slots to prevent duplicates
        try {
            FileInputStream sfIn = context.openFileInput("profiles");
            DataInputStream sfDIn = new DataInputStream(sfIn);
            try {
                // Any other version leaves the list empty. An exception partway keeps the slots
                // read so far.
                if (1 == sfDIn.readInt()) {
                    //load existing players
                    int size = sfDIn.readInt();
                    SaveSlot slot;
                    for (int i = 0; i < size; i++) {
                        slot = new SaveSlot(sfDIn);
                        if (slot.data != null) {
                            slots.add(slot);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            sfDIn.close();
        } catch (IOException e) {}
    }
    
    /**
     * Returns the number of profiles.
     * @return the number of profiles.
     */
    public int count() {
        return slots.size();
    }
    
    /** Selects the given profile.
     * @param index The index of the profile to select.
     */
    public void select(int index) {
        selectedIndex = index;
    }
    
    /**
     * Creates a new player slot
     * @param name the new player's name
     */
    public void createSlot(String name) {
        SaveSlot slot = new SaveSlot(name);
        // Taking the size before add gives the index the new slot will occupy.
        selectedIndex = slots.size();//select the newly saved slot
        slots.add(slot);
        
        // The player file is written before the index that lists it.
        slot.writeFile();//make file for player data
        saveProfiles();
    }
    
    /**
     * Sets the currently selected profile's game variant.
     * @param variant The desired variant.
     */
    public void setVariant(int variant) {
        slots.get(selectedIndex).data.variant = variant;
    }
    
    /** Renames the selected profile.
     * @param name The new name.
     */
    public void renameSelected(String name) {
        // An empty name is ignored. A rename is written to disk at once, unlike chip changes.
        if (name.length() > 0) {
            //rename current select slot only if the input is valid
            SaveSlot slot = slots.get(selectedIndex);
            slot.data.name = name;
            slot.writeFile();//save to preserve name
        }
    }
    
    /**
     * Returns an array of profile names and balances.
     * @return The array.
     */
    public SpannableString[] getSummaries() {
        int size = slots.size();
        SpannableString[] array = new SpannableString[size];
        PlayerData data;
        for (int i = 0; i < size; i++) {
            data = slots.get(i).data;
            String name = data.name;
            array[i] = new SpannableString(name + "\n" + MoneyFormatter.format(data.chips));
            // Bold covers only the name, not the balance after the newline.
            array[i].setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
        }
        return array;
    }
    
    /**
     * Returns the name of the selected player's profile.
     * @return The selected player's name.
     */
    public String getName() {
        return slots.get(selectedIndex).data.name;
    }
    
    /** Deducts chips from the selected profile.
     * @param amount The amount to deduct.
     * @return true if the transaction succeeded.  This will fail if the chip
     * balance is less than the amount being deducted.
     */
    public boolean deductChips(int amount) {
        boolean success;
        PlayerData data = slots.get(selectedIndex).data;
        // Deducts only when the balance covers the amount; 0 always succeeds. The change is in
        // memory only until saveSelected.
        if (amount <= data.chips) {
            data.chips -= amount;
            success = true;
        } else {
            success = false;
        }
        return success;
    }
    
    /** Deletes the selected profile.
     * Precondition: A profile must be selected.
     */
    public void deleteSelected() {
        // The save file and the player file are deleted first because they are looked up through
        // selectedIndex, which is cleared right after.
        deleteSaveFile();
        context.deleteFile(slots.get(selectedIndex).fileName);
        slots.remove(selectedIndex);
        selectedIndex = -1;//reset selection
        saveProfiles();
    }
    
    /** Adds chips to the player's balance.
     * Precondition: A profile must be selected.
     * @param credits The amount of chips to add.
     */
    public void addChips(int credits) {
        // Only in memory; nothing is written until saveSelected is called.
        if (credits != 0) {
            slots.get(selectedIndex).data.chips += credits;
        }
    }
    
    /**
     * Deletes the save file for the selected profile.
     * Precondition: A profile must be selected.
     */
    public void deleteSaveFile() {
        slots.get(selectedIndex).deleteFile();
    }
    
    /** Returns the selected profile's game variant.
     * Precondition: A profile must be selected.
     * @return The variant.
     */
    public int getVariant() {
        return slots.get(selectedIndex).data.variant;
    }
    
    /** Returns the selected profile's balance as a string.
     * Precondition: A profile must be selected.
     * @return The balance.
     */
    public String getChipsText() {
        return MoneyFormatter.format(slots.get(selectedIndex).data.chips);
    }
    
    /**
     * Resets the selected profile's balance.
     * Precondition: A profile must be selected.
     */
    public void resetSelectedChips() {
        slots.get(selectedIndex).data.resetChips();
        saveSelected();//save the profile
    }
    
    /** Returns the name of the currently selected player's save file.
     * 
     * @return The save file's name.
     */
    public String getSaveFileName() {
        return slots.get(selectedIndex).getSaveFileName();
    }
    
    public boolean hasSaveFile() {
        String fileName = getSaveFileName();
        return context.getFileStreamPath(fileName).exists();
    }    
    
    /**
     * Saves the selected player's profile.
     */
    public void saveSelected() {
        // Does nothing when no profile is selected.
        if (selectedIndex != -1) {
            slots.get(selectedIndex).writeFile();
        }
    }
    
    /**
     * Returns whether a profile is selected.
     * @return true if a profile is selected.
     */
    public boolean hasSelection() {
        return selectedIndex >= 0;
    }
}
