/*
 * Holds global player state as statics. Levels above 80 reuse the data for the level 50 lower,
 * e.g. 81 uses 31.
 */
package com.calvarex.llk.core;

public class PlayerInfo {
    public static int level = 1;
    public static boolean gameStart = true;
    public static int cake = 1;

    public static int getLevel(){
        return level > 80 ? (level - 50) : level;
    }

    public static String getLevelMapPath(){
        return level > 80 ? ("data/map/" + (level - 50) + ".tmx") : ("data/map/" + level + ".tmx");
    }

    public static int getCake() {
        // Cycles through 1 to 6: level 7 or 14 gives 1, and level 9 gives 2.
        return level % 7 == 0 ? 1 : level % 7;
    }
}
