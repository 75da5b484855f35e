/*
 * Serializable bundle describing one puzzle to start: level, edge type, image and pack, rotation,
 * remote source.
 */
package com.mitarix.jigsawone;

import java.io.Serializable;

// Container used for initializing a puzzle.
public class PuzzleConfig implements Serializable {
    public int Level;
    public int PuzzleEdgeType;
    public String PuzzleIndex;
    public String ImagePath;
    public String PackName;
    public boolean Rotate;
    public boolean IsRemote;
}
