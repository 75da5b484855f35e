/*
 * Reads the puzzle-pack lists from XML files in the app assets and lists local save-state files,
 * returning each as PuzzlePackInformation entries. The included and store lists are parsed once by
 * getPuzzles and then kept in static fields for the life of the process, so later calls return the
 * same list objects. Purchased packs are found by matching every SKU in Settings.Purchases against
 * the store pack keys. The store key list appends Constants.AllDailyPuzzlesKey after those keys.
 * Recent puzzles come from the savestates folder under the app's files directory, ordered newest
 * first.
 */
package com.mitarix.jigsawone.engine;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.Settings;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * ==========
 * Assumptions:
 * ==========
 * - The files packlist.xml and storelist.xml sit in assets/puzzlepacks/ and list the puzzle packs
 */
public class FileManager
{
    /**
     * Lazily filled caches where null means not loaded yet; a failed parse still caches its
     * (possibly empty) result, so it is not retried.
     */
    private static List<PuzzlePackInformation> _includedPuzzles = null;
    private static List<String> _storePuzzleKeys = null;
    private static List<PuzzlePackInformation> _storePuzzles = null;


    public static List<PuzzlePackInformation> getIncludedPuzzles(Context context){
        if(_includedPuzzles == null){
            // The path is relative to the assets root, not the file system.
            _includedPuzzles = getPuzzles(context, "puzzlepacks/packlist.xml");
        }

        return _includedPuzzles;
    }

    /**
     * Builds a new list on each call; a pack is added once per matching SKU, so the same pack
     * bought in two purchases appears twice, and SKUs with no store key are skipped.
     */
    public static List<PuzzlePackInformation> getPurchasedPuzzles(Context context){
        List<PuzzlePackInformation> retVal = new ArrayList<PuzzlePackInformation>();

        // Purchases can be null, in which case the result is an empty list.
        if(Settings.Purchases != null) {
            for (Purchase purchase : Settings.Purchases) {
                for (String sku : purchase.getSkus()) {
                    PuzzlePackInformation pack = getPuzzlePackInformation(context, sku);
                    if (pack != null) {
                        retVal.add(pack);
                    }
                }
            }
        }

        return retVal;
    }

    public static List<PuzzlePackInformation> getStorePuzzles(Context context){
        if(_storePuzzles == null){
            _storePuzzles = getPuzzles(context, "puzzlepacks/storelist.xml");
        }

        return _storePuzzles;
    }

    /**
     * Linear search of the cached store list that returns the first pack whose Key equals key, or
     * null when none does.
     */
    public static PuzzlePackInformation getPuzzlePackInformation(Context context, String key){
        List<PuzzlePackInformation> storePacks = FileManager.getStorePuzzles(context);
        for(PuzzlePackInformation pack : storePacks){
            if(pack.Key.equals(key)){
                return pack;
            }
        }

        return null;
    }

    /**
     * Filled once, in storelist.xml order; store keys "a" and "b" give ["a", "b",
     * AllDailyPuzzlesKey].
     */
    public static List<String> getStorePuzzleKeys(Context context){
        if(_storePuzzleKeys == null) {
            _storePuzzleKeys = new ArrayList<String>();

            List<PuzzlePackInformation> storePuzzles = FileManager.getStorePuzzles(context);
            for(PuzzlePackInformation pack : storePuzzles){
                _storePuzzleKeys.add(pack.Key);
            }
            _storePuzzleKeys.add(Constants.AllDailyPuzzlesKey);
        }

        return _storePuzzleKeys;
    }

    /**
     * Returns a new list on each call whose entries carry only the save file name as
     * RecentPuzzleKey and an empty Name; a missing folder makes listFiles return null, giving an
     * empty list.
     */
    public static List<PuzzlePackInformation> getRecentPuzzles(Context context){
        List<PuzzlePackInformation> retVal = new ArrayList<PuzzlePackInformation>();

        // GET LOCAL SAVE FILES
        File recentFolder = new File(context.getFilesDir(), "savestates");
        File[] saves = recentFolder.listFiles();
        if(saves != null && saves.length > 0) {
            // SORT THEM BY LATEST MODIFIED
            Arrays.sort(saves, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    // A file deleted after listing compares equal to anything rather than failing
                    // the sort.
                    if(file.exists() && file2.exists()){
                        // The difference is reduced to its sign instead of being cast to int,
                        // which could overflow for large gaps; file2 minus file puts the newest
                        // first.
                        long diff = file2.lastModified() - file.lastModified();
                        // With file modified at 2000 ms and file2 at 5000 ms, diff is 3000, so 1
                        // is returned and file sorts after the newer file2.
                        if (diff > 0) {
                            return 1;
                        } else if (diff == 0) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                    else{
                        return 0;
                    }
                }
            });

            // ADD PUZZLE INFO ENTRIES FOR EACH FILE
            for(File save : saves){
                PuzzlePackInformation recent = new PuzzlePackInformation();
                recent.RecentPuzzleKey = save.getName();
                recent.Name = "";
                retVal.add(recent);
            }
        }

        return retVal;
    }

    /**
     * Same folder that getRecentPuzzles scans; mkdirs creates it when absent and is harmless when
     * it exists.
     */
    public static File getSaveFolder(Context context){
        File saveFolder = new File(context.getFilesDir(), "savestates");
        saveFolder.mkdirs();
        return saveFolder;
    }

    /**
     * Each element child of the root becomes one pack. Its text values come from the first key and
     * name descendants, and its optional count and remote attributes are also read. Any exception
     * is logged and the packs parsed before it are still returned.
     */
    private static List<PuzzlePackInformation> getPuzzles(Context context, String listName) {
        List<PuzzlePackInformation> retVal = new ArrayList<PuzzlePackInformation>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            //READ XML FILE
            InputStream is = context.getAssets().open(listName);
            InputSource source = new InputSource(is);

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(source);
            is.close();
            Element rootElem = doc.getDocumentElement();

            //GET CHILD ELEMENTS (PUZZLEPACK)
            NodeList puzzlePacks = rootElem.getChildNodes();

            //LOOP THROUGH PUZZLEPACK NODES AND POPULATE PACK OBJECT
            for (int i = 0; i < puzzlePacks.getLength(); i++) {
                Node childNode = puzzlePacks.item(i);
                // Skips the whitespace text and comment nodes that sit between pack elements.
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    //GET ENTIRE PUZZLEPACK NODE
                    Element puzzlePackNode = (Element) childNode;
                    PuzzlePackInformation pack = new PuzzlePackInformation();
                    // getElementsByTagName searches all descendants, not only direct children; the
                    // null check leaves Key unset when the key element has no text.
                    if(puzzlePackNode.getElementsByTagName("key").item(0).getChildNodes().item(0) != null) {
                        pack.Key = puzzlePackNode.getElementsByTagName("key")
                                                 .item(0)
                                                 .getChildNodes()
                                                 .item(0)
                                                 .getNodeValue();
                    }
                    if(puzzlePackNode.getElementsByTagName("name").item(0).getChildNodes().item(0) != null) {
                        pack.Name = puzzlePackNode.getElementsByTagName("name")
                                                  .item(0)
                                                  .getChildNodes()
                                                  .item(0)
                                                  .getNodeValue();
                    }
                    if(puzzlePackNode.hasAttribute("count")){
                        // count="24" gives 24; a non-numeric value throws NumberFormatException,
                        // which ends parsing but keeps the earlier packs.
                        pack.Count = Integer.parseInt(puzzlePackNode.getAttribute("count"));
                    }
                    if(puzzlePackNode.hasAttribute("remote")){
                        // parseBoolean yields true only for "true" in any letter case; any other
                        // value gives false.
                        pack.IsRemote = Boolean.parseBoolean(puzzlePackNode.getAttribute("remote"));
                    }
                    retVal.add(pack);
                }
            }
        }
        catch(Exception e){
            Log.e("Jigsaw One", e.getMessage());
        }

        return retVal;
    }

    private void downloadPurchasedPack(){
    }
}
