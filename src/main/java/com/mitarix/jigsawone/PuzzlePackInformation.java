/*
 * Serializable description of one puzzle pack: its key, name, count, whether it is remote, and a
 * recent-puzzle key.
 */
package com.mitarix.jigsawone;

import java.io.Serializable;

// Represents a puzzle pack.
public class PuzzlePackInformation implements Serializable {
    public boolean IsRemote;
    public boolean IsRecentPuzzle;
    public int Count;
    public String Key;
    public String Name;
    public String RecentPuzzleKey;
}
