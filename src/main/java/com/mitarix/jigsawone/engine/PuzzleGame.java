/*
 * Holds one jigsaw puzzle's grid size, image and settings, and generates the edge codes of its
 * pieces. The constructor fixes the grid dimensions and the square side length. An image setter
 * then loads the picture and scales it to exactly columns times side by rows times side pixels.
 * initializeGame builds PuzzlePieces once, indexed [column][row]: neighbours get opposite edge
 * codes, and each piece gets an optional random rotation, a screen location and a group number of
 * its own. isGameFinished reports completion once every piece shares one group.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import com.mitarix.jigsawone.PuzzleConfig;
import com.mitarix.jigsawone.Settings;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.ui.PuzzleUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Random;
import java.util.UUID;

public class PuzzleGame implements Serializable{
    private int _columnCount;
    private int _rowCount;
    private Bitmap _puzzleImage;
    public PuzzlePiece[][] PuzzlePieces;
    private int _sideLength;
    private boolean _rotationEnabled;
    public PuzzleGameType PuzzleType;
    private String _imagePath;
    public String SaveGameKey = UUID.randomUUID().toString();
    /**
     * Set at the end of initializeGame so the grid is built only once per instance.
     */
    boolean initialized = false;

    public String PackNumber;
    public String PackName;
    /**
     * Copied from Settings.PuzzleType at construction, not from the PuzzleConfig.
     */
    public int PuzzleEdgeType;
    public int Level;

    enum PuzzleGameType {
        Asset,
        FileSystem
    }

    public PuzzleGame(Context context, PuzzleConfig puzzle)
    {
        Point puzzleSize = PuzzleUtil.getSizeFromLevel(puzzle.Level);
        this._columnCount = puzzleSize.x;
        this._rowCount = puzzleSize.y;
        this.PackNumber = puzzle.PuzzleIndex;
        this.PackName = puzzle.PackName;
        this.PuzzleEdgeType = Settings.PuzzleType;
        this.Level = puzzle.Level;
        this._rotationEnabled = puzzle.Rotate;
        Point size = Util.getScreenSize(context);
        // The shorter screen side is divided by 1.25 and cut to an int, then integer-divided by
        // the row count. Example: 720x1280 gives 576, and 576 / 5 rows = 115.
        this._sideLength = (int)(Math.min(size.x, size.y) / 1.25) / this._rowCount;
    }

    /**
     * Loads the named asset and stretches it to the grid's full pixel size. On any failure the
     * error is logged and _puzzleImage keeps its old value, but _imagePath has already been
     * replaced.
     */
    public void setPuzzleImageFromResource(Context context, String filename)
    {
        try
        {
            this._imagePath = filename;
            InputStream str = context.getAssets().open(filename);
            // Example: 4 columns, 5 rows and side 115 give a 460 x 575 bitmap, so each cell is
            // exactly one side length square.
            this._puzzleImage = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(str), this._sideLength * this._columnCount, this._sideLength * this._rowCount, false);
            str.close();
        }
        catch(Exception ex)
        {
            Log.e("PuzzleGame class", "failed to load image");
        }
    }

    /**
     * Same as setPuzzleImageFromResource, but reads a file path; context is not used.
     */
    public void setPuzzleImageFileSystem(Context context, String filename)
    {
        try
        {
            this._imagePath = filename;
            InputStream str = new FileInputStream(filename);
            this._puzzleImage = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(str), this._sideLength * this._columnCount, this._sideLength * this._rowCount, false);
            str.close();
        }
        catch(Exception ex)
        {
            Log.e("PuzzleGame class", "failed to load image");
        }
    }

    /**
     * positionTable must cover at least columnCount x rowCount entries indexed [x][y]. Later calls
     * return at once.
     */
    public void initializeGame(Point[][] positionTable)
    {
        if(initialized == true)
        {
            return;
        }
        Random rand = new Random();
        PuzzlePieces = new PuzzlePiece[this._columnCount][this._rowCount];
        // Group numbers start at 1 and are unique, so no two pieces start out joined.
        int index = 1;
        for(int x = 0; x < this._columnCount; x++)
        {
            for(int y = 0; y < this._rowCount; y++)
            {
                PuzzlePiece piece = new PuzzlePiece(this);
                if (x == 0)
                {
                    piece.Left = 0;
                    // The first column's Left is flat and its Right is a random shape from 1 to 6
                    // with a random sign.
                    piece.Right = (rand.nextInt(6) + 1) * randomSign();
                }
                else if (x == this._columnCount - 1)
                {
                    // Columns are built left to right, so the piece at x-1 already exists. Its
                    // negated Right becomes this Left, so a Right of 3 pairs with a Left of -3.
                    piece.Left = this.PuzzlePieces[x - 1][y].Right * -1;
                    piece.Right = 0;
                }
                else
                {
                    piece.Left = this.PuzzlePieces[x - 1][y].Right * -1;
                    piece.Right = (rand.nextInt(6) + 1) * randomSign();
                }

                if (y == 0)
                {
                    piece.Top = 0;
                    piece.Bottom = (rand.nextInt(6) + 1) * randomSign();
                }
                else if (y == this._rowCount - 1)
                {
                    // The piece above was made in the previous inner-loop step, and its negated
                    // Bottom becomes this Top.
                    piece.Top = this.PuzzlePieces[x][y-1].Bottom * -1;
                    piece.Bottom = 0;
                }
                else
                {
                    piece.Top = this.PuzzlePieces[x][y-1].Bottom * -1;
                    piece.Bottom = (rand.nextInt(6)+1) * randomSign();
                }

                piece.Position = new Point(x, y);

                if(this._rotationEnabled)
                {
                    // Rotation is 0 to 3 and is not assigned when rotation is disabled.
                    piece.Rotation = rand.nextInt(4);
                }
                piece.ScreenLocation = positionTable[x][y];
                piece.Group = index;
                PuzzlePieces[x][y] = piece;

                index++;
            }
        }

        initialized = true;
    }

    /**
     * Returns -1 or 1 with equal chance.
     */
    private int randomSign()
    {
        Random rand = new Random();
        int n = rand.nextInt(2);
        if(n==0)
        {
            return -1;
        }
        return 1;
    }

    /**
     * Compares each piece's group with the one visited before it in column-major order. Any
     * mismatch means two or more groups remain. This requires initializeGame to have run first.
     */
    public boolean isGameFinished()
    {
        PuzzlePiece previousPiece = PuzzlePieces[0][0];
        for(int x=0; x< this._columnCount; x++)
        {
            for(int y=0; y< this._rowCount; y++)
            {
                if(previousPiece.Group != PuzzlePieces[x][y].Group)
                {
                    return false;
                }
                previousPiece = PuzzlePieces[x][y];
            }
        }
        return true;
    }

    public  int getColumnCount()
    {
        return  this._columnCount;
    }

    public int getRowCount()
    {
        return this._rowCount;
    }

    public int getSideLength()
    {
        return this._sideLength;
    }

    public Bitmap getPuzzleImage()
    {
        return this._puzzleImage;
    }

    public void setPuzzleImage(Bitmap image)
    {
        this._puzzleImage = image;
    }

    public String getImagePath()
    {
        return this._imagePath;
    }

    public void setImagePath(String path)
    {
        this._imagePath = path;
    }

    public  boolean isRotationEnabled()
    {
        return this._rotationEnabled;
    }

}
