/*
 * Loads the edge-mask bitmaps for puzzle pieces from the app's assets into static fields, then
 * hands them out by an integer edge code. One of the four Initialize methods has to run before
 * either getter, because every field starts null and only those methods fill it. A call that
 * completes overwrites all 26 fields, so the last style loaded is the one every caller in the
 * process sees. The getters map code 0 to the flat edge, codes 1 to 6 to the mask_N_0 images and
 * codes -1 to -6 to the mask_N_1 images, with a parallel bevel set. PuzzleGame gives the two sides
 * of a shared edge opposite codes k and -k, so the two pieces get mask_k_0 and mask_k_1 of the
 * same shape number.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class PuzzleEdgeLookup {

    /**
     * Flat side image, returned for code 0 and for any code outside -6..6. Every Initialize
     * variant loads it from the shared puzzlemasks/edge.png.
     */
    private static Bitmap _bitmap0;
    /**
     * Bevel counterpart of _bitmap0, which getPuzzleEdgeBevelImage returns for code 0 and for
     * unknown codes.
     */
    private static Bitmap _bitmap0Bevel;

    /**
     * Masks for positive codes. _bitmapN0 holds the mask_N_0 image of the loaded style and is
     * returned for code N, with N from 1 to 6.
     */
    private static Bitmap _bitmap10;
    private static Bitmap _bitmap20;
    private static Bitmap _bitmap30;
    private static Bitmap _bitmap40;
    private static Bitmap _bitmap50;
    private static Bitmap _bitmap60;

    /**
     * Masks for negative codes. _bitmapN1 holds mask_N_1 and is returned for code -N, the partner
     * of _bitmapN0 across a shared edge.
     */
    private static Bitmap _bitmap11;
    private static Bitmap _bitmap21;
    private static Bitmap _bitmap31;
    private static Bitmap _bitmap41;
    private static Bitmap _bitmap51;
    private static Bitmap _bitmap61;

    /**
     * Bevel images for positive codes, indexed the same way as _bitmap10 to _bitmap60.
     */
    private static Bitmap _bitmap10Bevel;
    private static Bitmap _bitmap20Bevel;
    private static Bitmap _bitmap30Bevel;
    private static Bitmap _bitmap40Bevel;
    private static Bitmap _bitmap50Bevel;
    private static Bitmap _bitmap60Bevel;

    /**
     * Bevel images for negative codes, indexed the same way as _bitmap11 to _bitmap61.
     */
    private static Bitmap _bitmap11Bevel;
    private static Bitmap _bitmap21Bevel;
    private static Bitmap _bitmap31Bevel;
    private static Bitmap _bitmap41Bevel;
    private static Bitmap _bitmap51Bevel;
    private static Bitmap _bitmap61Bevel;


    /**
     * Fills every field from the puzzlemasks/curve folder plus the shared flat edge images. The
     * loads run in field order inside one try block, so a missing asset ends the method at that
     * point. Fields loaded before it hold the new curve images, and fields after it keep their
     * previous value, which is null if no earlier Initialize call filled them.
     */
    public static void Initialize(Context context)
    {
        try
        {
            AssetManager am = context.getAssets();

            // The flat edge images come from the folder root and are the same for all four styles,
            // so code 0 looks identical whatever style is loaded.
            InputStream str0 = am.open("puzzlemasks/edge.png");
            _bitmap0 = BitmapFactory.decodeStream(str0);

            // str0 is reused for the bevel file, and the first stream's reference is replaced.
            str0 = am.open("puzzlemasks/edge_bevel.png");
            _bitmap0Bevel = BitmapFactory.decodeStream(str0);

            // Positive-code masks: file mask_N_0 goes into _bitmapN0 for N from 1 to 6, so
            // getPuzzleEdgeImage(N) will return it.
            InputStream str10 = am.open("puzzlemasks/curve/mask_1_0.png");
            _bitmap10 = BitmapFactory.decodeStream(str10);
            InputStream str20 = am.open("puzzlemasks/curve/mask_2_0.png");
            _bitmap20 = BitmapFactory.decodeStream(str20);
            InputStream str30 = am.open("puzzlemasks/curve/mask_3_0.png");
            _bitmap30 = BitmapFactory.decodeStream(str30);
            InputStream str40 = am.open("puzzlemasks/curve/mask_4_0.png");
            _bitmap40 = BitmapFactory.decodeStream(str40);
            InputStream str50 = am.open("puzzlemasks/curve/mask_5_0.png");
            _bitmap50 = BitmapFactory.decodeStream(str50);
            InputStream str60 = am.open("puzzlemasks/curve/mask_6_0.png");
            _bitmap60 = BitmapFactory.decodeStream(str60);

            // Negative-code masks: file mask_N_1 goes into _bitmapN1, which getPuzzleEdgeImage(-N)
            // returns.
            InputStream str11 = am.open("puzzlemasks/curve/mask_1_1.png");
            _bitmap11 = BitmapFactory.decodeStream(str11);
            InputStream str21 = am.open("puzzlemasks/curve/mask_2_1.png");
            _bitmap21 = BitmapFactory.decodeStream(str21);
            InputStream str31 = am.open("puzzlemasks/curve/mask_3_1.png");
            _bitmap31 = BitmapFactory.decodeStream(str31);
            InputStream str41 = am.open("puzzlemasks/curve/mask_4_1.png");
            _bitmap41 = BitmapFactory.decodeStream(str41);
            InputStream str51 = am.open("puzzlemasks/curve/mask_5_1.png");
            _bitmap51 = BitmapFactory.decodeStream(str51);
            InputStream str61 = am.open("puzzlemasks/curve/mask_6_1.png");
            _bitmap61 = BitmapFactory.decodeStream(str61);

            // The bevel set uses the same names with a _bevel suffix, positive codes first, and
            // feeds getPuzzleEdgeBevelImage with the same mapping.
            InputStream str10b = am.open("puzzlemasks/curve/mask_1_0_bevel.png");
            _bitmap10Bevel = BitmapFactory.decodeStream(str10b);
            InputStream str20b = am.open("puzzlemasks/curve/mask_2_0_bevel.png");
            _bitmap20Bevel = BitmapFactory.decodeStream(str20b);
            InputStream str30b = am.open("puzzlemasks/curve/mask_3_0_bevel.png");
            _bitmap30Bevel = BitmapFactory.decodeStream(str30b);
            InputStream str40b = am.open("puzzlemasks/curve/mask_4_0_bevel.png");
            _bitmap40Bevel = BitmapFactory.decodeStream(str40b);
            InputStream str50b = am.open("puzzlemasks/curve/mask_5_0_bevel.png");
            _bitmap50Bevel = BitmapFactory.decodeStream(str50b);
            InputStream str60b = am.open("puzzlemasks/curve/mask_6_0_bevel.png");
            _bitmap60Bevel = BitmapFactory.decodeStream(str60b);

            // Bevel masks for the negative codes -1 to -6.
            InputStream str11b = am.open("puzzlemasks/curve/mask_1_1_bevel.png");
            _bitmap11Bevel = BitmapFactory.decodeStream(str11b);
            InputStream str21b = am.open("puzzlemasks/curve/mask_2_1_bevel.png");
            _bitmap21Bevel = BitmapFactory.decodeStream(str21b);
            InputStream str31b = am.open("puzzlemasks/curve/mask_3_1_bevel.png");
            _bitmap31Bevel = BitmapFactory.decodeStream(str31b);
            InputStream str41b = am.open("puzzlemasks/curve/mask_4_1_bevel.png");
            _bitmap41Bevel = BitmapFactory.decodeStream(str41b);
            InputStream str51b = am.open("puzzlemasks/curve/mask_5_1_bevel.png");
            _bitmap51Bevel = BitmapFactory.decodeStream(str51b);
            InputStream str61b = am.open("puzzlemasks/curve/mask_6_1_bevel.png");
            _bitmap61Bevel = BitmapFactory.decodeStream(str61b);

        }
        catch(Exception ex)
        {
            //missing mask assets are ignored
        }
    }

    /**
     * Same field order and failure behaviour as Initialize, but the shaped masks come from
     * puzzlemasks/triangle; only the folder differs. Calling it after another variant replaces
     * that style's images field by field.
     */
    public static void InitializeTriangular(Context context)
    {
        try
        {
            AssetManager am = context.getAssets();

            InputStream str0 = am.open("puzzlemasks/edge.png");
            _bitmap0 = BitmapFactory.decodeStream(str0);

            str0 = am.open("puzzlemasks/edge_bevel.png");
            _bitmap0Bevel = BitmapFactory.decodeStream(str0);

            // After this, for example, code 2 returns puzzlemasks/triangle/mask_2_0.png and code
            // -2 returns mask_2_1.png from the same folder.
            InputStream str10 = am.open("puzzlemasks/triangle/mask_1_0.png");
            _bitmap10 = BitmapFactory.decodeStream(str10);
            InputStream str20 = am.open("puzzlemasks/triangle/mask_2_0.png");
            _bitmap20 = BitmapFactory.decodeStream(str20);
            InputStream str30 = am.open("puzzlemasks/triangle/mask_3_0.png");
            _bitmap30 = BitmapFactory.decodeStream(str30);
            InputStream str40 = am.open("puzzlemasks/triangle/mask_4_0.png");
            _bitmap40 = BitmapFactory.decodeStream(str40);
            InputStream str50 = am.open("puzzlemasks/triangle/mask_5_0.png");
            _bitmap50 = BitmapFactory.decodeStream(str50);
            InputStream str60 = am.open("puzzlemasks/triangle/mask_6_0.png");
            _bitmap60 = BitmapFactory.decodeStream(str60);

            InputStream str11 = am.open("puzzlemasks/triangle/mask_1_1.png");
            _bitmap11 = BitmapFactory.decodeStream(str11);
            InputStream str21 = am.open("puzzlemasks/triangle/mask_2_1.png");
            _bitmap21 = BitmapFactory.decodeStream(str21);
            InputStream str31 = am.open("puzzlemasks/triangle/mask_3_1.png");
            _bitmap31 = BitmapFactory.decodeStream(str31);
            InputStream str41 = am.open("puzzlemasks/triangle/mask_4_1.png");
            _bitmap41 = BitmapFactory.decodeStream(str41);
            InputStream str51 = am.open("puzzlemasks/triangle/mask_5_1.png");
            _bitmap51 = BitmapFactory.decodeStream(str51);
            InputStream str61 = am.open("puzzlemasks/triangle/mask_6_1.png");
            _bitmap61 = BitmapFactory.decodeStream(str61);

            // Triangle bevel images, paired with the masks above by the same N and suffix rule.
            InputStream str10b = am.open("puzzlemasks/triangle/mask_1_0_bevel.png");
            _bitmap10Bevel = BitmapFactory.decodeStream(str10b);
            InputStream str20b = am.open("puzzlemasks/triangle/mask_2_0_bevel.png");
            _bitmap20Bevel = BitmapFactory.decodeStream(str20b);
            InputStream str30b = am.open("puzzlemasks/triangle/mask_3_0_bevel.png");
            _bitmap30Bevel = BitmapFactory.decodeStream(str30b);
            InputStream str40b = am.open("puzzlemasks/triangle/mask_4_0_bevel.png");
            _bitmap40Bevel = BitmapFactory.decodeStream(str40b);
            InputStream str50b = am.open("puzzlemasks/triangle/mask_5_0_bevel.png");
            _bitmap50Bevel = BitmapFactory.decodeStream(str50b);
            InputStream str60b = am.open("puzzlemasks/triangle/mask_6_0_bevel.png");
            _bitmap60Bevel = BitmapFactory.decodeStream(str60b);

            InputStream str11b = am.open("puzzlemasks/triangle/mask_1_1_bevel.png");
            _bitmap11Bevel = BitmapFactory.decodeStream(str11b);
            InputStream str21b = am.open("puzzlemasks/triangle/mask_2_1_bevel.png");
            _bitmap21Bevel = BitmapFactory.decodeStream(str21b);
            InputStream str31b = am.open("puzzlemasks/triangle/mask_3_1_bevel.png");
            _bitmap31Bevel = BitmapFactory.decodeStream(str31b);
            InputStream str41b = am.open("puzzlemasks/triangle/mask_4_1_bevel.png");
            _bitmap41Bevel = BitmapFactory.decodeStream(str41b);
            InputStream str51b = am.open("puzzlemasks/triangle/mask_5_1_bevel.png");
            _bitmap51Bevel = BitmapFactory.decodeStream(str51b);
            InputStream str61b = am.open("puzzlemasks/triangle/mask_6_1_bevel.png");
            _bitmap61Bevel = BitmapFactory.decodeStream(str61b);

        }
        catch(Exception ex)
        {
            //missing mask assets are ignored
        }
    }

    /**
     * Same as Initialize with the shaped masks read from puzzlemasks/quad. The root edge files are
     * again loaded first, so code 0 keeps the shared flat image.
     */
    public static void InitializeQuad(Context context)
    {
        try
        {
            AssetManager am = context.getAssets();

            InputStream str0 = am.open("puzzlemasks/edge.png");
            _bitmap0 = BitmapFactory.decodeStream(str0);

            str0 = am.open("puzzlemasks/edge_bevel.png");
            _bitmap0Bevel = BitmapFactory.decodeStream(str0);

            // Code N maps to quad/mask_N_0.png here, exactly as in the curve and triangle
            // variants.
            InputStream str10 = am.open("puzzlemasks/quad/mask_1_0.png");
            _bitmap10 = BitmapFactory.decodeStream(str10);
            InputStream str20 = am.open("puzzlemasks/quad/mask_2_0.png");
            _bitmap20 = BitmapFactory.decodeStream(str20);
            InputStream str30 = am.open("puzzlemasks/quad/mask_3_0.png");
            _bitmap30 = BitmapFactory.decodeStream(str30);
            InputStream str40 = am.open("puzzlemasks/quad/mask_4_0.png");
            _bitmap40 = BitmapFactory.decodeStream(str40);
            InputStream str50 = am.open("puzzlemasks/quad/mask_5_0.png");
            _bitmap50 = BitmapFactory.decodeStream(str50);
            InputStream str60 = am.open("puzzlemasks/quad/mask_6_0.png");
            _bitmap60 = BitmapFactory.decodeStream(str60);

            InputStream str11 = am.open("puzzlemasks/quad/mask_1_1.png");
            _bitmap11 = BitmapFactory.decodeStream(str11);
            InputStream str21 = am.open("puzzlemasks/quad/mask_2_1.png");
            _bitmap21 = BitmapFactory.decodeStream(str21);
            InputStream str31 = am.open("puzzlemasks/quad/mask_3_1.png");
            _bitmap31 = BitmapFactory.decodeStream(str31);
            InputStream str41 = am.open("puzzlemasks/quad/mask_4_1.png");
            _bitmap41 = BitmapFactory.decodeStream(str41);
            InputStream str51 = am.open("puzzlemasks/quad/mask_5_1.png");
            _bitmap51 = BitmapFactory.decodeStream(str51);
            InputStream str61 = am.open("puzzlemasks/quad/mask_6_1.png");
            _bitmap61 = BitmapFactory.decodeStream(str61);

            // Quad bevel images follow the _bevel naming used by the other styles.
            InputStream str10b = am.open("puzzlemasks/quad/mask_1_0_bevel.png");
            _bitmap10Bevel = BitmapFactory.decodeStream(str10b);
            InputStream str20b = am.open("puzzlemasks/quad/mask_2_0_bevel.png");
            _bitmap20Bevel = BitmapFactory.decodeStream(str20b);
            InputStream str30b = am.open("puzzlemasks/quad/mask_3_0_bevel.png");
            _bitmap30Bevel = BitmapFactory.decodeStream(str30b);
            InputStream str40b = am.open("puzzlemasks/quad/mask_4_0_bevel.png");
            _bitmap40Bevel = BitmapFactory.decodeStream(str40b);
            InputStream str50b = am.open("puzzlemasks/quad/mask_5_0_bevel.png");
            _bitmap50Bevel = BitmapFactory.decodeStream(str50b);
            InputStream str60b = am.open("puzzlemasks/quad/mask_6_0_bevel.png");
            _bitmap60Bevel = BitmapFactory.decodeStream(str60b);

            InputStream str11b = am.open("puzzlemasks/quad/mask_1_1_bevel.png");
            _bitmap11Bevel = BitmapFactory.decodeStream(str11b);
            InputStream str21b = am.open("puzzlemasks/quad/mask_2_1_bevel.png");
            _bitmap21Bevel = BitmapFactory.decodeStream(str21b);
            InputStream str31b = am.open("puzzlemasks/quad/mask_3_1_bevel.png");
            _bitmap31Bevel = BitmapFactory.decodeStream(str31b);
            InputStream str41b = am.open("puzzlemasks/quad/mask_4_1_bevel.png");
            _bitmap41Bevel = BitmapFactory.decodeStream(str41b);
            InputStream str51b = am.open("puzzlemasks/quad/mask_5_1_bevel.png");
            _bitmap51Bevel = BitmapFactory.decodeStream(str51b);
            InputStream str61b = am.open("puzzlemasks/quad/mask_6_1_bevel.png");
            _bitmap61Bevel = BitmapFactory.decodeStream(str61b);

        }
        catch(Exception ex)
        {
            //missing mask assets are ignored
        }
    }

    /**
     * Loads one straight image, puzzlemasks/curve/edge.png, into all twelve shaped-mask fields,
     * and puzzlemasks/curve/edge_bevel.png into all twelve shaped bevel fields, so every code,
     * positive or negative, returns a straight side. Each field gets its own Bitmap object because
     * the file is opened and decoded once per field.
     */
    public static void InitializeStraight(Context context)
    {
        try
        {
            AssetManager am = context.getAssets();

            InputStream str0 = am.open("puzzlemasks/edge.png");
            _bitmap0 = BitmapFactory.decodeStream(str0);

            str0 = am.open("puzzlemasks/edge_bevel.png");
            _bitmap0Bevel = BitmapFactory.decodeStream(str0);

            // This edge file sits inside the curve folder and is separate from the root edge.png
            // that serves code 0.
            InputStream str10 = am.open("puzzlemasks/curve/edge.png");
            _bitmap10 = BitmapFactory.decodeStream(str10);
            InputStream str20 = am.open("puzzlemasks/curve/edge.png");
            _bitmap20 = BitmapFactory.decodeStream(str20);
            InputStream str30 = am.open("puzzlemasks/curve/edge.png");
            _bitmap30 = BitmapFactory.decodeStream(str30);
            InputStream str40 = am.open("puzzlemasks/curve/edge.png");
            _bitmap40 = BitmapFactory.decodeStream(str40);
            InputStream str50 = am.open("puzzlemasks/curve/edge.png");
            _bitmap50 = BitmapFactory.decodeStream(str50);
            InputStream str60 = am.open("puzzlemasks/curve/edge.png");
            _bitmap60 = BitmapFactory.decodeStream(str60);

            InputStream str11 = am.open("puzzlemasks/curve/edge.png");
            _bitmap11 = BitmapFactory.decodeStream(str11);
            InputStream str21 = am.open("puzzlemasks/curve/edge.png");
            _bitmap21 = BitmapFactory.decodeStream(str21);
            InputStream str31 = am.open("puzzlemasks/curve/edge.png");
            _bitmap31 = BitmapFactory.decodeStream(str31);
            InputStream str41 = am.open("puzzlemasks/curve/edge.png");
            _bitmap41 = BitmapFactory.decodeStream(str41);
            InputStream str51 = am.open("puzzlemasks/curve/edge.png");
            _bitmap51 = BitmapFactory.decodeStream(str51);
            InputStream str61 = am.open("puzzlemasks/curve/edge.png");
            _bitmap61 = BitmapFactory.decodeStream(str61);

            // The bevel fields all receive the curve folder's edge_bevel.png, so bevel lookups for
            // codes -6..6 other than 0 return the same image.
            InputStream str10b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap10Bevel = BitmapFactory.decodeStream(str10b);
            InputStream str20b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap20Bevel = BitmapFactory.decodeStream(str20b);
            InputStream str30b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap30Bevel = BitmapFactory.decodeStream(str30b);
            InputStream str40b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap40Bevel = BitmapFactory.decodeStream(str40b);
            InputStream str50b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap50Bevel = BitmapFactory.decodeStream(str50b);
            InputStream str60b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap60Bevel = BitmapFactory.decodeStream(str60b);

            InputStream str11b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap11Bevel = BitmapFactory.decodeStream(str11b);
            InputStream str21b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap21Bevel = BitmapFactory.decodeStream(str21b);
            InputStream str31b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap31Bevel = BitmapFactory.decodeStream(str31b);
            InputStream str41b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap41Bevel = BitmapFactory.decodeStream(str41b);
            InputStream str51b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap51Bevel = BitmapFactory.decodeStream(str51b);
            InputStream str61b = am.open("puzzlemasks/curve/edge_bevel.png");
            _bitmap61Bevel = BitmapFactory.decodeStream(str61b);
        }
        catch(Exception ex)
        {
            //missing mask assets are ignored
        }
    }


    /**
     * Returns the mask image for one side of a piece. Code 0 gives the flat edge, 1 to 6 give
     * _bitmap10 to _bitmap60, and -1 to -6 give _bitmap11 to _bitmap61. For example, a Right of 4
     * gives _bitmap40, and the neighbour's Left of -4 gives _bitmap41. The result is null if no
     * Initialize call has loaded that field yet.
     */
    public static Bitmap getPuzzleEdgeImage(int edge)
    {
        switch(edge)
        {
            case 0:
                return _bitmap0;
            case 1:
                return _bitmap10;
            case 2:
                return _bitmap20;
            case 3:
                return _bitmap30;
            case 4:
                return _bitmap40;
            case 5:
                return _bitmap50;
            case 6:
                return _bitmap60;
            case -1:
                return _bitmap11;
            case -2:
                return _bitmap21;
            case -3:
                return _bitmap31;
            case -4:
                return _bitmap41;
            case -5:
                return _bitmap51;
            case -6:
                return _bitmap61;
        }
        // Codes outside -6..6, such as 7, fall through to the flat edge instead of raising an
        // error.
        return _bitmap0;
    }

    /**
     * Bevel counterpart of getPuzzleEdgeImage with the identical code mapping, so calling both
     * with the same code yields a matching shape and bevel pair.
     */
    public static Bitmap getPuzzleEdgeBevelImage(int edge)
    {
        switch(edge)
        {
            case 0:
                return _bitmap0Bevel;
            case 1:
                return _bitmap10Bevel;
            case 2:
                return _bitmap20Bevel;
            case 3:
                return _bitmap30Bevel;
            case 4:
                return _bitmap40Bevel;
            case 5:
                return _bitmap50Bevel;
            case 6:
                return _bitmap60Bevel;
            case -1:
                return _bitmap11Bevel;
            case -2:
                return _bitmap21Bevel;
            case -3:
                return _bitmap31Bevel;
            case -4:
                return _bitmap41Bevel;
            case -5:
                return _bitmap51Bevel;
            case -6:
                return _bitmap61Bevel;
        }
        // Unknown codes get the flat bevel, mirroring the fallback in getPuzzleEdgeImage.
        return _bitmap0Bevel;
    }
}
