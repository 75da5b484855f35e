/*
 * Helpers for a jigsaw game: they lay out starting positions for pieces, map a level number to a
 * grid size, and save and restore a PuzzleGame on disk. saveState writes a folder per SaveGameKey
 * holding a JPEG of the puzzle image and a Gson JSON file, then prunes the saves folder to its six
 * newest subfolders. loadState reads the JSON back from a folder named by the key under a
 * savestates directory. Pieces hold a back reference to their game, so saveState clears it before
 * serializing and loadState sets it again after parsing.
 */
package com.mitarix.jigsawone.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.mitarix.jigsawone.BuildConfig;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.engine.FileManager;
import com.mitarix.jigsawone.engine.PuzzleGame;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PuzzleUtil {

    /**
     * Returns one start point per piece, indexed [col][row], stacked in columns down the screen
     * edges: the first half of the pieces start at the left edge and move right, the rest start at
     * scrWidth - 3 * bitHeight and move left. Each point sits bitHeight below the last, and once y
     * passes scrHeight - 1.2 * bitHeight a new column starts at y 5. Example with scrHeight 1000
     * and bitHeight 100: the limit is 880, so x 0 takes y 0 to 800 (nine points) and the tenth
     * point lands at x 100, y 5.
     */
    public static Point[][] getDefaultPoints(int columns, int rows,int scrWidth, int scrHeight, int bitHeight )
    {
        Point defaultCoordinates[][];
        int totalItems = columns * rows;
        //outer border area is a good place to start randomly spawning items
        List<Point> points = new ArrayList<Point>();

        int currentY = 0;
        int currentX = 0;
        // totalItems / 2 rounds down, so with an odd count the second loop places the extra point;
        // together the loops add exactly columns * rows points, which the grid fill below
        // consumes.
        for(int item = 0; item < totalItems / 2; item++)
        {
            Point p = new Point(currentX,currentY);
            points.add(p);
            currentY += bitHeight;
            if(currentY > (scrHeight - (int)(bitHeight * 1.2f)) )
            {
                currentX += bitHeight;
                currentY = 5;
            }
        }
        currentY = 5;
        currentX = scrWidth - bitHeight * 3;
        for(int item = totalItems / 2; item < totalItems; item++)
        {
            Point p = new Point(currentX,currentY);
            points.add(p);
            currentY += bitHeight;
            if(currentY > (scrHeight - (int)(bitHeight * 1.2f)) )
            {
                currentX -= bitHeight;
                currentY = 5;
            }
        }
        // Positions are shuffled only in release builds, so other build types get a repeatable
        // layout.
        if(BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
            Collections.shuffle(points);
        }
        defaultCoordinates = new Point[columns][rows];
        int pointIndex = 0;

        // Fills column by column, so list order goes to [0][0], [0][1] and so on before [1][0].
        for(int col = 0; col < columns; col++) {
            for(int row = 0; row < rows; row++) {
                Point p = points.get(pointIndex);
                defaultCoordinates[col][row] = p;
                pointIndex++;
            }

        }
        return  defaultCoordinates;
    }

    public static void saveGameState(Context context, PuzzleGame game)
    {
        String sGameID = game.PackName + game.PackName + game.Level;
        Util.savePreference(context,sGameID,game);

    }
    /**
     * 0 gives 6 by 4 (24 pieces), 1 gives 9 by 6, 2 gives 15 by 10, and 3 gives 18 by 12 (216
     * pieces); any other level, negatives included, falls back to 6 by 4.
     */
    public static Point getSizeFromLevel(int level)
    {
        switch (level) {
            case 0:
                return new Point(6,4);
            case 1:
                return new Point(9,6);
            case 2:
                return new Point(15,10);
            case 3:
                return new Point(18,12);
        }
        return new Point(6,4);
    }
    /**
     * Returns null when the key's folder does not exist or when reading or parsing throws; the
     * exception is only logged.
     */
    public static PuzzleGame loadState(Context context,String saveKey)
    {
        try {
            File saveGamesDirectory = new File(context.getFilesDir(), "savestates");
            File saveGameLocation = new File(saveGamesDirectory.getAbsolutePath(), saveKey);
            if (saveGameLocation.exists()) {
                File json = new File(saveGameLocation.getAbsolutePath(), "save.sav");
                String jsonString = getStringFromFile(json);
                Gson gson = new Gson();
                PuzzleGame game = gson.fromJson(jsonString, PuzzleGame.class);

                // The saved JSON carries no piece back references, since saveState clears them
                // before writing, so each piece is pointed at this game again before it is
                // returned.
                for (int col = 0; col < game.getColumnCount(); col++) {
                    for (int row = 0; row < game.getRowCount(); row++) {
                        game.PuzzlePieces[col][row].setGame(game);
                    }
                }

                return game;

            }
        }
        catch (Exception ex)
        {
            Log.e("LoadState", "Error loading state: "+ex.getMessage());
        }
        return null;
    }
    public static void saveState(Context context, PuzzleGame game)
    {
        try {
            File saveGamesDirectory = FileManager.getSaveFolder(context);

            File saveGameLocation = new File(saveGamesDirectory.getAbsolutePath(), game.SaveGameKey);
            saveGameLocation.mkdirs();

            Gson gson = new Gson();
            //detach the pieces from the game so the back references don't get serialized
            for (int col = 0; col < game.getColumnCount(); col++) {
                for (int row = 0; row < game.getRowCount(); row++) {
                    game.PuzzlePieces[col][row].setGame(null);
                }
            }
            // The image is written while the game still holds it, as JPEG at quality 90, and only
            // then cleared for serialization; on return the game keeps neither the image nor the
            // piece back references.
            File image = new File(saveGameLocation.getAbsolutePath(), "image.jpg");
            FileOutputStream stream = new FileOutputStream(image);
            game.getPuzzleImage().compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
            //remove image so it doesnt get serialized
            game.setPuzzleImage(null);
            String jsonGame = gson.toJson(game);
            File save = new File(saveGameLocation.getAbsolutePath(), "save.sav");
            save.createNewFile();
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(save));
            writer.write(jsonGame);
            writer.close();
            // Rewriting files that a resumed game's folder already holds leaves the folder's time as
            // it was, so the time is set here.
            saveGameLocation.setLastModified(System.currentTimeMillis());

            // Pruning runs after the timestamp update, so the folder just written sorts first and
            // is kept.
            cleanUpOldSaves(saveGamesDirectory);
        }
        catch(Exception ex)
        {
           Log.e("SaveState", "Error saving state: "+ ex.toString());
        }
    }

    private static void cleanUpOldSaves(File savesFolder)
    {
        //keep only the 6 most recent save folders, delete loose files
        List<File> folders = new ArrayList<File>();
        for(File file : savesFolder.listFiles())
        {
            if(file.isDirectory())
                folders.add(file);
            else
                file.delete();
        }
        // Sorts newest first: when file2 is newer the result is positive, which puts file after
        // it; equal times keep their order because Collections.sort is stable.
        Collections.sort(folders, new Comparator<File>(){
            @Override
            public int compare(File file, File file2)
            {
                long diff = file2.lastModified() - file.lastModified();
                if(diff > 0L)
                {
                    return 1;
                }
                else if(diff == 0L)
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
        });
        if(folders.size() > 6)
        {
            // Each surplus folder is emptied one level deep before it is deleted, since
            // File.delete does not remove a non-empty directory.
            for(int i = 6; i < folders.size(); i++)
            {
                    File[] files = folders.get(i).listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                    folders.get(i).delete();
            }
        }
    }
    // Read text from file
    public static String getStringFromFile (File file) throws Exception {
        // Every line gets '\n' appended, so the result ends with a newline and \r\n endings become
        // \n; an empty file yields an empty string.
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
            text.append('\n');
        }
        br.close();
        return text.toString();
    }

}
