package com.mitarix.jigsawone.ui;

import com.mitarix.jigsawone.engine.PuzzlePiece;

import javax.microedition.khronos.opengles.GL10;

/**
 * One piece on the board: a GLQuad of piece.buildImage(), which is twice the side length wide so
 * the tabs fit, with the tile square in its middle half. The position is the picture's top-left
 * in board coordinates and is kept in the piece's ScreenLocation, so a saved game resumes with its
 * pieces where they lay.
 */
public class PuzzlePieceGLView extends GLQuad {

    public boolean IsEdgePiece;
    private PuzzlePiece _puzzlePiece;
    private boolean _hidden;

    public PuzzlePieceGLView(PuzzlePiece puzzlePiece) {
        super(puzzlePiece.buildImage());
        _puzzlePiece = puzzlePiece;

        // Starts where the piece was laid out or, for a restored game, where it was left.
        _x = puzzlePiece.ScreenLocation.x;
        _y = puzzlePiece.ScreenLocation.y;
    }

    public PuzzlePiece getPuzzlePieceData() {
        return _puzzlePiece;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public float getWidth() {
        return _width;
    }

    /**
     * Moves by the given offset. The piece's own ScreenLocation object is updated in place, so the
     * PuzzleGame that is saved later holds the new location.
     */
    public void move(float dx, float dy) {
        _x += dx;
        _y += dy;
        _puzzlePiece.ScreenLocation.set((int) _x, (int) _y);
    }

    /**
     * True when the point lies on the tile square, the middle half of the picture, so a touch on
     * the transparent margin around a tab does not grab the piece. A hidden piece is never touched.
     */
    public boolean isTouched(float x, float y) {
        if (_hidden) {
            return false;
        }

        return x >= _x + _width / 4 && x < _x + _width * 3 / 4 &&
                y >= _y + _height / 4 && y < _y + _height * 3 / 4;
    }

    public void hide() {
        _hidden = true;
    }

    public void show() {
        _hidden = false;
    }

    public boolean isHidden() {
        return _hidden;
    }

    /**
     * Turns the picture by Rotation quarter turns about its centre. Hidden pieces are not drawn.
     */
    @Override
    public void draw(GL10 gl) {
        if (_hidden) {
            return;
        }

        float halfWidth = _width / 2;
        float halfHeight = _height / 2;

        gl.glPushMatrix();
        gl.glTranslatef(_x + halfWidth, _y + halfHeight, 0f);
        gl.glRotatef(_puzzlePiece.Rotation * 90, 0f, 0f, 1f);
        gl.glTranslatef(-halfWidth, -halfHeight, 0f);
        drawQuad(gl);
        gl.glPopMatrix();
    }
}
