/*
 * Shows a jigsaw puzzle in an OpenGL ES 1 surface and turns touch input into piece drags,
 * rotations, joins, panning and pinch zoom. Touch handling runs on the UI thread: it maps screen
 * points back into puzzle coordinates through the inverse of the current pan and zoom, then
 * changes piece positions and group numbers. MyRenderer runs on the render thread; it re-sorts
 * pieces when flagged and draws the background, then every piece, under the same pan and zoom. A
 * piece's Group number also sets its draw order: grabbing a group renumbers it above all others,
 * and joining neighbours merges them into the grabbed group's number. initialize must be called
 * after construction so the renderer can build the piece views, and the game counts as solved once
 * every piece shares one group.
 */
package com.mitarix.jigsawone.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.math.MathUtils;

import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.activities.GLPuzzlePlayActivity;
import com.mitarix.jigsawone.engine.GameProgressManager;
import com.mitarix.jigsawone.engine.PuzzleGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Gestures on the UI thread change offsetX, offsetY and scaleFactor, and the renderer clamps or
 * animates them each frame. _drawingLock pairs drag moves with drawing.
 */
public class GameViewGL extends GLSurfaceView {

    private static final float MIN_SCALE = 1.0F;
    private static final float MAX_SCALE = 2.0F;
    private final Object _drawingLock = new Object();
    /**
     * startStartX/Y keep where the current grab began, in puzzle coordinates, for the tap test on
     * release. startX/Y keep the previous move point, so each move shifts the pieces only by the
     * step since the last event.
     */
    float startStartY;
    float startStartX;
    float startY;
    float startX;
    private PuzzleGame _puzzleGame;
    private MyRenderer _renderer;
    private int _rowCount;
    private int _columnCount;
    /**
     * Integer.MIN_VALUE marks that no pointer currently holds a grab.
     */
    int pointerId = Integer.MIN_VALUE;
    private Context _context;
    private GLQuad background;
    private boolean _edgesOnly;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * scaleFactor stays within MIN_SCALE..MAX_SCALE. offsetX and offsetY are a screen-space
     * translation applied before scaling, and the renderer keeps each of them between
     * -(scaleFactor - 1) times the view size and 0.
     */
    private float scaleFactor = 1.0f;
    private float offsetX;
    private float offsetY;
    private float viewPortWidth;
    private float viewportHeight;
    GestureDetector gd;
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    private String _imagePath;
    /**
     * Scratch point and square reused by the four neighbour checks, so a release allocates nothing
     * for them. _referenceRect is created in the renderer constructor with side _quarterWidth.
     */
    private PointF _referencePoint = new PointF();
    private RectF _referenceRect;
    private boolean _gameComplete = false;
    private ArrayList<PuzzlePieceGLView> _selectedPieces = new ArrayList<>();
    // The render thread re-sorts the list while the UI thread walks it; a copy-on-write list
    // gives each walk an unchanging snapshot.
    private CopyOnWriteArrayList<PuzzlePieceGLView> _pieces = new CopyOnWriteArrayList<>();
    /**
     * Set on the UI thread whenever group numbers change; the renderer re-sorts on its next frame
     * and clears it.
     */
    boolean updateSort;
    /**
     * Derived from the first piece's width in the renderer constructor. Example: a width of 80
     * gives a half of 40, a quarter of 20 and an eighth of 10.
     */
    float _pieceWidth;
    float _halfPieceWidth;
    float _quarterWidth;
    float _oneEightWidth;

    /**
     * The context must be an Activity, because init receives it through a cast.
     */
    public GameViewGL(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setEGLContextClientVersion(1);
        init((Activity) context);
    }


    /**
     * The counts are stored before the renderer is created because its constructor reads them to
     * build the piece views. setRenderer then starts the render thread, and the first sort orders
     * pieces by group before any frame is drawn.
     */
    public void initialize(PuzzleGame puzzleGame) {
        this._puzzleGame = puzzleGame;
        this._columnCount = puzzleGame.getColumnCount();
        this._rowCount = puzzleGame.getRowCount();

        this._renderer = new MyRenderer();
        this.setRenderer(_renderer);
        sortByZOrder();
    }


    /**
     * setupDragGesture must run before the GestureDetector is built, or the detector would receive
     * a null listener.
     */
    public void init(Activity activity) {
        this.scaleGestureDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());

        setupDragGesture();

        gd = new GestureDetector(activity, mGestureListener);

    }

    public PuzzleGame getPuzzleGame() {
        return _puzzleGame;
    }


    /**
     * Nothing is saved once the puzzle is solved.
     */
    public void saveState() {

        if (!_gameComplete) {
            PuzzleUtil.saveState(this.getContext(), this._puzzleGame);
        }
    }

    /**
     * Zooms about the view's centre by shifting the offset by half the view size times the change
     * in scale. Example: with width 1000, scale going from 1.0 to 1.2 gives scaleDiff -0.2, so
     * offsetX drops by 100 and screen x 500 still maps to puzzle x 500.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previousScale = GameViewGL.this.scaleFactor;
            GameViewGL.this.scaleFactor *= detector.getScaleFactor();
            GameViewGL.this.scaleFactor = MathUtils.clamp(GameViewGL.this.scaleFactor, MIN_SCALE, MAX_SCALE);


            // scaleDiff uses the clamped scale, so a pinch pushed past a limit shifts nothing.
            float scaleDiff = previousScale - GameViewGL.this.scaleFactor;
            GameViewGL.this.offsetX += (GameViewGL.this.getWidth() * scaleDiff) / 2;
            GameViewGL.this.offsetY += (GameViewGL.this.getHeight() * scaleDiff) / 2;

            return true;
        }
    }

    /**
     * onScroll distances point opposite to the finger's travel, so subtracting them moves the
     * content with the finger. The renderer clamps the result on its next frame.
     */
    private void setupDragGesture() {
        mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offsetX -= distanceX;
                offsetY -= distanceY;

                invalidate();
                return true;
            }
        };
    }


    /**
     * Always consumes the event; once the puzzle is solved, touches are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (_gameComplete) {
            return true;
        }

        // A copy is transformed so the original event keeps screen coordinates for the scale and
        // gesture detectors.
        MotionEvent me = MotionEvent.obtain(event);

        // Drawing maps a puzzle point p to offset + scale * p, and inverting that matrix turns the
        // touch into puzzle coordinates. Example: with scale 2 and offset (-100, -50), a touch at
        // (300, 250) becomes (200, 150).
        Matrix inverse = new Matrix();
        inverse.postScale(scaleFactor, scaleFactor, 0, 0);
        inverse.postTranslate(offsetX, offsetY);
        inverse.invert(inverse);

        me.transform(inverse);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                Log.d("DOWN", " " + event.getPointerId(event.getActionIndex()));

                int maxZOrder = getMaxZOrder() + 1;

                // Tests from the end of the list, which after sorting holds the highest group
                // numbers and is drawn last, so recently grabbed pieces are tried first.
                for (int i = _pieces.size() - 1; i >= 0; i--) {

                    if (_pieces.get(i).isTouched(me.getX(), me.getY())) {
                        // Every member of the touched group is selected and given maxZOrder. This
                        // keeps the group together and moves it to the end of the list on the next
                        // sort.
                        int group = _pieces.get(i).getPuzzlePieceData().Group;

                        for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                            if (puzzlePieceView.getPuzzlePieceData().Group == group) {
                                this._selectedPieces.add(puzzlePieceView);
                                puzzlePieceView.getPuzzlePieceData().Group = maxZOrder;
                            }
                        }

                        startStartX = startX = me.getX();
                        startStartY = startY = me.getY();
                        pointerId = event.getPointerId(event.getActionIndex());
                        updateSort = true;
                        // A hit returns before the detectors see the down event, so dragging
                        // pieces never pans or zooms.
                        return true;
                    }
                }

                // No piece was hit, so the event goes to panning and zooming.
                this.scaleGestureDetector.onTouchEvent(event);
                this.gd.onTouchEvent(event);

                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                // Only the grabbing pointer drags; with nothing selected, the move pans or zooms
                // instead.
                if (pointerId == event.getPointerId(event.getActionIndex())) {
                    if (!_selectedPieces.isEmpty()) {
                        // The step is measured in puzzle coordinates, so the selection follows the
                        // finger at any zoom.
                        float moveX = me.getX() - startX;
                        float moveY = me.getY() - startY;

                        startX = me.getX();
                        startY = me.getY();

                        moveSelectPieces(moveX, moveY);

                        return true;
                    } else {
                        this.scaleGestureDetector.onTouchEvent(event);
                        this.gd.onTouchEvent(event);
                        return true;
                    }
                }
                // Moves of another pointer fall through to the release handling
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                Log.d("UP", " " + event.getPointerId(event.getActionIndex()));

                // Only the release of the grabbing pointer ends the grab; other releases just
                // reach the detectors.
                if (pointerId == event.getPointerId(event.getActionIndex())) {
                    pointerId = Integer.MIN_VALUE;

                    // The distance from the down point is compared with 25 puzzle units (5 * 5),
                    // so small jitter still counts as a tap.
                    boolean tap = Math.sqrt(Math.pow(startStartX - me.getX(), 2) + Math.pow(startStartY - me.getY(), 2)) < 5 * 5;

                    // A tap on a lone piece rotates it, and the sound plays only when Rotate
                    // returns true. A tap on a multi-piece group, or any drag, tries to join
                    // neighbours instead.
                    if (tap && this._selectedPieces.size() == 1) {
                        if (_selectedPieces.get(0).getPuzzlePieceData().Rotate()) {
                            ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().rotateWhoosh();
                        }
                    } else {

                        checkForCorrectPlacement();
                    }

                    // The selection always ends with the release, whether or not a join happened.
                    this._selectedPieces.clear();

                    // Checking _gameComplete first makes the completion steps run only once;
                    // progress is reported with Level + 1 and the pack number parsed from
                    // PackNumber.
                    if (!_gameComplete && checkForCompleteGame()) {

                        _gameComplete = true;
                        ((GLPuzzlePlayActivity) getContext()).showGameComplete();
                        ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().win1();
                        GameProgressManager.updatePuzzleLevelComplete(getContext(),
                                this._puzzleGame.PackName, Integer.parseInt(this._puzzleGame.PackNumber), this._puzzleGame.Level + 1);
                    }
                }

                this.scaleGestureDetector.onTouchEvent(event);
                this.gd.onTouchEvent(event);
                return true;
            }
            // Other actions, such as a second pointer going down, only feed the detectors, which
            // is how a pinch starts.
            default: {
                this.scaleGestureDetector.onTouchEvent(event);
                this.gd.onTouchEvent(event);
                return true;
            }
        }
    }

    /**
     * Every selected piece gets the same delta, so a grabbed group keeps its shape while moving.
     */
    private void moveSelectPieces(float moveX, float moveY) {

        synchronized (_drawingLock) {

            for (PuzzlePieceGLView puzzlePieceView : _selectedPieces) {
                puzzlePieceView.move(moveX, moveY);
            }
        }
    }

    /**
     * Hiding applies only to non-edge pieces that are still alone in their group, so joined
     * clusters stay visible. Turning the mode off shows every piece.
     */
    public void toggleOnlyEdges() {
        _edgesOnly = !_edgesOnly;
        if (_edgesOnly) {
            for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                if (!puzzlePieceView.IsEdgePiece) {
                    if (isSinglePiece(puzzlePieceView)) {
                        puzzlePieceView.hide();
                    }
                }
            }
        } else {
            for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                puzzlePieceView.show();
            }
        }
    }

    public boolean isInEdgeOnlyMode() {
        return _edgesOnly;
    }

    /**
     * The piece itself is counted once, so counting stops at the second member found.
     */
    private boolean isSinglePiece(PuzzlePieceGLView puzzlePieceView) {
        int count = 0;
        for (PuzzlePieceGLView p : _pieces) {
            if (p.getPuzzlePieceData().Group == puzzlePieceView.getPuzzlePieceData().Group) {
                count++;
                if (count > 1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The puzzle is solved when every piece carries the first piece's group number, meaning all
     * joins have merged into one group.
     */
    private boolean checkForCompleteGame() {
        PuzzlePieceGLView firstPiece = _pieces.get(0);

        for (PuzzlePieceGLView p : _pieces) {
            if (p.getPuzzlePieceData().Group != firstPiece.getPuzzlePieceData().Group) {
                return false;
            }
        }

        return true;
    }

    /**
     * The renderer only prepares the bitmap here; the texture upload waits for its next frame on
     * the GL thread.
     */
    public void toggleBackground() {
        int bg = Util.getNextBackgroundResource(this.getContext());

        _renderer.initBackground(bg);
    }

    /**
     * Buckets pieces by group number and relocates only single-piece groups, leaving joined
     * clusters where they are.
     */
    public void shufflePieces() {

        // Any exception, for example nextInt rejecting a bound that is not positive on a small
        // screen, ends the shuffle silently and keeps the moves already made.
        try {

            Map<Integer, ArrayList<PuzzlePieceGLView>> groups = new HashMap<>();
            for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                if (!groups.containsKey(puzzlePieceView.getPuzzlePieceData().Group)) {
                    groups.put(puzzlePieceView.getPuzzlePieceData().Group, new ArrayList<PuzzlePieceGLView>());
                }
                groups.get(puzzlePieceView.getPuzzlePieceData().Group).add(puzzlePieceView);
            }

            if (groups.isEmpty()) {
                return;
            }

            Point screenSize = Util.getScreenSize(this.getContext());
            Random rnd = new Random();


            // The random range keeps pieces clear of the right and bottom screen edges. Example: a
            // width of 1080 and a side of 200 give x in [0, 620).
            int maxWidth = screenSize.x - (int) (_puzzleGame.getSideLength() * 2.3);
            int maxHeight = screenSize.y - (int) (_puzzleGame.getSideLength() * 1.5);

            for (ArrayList<PuzzlePieceGLView> group : groups.values()) {
                if (group.size() == 1) {
                    int x = rnd.nextInt(maxWidth);
                    int y = rnd.nextInt(maxHeight);
                    PuzzlePieceGLView puzzlePieceView = group.get(0);

                    // move takes a delta, so subtracting the current position from the target
                    // places the piece at (x, y).
                    puzzlePieceView.move(x - puzzlePieceView.getX(), y - puzzlePieceView.getY());
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts from 0, so the result is never negative.
     */
    private int getMaxZOrder() {

        int maxGroup = 0;
        for (PuzzlePieceGLView puzzlePieceView : _pieces) {
            if (puzzlePieceView.getPuzzlePieceData().Group > maxGroup) {
                maxGroup = puzzlePieceView.getPuzzlePieceData().Group;
            }
        }

        return maxGroup;
    }

    /**
     * Sorts ascending by group so higher numbers are drawn later. Collections.sort is stable, so
     * pieces within one group keep their relative order.
     */
    private void sortByZOrder() {

            Collections.sort(_pieces, new Comparator<PuzzlePieceGLView>() {
                @Override
                public int compare(PuzzlePieceGLView lhs, PuzzlePieceGLView rhs) {
                    if (lhs.getPuzzlePieceData().Group == rhs.getPuzzlePieceData().Group) return 0;
                    return lhs.getPuzzlePieceData().Group < rhs.getPuzzlePieceData().Group ? -1 : 1;
                }
            });

    }

    /**
     * Each selected piece is tried left, right, top and bottom, skipping sides past the grid edge.
     * The first join snaps the whole selection by the returned delta and stops, so one release
     * makes at most one join. When nothing joins, the click sound plays instead.
     */
    private void checkForCorrectPlacement() {
        for (PuzzlePieceGLView puzzlePieceView : _selectedPieces) {

            PointF updatePoints = null;

            if (puzzlePieceView.getPuzzlePieceData().Position.x > 0) {
                updatePoints = checkForLeftPiece(puzzlePieceView);
                if (updatePoints != null) {
                    moveSelectPieces(updatePoints.x, updatePoints.y);

                    ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().puzzleJoined2();
                    return;
                }
            }
            if (puzzlePieceView.getPuzzlePieceData().Position.x < _columnCount - 1) {
                updatePoints = checkForRightPiece(puzzlePieceView);
                if (updatePoints != null) {
                    moveSelectPieces(updatePoints.x, updatePoints.y);
                    ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().puzzleJoined2();
                    return;
                }
            }
            if (puzzlePieceView.getPuzzlePieceData().Position.y > 0) {
                updatePoints = checkForTopPiece(puzzlePieceView);
                if (updatePoints != null) {
                    moveSelectPieces(updatePoints.x, updatePoints.y);
                    ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().puzzleJoined2();
                    return;
                }
            }
            if (puzzlePieceView.getPuzzlePieceData().Position.y < _rowCount - 1) {
                updatePoints = checkForBottomPiece(puzzlePieceView);
                if (updatePoints != null) {
                    moveSelectPieces(updatePoints.x, updatePoints.y);
                    ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().puzzleJoined2();
                    return;
                }
            }
        }

        ((GLPuzzlePlayActivity) getContext()).getSoundPlayer().buttonClicked1();
    }

    /**
     * A left neighbour is expected with its origin half a piece width to the left, and the
     * quarter-width test square is centred there by shifting it one eighth up and left. Example:
     * with width 80 and the piece at (100, 100), the square spans (50, 90) to (70, 110). A
     * neighbour at (55, 105) matches, and the delta (-5, 5) puts the selection at (95, 105), 40
     * right of it.
     */
    private PointF checkForLeftPiece(PuzzlePieceGLView puzzlePieceView) {

        _referencePoint.x = puzzlePieceView.getX() - _halfPieceWidth;
        _referencePoint.y = puzzlePieceView.getY();
        _referenceRect.offsetTo(_referencePoint.x - _oneEightWidth, _referencePoint.y - _oneEightWidth);

        for (PuzzlePieceGLView p : _pieces) {

            Point p1Position = puzzlePieceView.getPuzzlePieceData().Position;
            Point p2Position = p.getPuzzlePieceData().Position;

            // A join needs both pieces unrotated, the neighbour visible and in another group, and
            // grid positions that are truly adjacent.
            if (p.getPuzzlePieceData().Rotation == 0 &&
                    puzzlePieceView.getPuzzlePieceData().Rotation == 0 &&
                    !p.isHidden() &&
                    p.getPuzzlePieceData().Group != puzzlePieceView.getPuzzlePieceData().Group &&
                    p1Position.x - 1 == p2Position.x &&
                    p1Position.y == p2Position.y) {

                if (_referenceRect.contains(p.getX(), p.getY())) {

                    // The neighbour's group takes the selected group's number, which is the top
                    // number assigned at the grab, so the merged cluster stays in front.
                    addToGroup(p.getPuzzlePieceData().Group, puzzlePieceView.getPuzzlePieceData().Group);
                    return new PointF(p.getX() + _halfPieceWidth - puzzlePieceView.getX(), p.getY() - puzzlePieceView.getY());
                }
            }
        }

        return null;
    }

    /**
     * Mirrors the left check: the neighbour is expected half a piece width to the right, and the
     * delta places the selection that far to its left.
     */
    private PointF checkForRightPiece(PuzzlePieceGLView puzzlePieceView) {

        _referencePoint.x = puzzlePieceView.getX() + _halfPieceWidth;
        _referencePoint.y = puzzlePieceView.getY();
        _referenceRect.offsetTo(_referencePoint.x - _oneEightWidth, _referencePoint.y - _oneEightWidth);

        for (PuzzlePieceGLView p : _pieces) {

            Point p1Position = puzzlePieceView.getPuzzlePieceData().Position;
            Point p2Position = p.getPuzzlePieceData().Position;

            if (p.getPuzzlePieceData().Rotation == 0 &&
                    puzzlePieceView.getPuzzlePieceData().Rotation == 0 &&
                    !p.isHidden() &&
                    p.getPuzzlePieceData().Group != puzzlePieceView.getPuzzlePieceData().Group &&
                    p1Position.x + 1 == p2Position.x &&
                    p1Position.y == p2Position.y) {

                if (_referenceRect.contains(p.getX(), p.getY())) {

                    addToGroup(p.getPuzzlePieceData().Group, puzzlePieceView.getPuzzlePieceData().Group);
                    return new PointF(p.getX() - _halfPieceWidth - puzzlePieceView.getX(), p.getY() - puzzlePieceView.getY());
                }
            }
        }

        return null;
    }

    /**
     * Same test vertically: the upper neighbour is expected half a piece width above, and the
     * delta places the selection that far below it.
     */
    private PointF checkForTopPiece(PuzzlePieceGLView puzzlePieceView) {

        _referencePoint.x = puzzlePieceView.getX();
        _referencePoint.y = puzzlePieceView.getY() - _halfPieceWidth;
        _referenceRect.offsetTo(_referencePoint.x - _oneEightWidth, _referencePoint.y - _oneEightWidth);

        for (PuzzlePieceGLView p : _pieces) {

            Point p1Position = puzzlePieceView.getPuzzlePieceData().Position;
            Point p2Position = p.getPuzzlePieceData().Position;

            if (p.getPuzzlePieceData().Rotation == 0 &&
                    puzzlePieceView.getPuzzlePieceData().Rotation == 0 &&
                    !p.isHidden() &&
                    p.getPuzzlePieceData().Group != puzzlePieceView.getPuzzlePieceData().Group &&
                    p1Position.x == p2Position.x &&
                    p1Position.y - 1 == p2Position.y) {

                if (_referenceRect.contains(p.getX(), p.getY())) {

                    addToGroup(p.getPuzzlePieceData().Group, puzzlePieceView.getPuzzlePieceData().Group);
                    return new PointF(p.getX() - puzzlePieceView.getX(), p.getY() + _halfPieceWidth - puzzlePieceView.getY());
                }
            }
        }

        return null;
    }

    /**
     * The lower neighbour is expected half a piece width below, and the delta leaves the selection
     * that far above it.
     */
    private PointF checkForBottomPiece(PuzzlePieceGLView puzzlePieceView) {

        _referencePoint.x = puzzlePieceView.getX();
        _referencePoint.y = puzzlePieceView.getY() + _halfPieceWidth;
        _referenceRect.offsetTo(_referencePoint.x - _oneEightWidth, _referencePoint.y - _oneEightWidth);

        for (PuzzlePieceGLView p : _pieces) {

            Point p1Position = puzzlePieceView.getPuzzlePieceData().Position;
            Point p2Position = p.getPuzzlePieceData().Position;

            if (p.getPuzzlePieceData().Rotation == 0 &&
                    puzzlePieceView.getPuzzlePieceData().Rotation == 0 &&
                    !p.isHidden() &&
                    p.getPuzzlePieceData().Group != puzzlePieceView.getPuzzlePieceData().Group &&
                    p1Position.x == p2Position.x &&
                    p1Position.y + 1 == p2Position.y) {

                if (_referenceRect.contains(p.getX(), p.getY())) {

                    addToGroup(p.getPuzzlePieceData().Group, puzzlePieceView.getPuzzlePieceData().Group);
                    return new PointF(p.getX() - puzzlePieceView.getX(), p.getY() - _halfPieceWidth - puzzlePieceView.getY());
                }
            }
        }

        return null;
    }

    /**
     * Renumbers every piece of existingGroup and flags a re-sort, because draw order depends on
     * the numbers.
     */
    public void addToGroup(int existingGroup, int groupToAdd) {
        for (PuzzlePieceGLView puzzlePieceView : _pieces) {
            if (puzzlePieceView.getPuzzlePieceData().Group == existingGroup) {
                puzzlePieceView.getPuzzlePieceData().Group = groupToAdd;
            }
        }
        updateSort = true;
    }

    /**
     * Releases piece and background resources after dropping the renderer reference.
     */
    public void dispose() {
        _renderer = null;
        for (PuzzlePieceGLView puzzlePieceView : _pieces) {
            puzzlePieceView.dispose();
        }

        background.dispose();
    }

    /**
     * Drawing side of the view. Its callbacks run on the GL thread, but its constructor runs
     * inside initialize.
     */
    public class MyRenderer implements GLSurfaceView.Renderer {

        float scaledWidth;
        float scaledHeight;
        float halfWidth;
        float halfHeight;
        boolean reloadBackground;

        /**
         * Builds one view per grid cell in column-major order, then derives the hit-test sizes
         * from the first piece. Any failure here is only logged.
         */
        public MyRenderer() {
            try {
                Point screenSize = Util.getScreenSize(getContext());
                // Default positions for the grid on this screen are passed to the game before
                // views are built from its PuzzlePieces array.
                Point[][] points = PuzzleUtil.getDefaultPoints(_columnCount, _rowCount, screenSize.x, screenSize.y, _puzzleGame.getSideLength());

                _puzzleGame.initializeGame(points);

                GameViewGL.this.setFocusable(true);

                // Create a view for every puzzle piece and flag the border ones
                _pieces.clear();
                for (int col = 0; col < _columnCount; col++) {
                    for (int row = 0; row < _rowCount; row++) {
                        PuzzlePieceGLView pieceView = new PuzzlePieceGLView(_puzzleGame.PuzzlePieces[col][row]);
                        _pieces.add(pieceView);
                        if (col == 0 || row == 0 || col == _columnCount - 1 || row == _rowCount - 1) {
                            pieceView.IsEdgePiece = true;
                        }
                    }
                }

                // Initialize reusable values for hit testing
                _pieceWidth = _pieces.get(0).getWidth();
                _halfPieceWidth = _pieceWidth / 2;
                _quarterWidth = _pieceWidth / 4;
                _oneEightWidth = _pieceWidth / 8;
                _referenceRect = new RectF(0, 0, _quarterWidth, _quarterWidth);
            } catch (Exception e) {
                Log.e("ERROR", "Failed to initialize game view");
            }
        }


        /**
         * Textures belong to the GL context, so each piece texture is uploaded here every time a
         * context is created, after enabling texturing, the LEQUAL depth test and alpha blending.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glClearColor(0f, 1f, 0, 1f);
            gl.glClearDepthf(1f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                puzzlePieceView.loadGLTexture();
            }
        }

        /**
         * Scales the resource to the viewport width, keeping its aspect ratio. Example: a
         * 2000x3000 image on a 1080-wide viewport becomes 1080x1620. The original is recycled, and
         * the texture upload is left to update because this method can run off the GL thread.
         */
        public void initBackground(int bg) {

            try {


                Bitmap b = BitmapFactory.decodeResource(getContext().getResources() ,bg);

                int bh = b.getHeight();
                int bw = b.getWidth();

                Bitmap scaled = Bitmap.createScaledBitmap(b, (int) viewPortWidth, (int) ((viewPortWidth * bh) / bw), false);
                b.recycle();
                if (background == null) {
                    background = new GLQuad(scaled);
                } else {
                    background.setBitmap(scaled);
                }

                reloadBackground = true;
            } catch (Exception e) {
                Log.e("GameViewGL", "init background error " + e.getMessage());
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

            // The background depends on the viewport width, so it is rebuilt after the size is
            // stored.
            viewPortWidth = width;
            viewportHeight = height;

            initBackground(Util.getBackgroundResource(getContext()));

            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();

            // Top is 0 and bottom is height, so y grows downward like touch coordinates and one
            // unit equals one pixel.
            GLU.gluOrtho2D(gl, 0, width, height, 0);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        /**
         * update runs first, so a pending texture upload, re-sort or end animation applies to this
         * frame.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            update();

            // clear Screen and Depth Buffer
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();

            // Pan limits: at scale 2 on a 1000-wide view, offsetX is held in [-1000, 0], so the
            // zoomed content always covers the view.
            scaledWidth = (scaleFactor - 1) * GameViewGL.this.getWidth();
            scaledHeight = (scaleFactor - 1) * GameViewGL.this.getHeight();
            halfWidth = GameViewGL.this.getWidth() / 2.0f;
            halfHeight = GameViewGL.this.getHeight() / 2.0f;

            offsetX = MathUtils.clamp(offsetX, -scaledWidth, 0);
            offsetY = MathUtils.clamp(offsetY, -scaledHeight, 0);

            // Translating before scaling gives screen = offset + scale * point, which is the
            // mapping onTouchEvent inverts.
            gl.glTranslatef(offsetX, offsetY, 0f);
            gl.glScalef(scaleFactor, scaleFactor, 0f);

           background.draw(gl);
            // Moves on the UI thread hold the same lock, so no piece is drawn half moved.
            synchronized (_drawingLock) {
                for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                    puzzlePieceView.draw(gl);
                }
            }

            gl.glLoadIdentity();
        }

        /**
         * After completion, each frame zooms out by 0.02 until MIN_SCALE and slides all pieces in
         * steps of 50 until the piece at grid (0, 0) has x and y within [0, 75]. Example: an x of
         * -120 reaches 30 after three steps.
         */
        private void update() {
            if (this.reloadBackground) {
                background.loadGLTexture();
                reloadBackground = false;
            }


            if (updateSort) {
                sortByZOrder();
                updateSort = false;

            }


            if (_gameComplete) {


                if (scaleFactor > MIN_SCALE) {
                    scaleFactor -= 0.02F;
                    scaleFactor = MathUtils.clamp(scaleFactor, MIN_SCALE, MAX_SCALE);
                }


                if (findByPosition(0, 0).getX() < 0) {
                    for (PuzzlePieceGLView pieceGLView : _pieces) {
                        pieceGLView.move(50, 0);
                    }
                } else if (findByPosition(0, 0).getX() > 75) {
                    for (PuzzlePieceGLView pieceGLView : _pieces) {
                        pieceGLView.move(-50, 0);
                    }
                }
                if (findByPosition(0, 0).getY() < 0) {
                    for (PuzzlePieceGLView pieceGLView : _pieces) {
                        pieceGLView.move(0, 50);
                    }
                } else if (findByPosition(0, 0).getY() > 75) {
                    for (PuzzlePieceGLView pieceGLView : _pieces) {
                        pieceGLView.move(0, -50);
                    }
                }
            }
        }

        /**
         * Returns the piece whose grid position is (x, y), or null when none matches.
         */
        private PuzzlePieceGLView findByPosition(int x, int y) {
            for (PuzzlePieceGLView puzzlePieceView : _pieces) {
                Point position = puzzlePieceView.getPuzzlePieceData().Position;
                if (position.x == x && position.y == y) {
                    return puzzlePieceView;
                }
            }
            return null;
        }
    }
}
