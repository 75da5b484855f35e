/*
 * Stores the best progress for each level of a puzzle pack in a string map that Util saves under
 * "pz_" plus the pack name. Level numbers and progress values are kept as decimal strings. Reads
 * fall back to 0, and writes only ever raise a stored value.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;

import com.mitarix.jigsawone.Util;

import java.util.Map;

public class GameProgressManager {
    /**
     * Returns 0 when the level has no entry or when any step throws, for example on a non-numeric
     * stored value.
     */
    public static int getPuzzleLevelComplete(Context context, String puzzlePackName, Integer puzzleLevel){
        try{
            Map<String,String> progressForPuzzlePack = Util.getMap(context, "pz_" + puzzlePackName);
            if(progressForPuzzlePack.containsKey(puzzleLevel.toString())){
                return Integer.parseInt(progressForPuzzlePack.get(puzzleLevel.toString()));
            }
        }
        catch(Exception e){}

        return 0;
    }

    /**
     * With "3" stored, a progress of 2 or 3 returns without saving, while 5 stores "5"; any
     * exception is silently dropped.
     */
    public static void updatePuzzleLevelComplete(Context context, String puzzlePackName, Integer puzzleLevel, Integer progress){
        try {
            Map<String,String> progressForPuzzlePack = Util.getMap(context, "pz_" + puzzlePackName);

            //NO NEED TO SET IF THERE ISN'T A VALUE > THAN CURRENT
            if(progressForPuzzlePack.containsKey(puzzleLevel.toString())){
                int currentProgress = Integer.parseInt(progressForPuzzlePack.get(puzzleLevel.toString()));
                if(progress <= currentProgress){
                    return;
                }
            }

            progressForPuzzlePack.put(puzzleLevel.toString(), progress.toString());
            Util.saveMap(context, "pz_" + puzzlePackName, progressForPuzzlePack);
        }
        catch(Exception e){}
    }
}
