package com.mitarix.jigsawone.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;

/**
 * One tile of the puzzle. Top, Right, Bottom and Left are edge ids passed to PuzzleEdgeLookup for
 * the shape and bevel images, and Rotation counts quarter turns from 0 to 3.
 */
public class PuzzlePiece implements Serializable
{
    public int Top;
    public int Right;
    public int Left;
    public int Bottom;
    public int Rotation;
    public int Group;
    public Point ScreenLocation;
    public Point Position; //on the puzzle itself where it belongs

    private PuzzleGame _game;

    public PuzzlePiece(PuzzleGame game)
    {
        super();
        // The constructor leaves Position unset, so it must be assigned before buildImage, and the
        // game must be non-null before Rotate or buildImage.
        _game = game;
        ScreenLocation = new Point();
    }

    public PuzzleGame getGame()
    {
        return _game;
    }

    public void setGame(PuzzleGame game)
    {
        _game=game;
    }

    public boolean Rotate()
    {
        if (_game.isRotationEnabled())
        {
            // Wraps from 3 back to 0. When rotation is disabled, Rotation is left unchanged and
            // false is returned.
            Rotation = (Rotation + 1) % 4;
            return true;
        }
        return false;
    }

    /// <summary>
    /// Builds the individual tile images out into bitmaps for easier rendering later on.
    /// </summary>
    public Bitmap buildImage()
    {
        //build the image
        int pieceWidth = _game.getSideLength() * 2;
        int pieceHeight = _game.getSideLength() * 2;
        // The piece is twice the side length so the tabs have room, and the tile square sits
        // halfSide in from each edge. For example, side 100 gives a 200x200 piece with the tile
        // from 50 to 150.
        int halfSide = _game.getSideLength() / 2;

        // Piece Bitmap
        Bitmap edgeTop = PuzzleEdgeLookup.getPuzzleEdgeImage(this.Top);
        Bitmap edgeBottom = PuzzleEdgeLookup.getPuzzleEdgeImage(this.Bottom);
        Bitmap edgeLeft = PuzzleEdgeLookup.getPuzzleEdgeImage(this.Left);
        Bitmap edgeRight = PuzzleEdgeLookup.getPuzzleEdgeImage(this.Right);
        Bitmap edgeTopBevel = PuzzleEdgeLookup.getPuzzleEdgeBevelImage(this.Top);
        Bitmap edgeBottomBevel = PuzzleEdgeLookup.getPuzzleEdgeBevelImage(this.Bottom);
        Bitmap edgeLeftBevel = PuzzleEdgeLookup.getPuzzleEdgeBevelImage(this.Left);
        Bitmap edgeRightBevel = PuzzleEdgeLookup.getPuzzleEdgeBevelImage(this.Right);
        // Edges are composed in a fixed 200x200 space, to match the 50 px offset and the rotation
        // about (100,100), and are scaled to the piece size afterwards.
        Bitmap imgBase = Bitmap.createBitmap(200, 200, _game.getPuzzleImage().getConfig()); //the base of the rendered tile
        Canvas canvas = new Canvas(imgBase);

        // Surround Bevel Bitmap
        Bitmap imgBaseBevel = Bitmap.createBitmap(200, 200, _game.getPuzzleImage().getConfig()); //the base for the bevel
        Canvas canvasBevel = new Canvas(imgBaseBevel);

        //paste in the top edge, then rotate the same edge placement around the centre for the others
        Matrix matrix = new Matrix();
        matrix.postTranslate(50, 0);
        canvas.drawBitmap(edgeTop, matrix, null);
        canvasBevel.drawBitmap(edgeTopBevel, matrix, null);

        matrix = new Matrix();
        matrix.postTranslate(50, 0);
        // The translate must come before the rotate. A quarter turn about the centre then moves
        // the top edge placement onto the right side.
        matrix.postRotate(90, 100, 100);
        canvas.drawBitmap(edgeRight, matrix,  null);
        canvasBevel.drawBitmap(edgeRightBevel, matrix, null);

        matrix = new Matrix();
        matrix.postTranslate(50, 0);
        matrix.postRotate(180, 100, 100);
        canvas.drawBitmap(edgeBottom, matrix, null);
        canvasBevel.drawBitmap(edgeBottomBevel, matrix, null);

        matrix = new Matrix();
        matrix.postTranslate(50, 0);
        matrix.postRotate(270, 100, 100);
        canvas.drawBitmap(edgeLeft, matrix, null);
        canvasBevel.drawBitmap(edgeLeftBevel, matrix, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the picture only where the shape bitmap already has alpha, so the piece
        // outline cuts the picture out.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap puzzlePieceBitmap = Bitmap.createScaledBitmap(imgBase, pieceWidth, pieceHeight, false);
        Bitmap puzzlePieceBitmapBevel = Bitmap.createScaledBitmap(imgBaseBevel, pieceWidth, pieceHeight, false);

        // Canvas over the piece shape
        Canvas canvasPuzzleBitmap = new Canvas(puzzlePieceBitmap);

        //offset the puzzle image so only this tile's part lands in the piece shape
        float destX = -(_game.getSideLength() * this.Position.x);
        // This shifts the whole puzzle image so that the tile at Position lands at the origin, and
        // halfSide then centres it. For example, side 100 at (3,2) draws at (-250,-150).
        float destY = -(_game.getSideLength() * this.Position.y);
        canvasPuzzleBitmap.drawBitmap(this._game.getPuzzleImage(), destX + halfSide, destY + halfSide, paint);

        //apply the bevel shading
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvasPuzzleBitmap.drawBitmap(puzzlePieceBitmapBevel, 0, 0, paint);

        return puzzlePieceBitmap;
    }
}
