package com.calvarex.llk;

import java.util.Calendar;

/**
 * The player's save data. Every public static non-final field is kept between runs by
 * PreferencesUtils (LLK loads it at start and saves it on pause; LevelChoose saves before exit).
 */
public class GameData {
    /** Stars per 1-based level: -1 not reached, 0 reached, 1..3 best stars. */
    public static int[] levelstar = new int[83];
    /** Count of prop N at index N = 1..4. */
    public static int[] propType = {0, 3, 3, 3, 3};
    public static int levelop = 0;
    public static int Coin = 50;
    public static int log = 0;
    public static boolean music = true;
    public static boolean sound = true;
    public static boolean sign = true;
    public static boolean freeSpin = true;
    public static boolean box2 = false;
    /** Off: the win dialog always grants its free reward instead of the paid offer. */
    public static boolean jiesuanGift = false;
    public static boolean loginGift = true;
    public static boolean guideProp1 = false;
    public static boolean guideProp2 = false;
    public static boolean guideProp3 = false;
    public static boolean guideProp4 = false;
    public static int energy = 5;
    /** 5, or 10 once the life pack (Define.pay1) is bought. */
    public static int energyMax = 5;
    /** Wall-clock time (ms) from which the next energy unit is counted. */
    public static long energyTime = 0;
    /** Last calendar day seen, as year * 1000 + day of year. */
    public static int lastDay = 0;

    /** One energy unit comes back every 5 minutes. */
    private static final long ENERGY_INTERVAL = 5 * 60 * 1000;

    static {
        for (int i = 0; i < levelstar.length; i++) {
            levelstar[i] = i == 1 ? 0 : -1;
        }
    }

    public static int getEnergy() {
        return energy;
    }

    public static int getEnergyMax() {
        return energyMax;
    }

    /** Gifts may raise energy above the maximum; refilling then waits until it drops below. */
    public static void addEnergy(int count) {
        energy += count;
    }

    public static void cutEnergy(int count) {
        // Brings the refill clock up to date first, so a full bar starts counting from now.
        calcEnergy();
        energy -= count;
    }

    /** Adds one unit per elapsed interval up to the maximum, keeping the time already counted. */
    public static void calcEnergy() {
        long now = System.currentTimeMillis();
        if (energy >= energyMax || now < energyTime) {
            energyTime = now;
            return;
        }
        long n = (now - energyTime) / ENERGY_INTERVAL;
        if (n > 0) {
            energy = (int) Math.min(energyMax, energy + n);
            energyTime = energy >= energyMax ? now : energyTime + n * ENERGY_INTERVAL;
        }
    }

    public static boolean fullEnergy() {
        return energy >= energyMax;
    }

    /** Time until the next unit, "mm:ss". */
    public static String currEnergy() {
        long s = Math.max(0, (energyTime + ENERGY_INTERVAL - System.currentTimeMillis() + 999) / 1000);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    /** On the first start of a calendar day: sign-in, free spin and login gift come back. */
    public static void checkNewDay() {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        if (today != lastDay) {
            lastDay = today;
            sign = true;
            freeSpin = true;
            loginGift = true;
            // The sign-in card has 25 days; a finished card starts over.
            if (log >= 25) {
                log = 0;
            }
        }
    }
}
