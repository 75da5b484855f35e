/*
 * Holds one PuzzleGame in a public field and has no behaviour of its own.
 */
package com.mitarix.jigsawone.engine;

public class SaveState
{
    public PuzzleGame Game;
}
