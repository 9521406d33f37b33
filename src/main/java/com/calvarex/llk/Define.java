package com.calvarex.llk;

/**
 * Pay points: the code sent to Sdk.pay.sendPayRequest and the reward run once it succeeds.
 */
public class Define {
    public static int pay1 = 1, pay2 = 2, pay3 = 3, pay4 = 4, pay5 = 5, pay6 = 6, pay7 = 7, pay9 = 9, pay10 = 10;

    /** Life pack: maximum energy 10 and a full bar. */
    public static Runnable pay1run = new Runnable() {
        @Override
        public void run() {
            GameData.energyMax = 10;
            if (GameData.energy < 10) {
                GameData.energy = 10;
            }
        }
    };

    /** Coin pack, "x188". */
    public static Runnable pay2run = new Runnable() {
        @Override
        public void run() {
            GameData.Coin += 188;
        }
    };

    /** Prop packs 1..4 (pay3..pay6): 5 of the prop. */
    public static Runnable pay3run = props(1, 5), pay4run = props(2, 5), pay5run = props(3, 5), pay6run = props(4, 5);

    /** Login gift, once a day after signing in: 100 coins and 2 of every prop. */
    public static Runnable pay7run = new Runnable() {
        @Override
        public void run() {
            GameData.loginGift = false;
            GameData.Coin += 100;
            addProps(2);
        }
    };

    /** The win dialog's offer: prop 1 "+25". */
    public static Runnable pay9run = props(1, 25);

    /** Gift box 3 (box_2 on the map), sold once: 288 coins and 5 of every prop. */
    public static Runnable pay10run = new Runnable() {
        @Override
        public void run() {
            GameData.box2 = true;
            GameData.Coin += 288;
            addProps(5);
        }
    };

    /** N of the customer-service line image data/ui/jifei/kefu_N.png. */
    public static int getkefu() {
        return 1;
    }

    private static Runnable props(final int type, final int count) {
        return new Runnable() {
            @Override
            public void run() {
                GameData.propType[type] += count;
            }
        };
    }

    private static void addProps(int count) {
        for (int i = 1; i <= 4; i++) {
            GameData.propType[i] += count;
        }
    }
}
