/*
 * Loads the current level's settings from level.csv into per-instance fields, and fills static
 * lookup arrays from the effects, audio and gift sheets. Field initializers read row level + 1 of
 * the level sheet when an instance is created. The constructor then splits the semicolon-separated
 * cells into int or String arrays through the setters and reloads every static table. The static
 * getters return whatever the latest construction, explicit load call or
 * setAwardType/setAwardCount call left in the shared arrays, so they are null until one of these
 * has run.
 */
package com.calvarex.llk.core;

import com.calvarex.gdx.utils.CsvSheet;

/**
 * 提供Csv表内取数据分析的方法
 * 数组，加分，任务等的分析
 */
public class GameCsvData {
    /**
     * Captured once at construction. Only getTime rereads PlayerInfo.getLevel(), so its value can
     * differ from the other values if the level changes after this object is built.
     */
    private int level = PlayerInfo.getLevel();
    /**
     * The sheets are opened once, when the class initializes, and are shared by all instances.
     */
    private static final CsvSheet csvDataSet = new CsvSheet("data/csv/level.csv");
    private static final CsvSheet effectcsvDataSet = new CsvSheet("data/csv/effects.csv");
    private static final CsvSheet audioDataSet = new CsvSheet("data/csv/audio.csv");
    private static final CsvSheet giftDataSet = new CsvSheet("data/csv/gift.csv");

    private static boolean[] effectLoop;
    private static String[] effectPath;
    private static String[] audioPath;
    private static int[] spinType;
    private static int[] probability;
    private static int[] spinCount;

    private static String awardType[];
    private static String awardCount[];

    /**
     * Column indexes into level.csv. They sit above the cell reads below because instance
     * initializers run top to bottom.
     */
    int countX = 1;
    int timeX = 2;
    int starX = 3;
    int targetX  = 4;
    int candyX = 5;
    int taskX = 6;
    int stateX = 7;
    int notCandyX = 8;
    int bombCandyCountX = 9;
    int bombCandyX = 10;

    /**
     * Every column is read from row level + 1, e.g. level 3 reads row 4.
     */
    private int step = csvDataSet.getInteger(countX,level + 1);
    private int time = csvDataSet.getInteger(timeX,level + 1);
    private String star = csvDataSet.getString(starX,level + 1);
    private String task;
    private String target = csvDataSet.getString(targetX,level + 1);
    private String candy = csvDataSet.getString(candyX,level + 1);
    private String state;
    private int bombCandyCount = csvDataSet.getInteger(bombCandyCountX,level + 1);
    private  int bombCandy = csvDataSet.getInteger(bombCandyX,level + 1);

    private  String noCandy;
    int[] starScore;
    int[] taskScore;
    int[] candyType;
    String[] targetType;
    int[] noCandyType;

    public GameCsvData(){

        // Exactly one of candyType and targetType is filled. An empty candy cell sets candy to
        // null and parses the target cell instead; otherwise targetType stays null.
        if(candy.length() == 0){
            candy = null;
            setTargetTyp(target, targetType);
        }else  parseCandyType(candy, candyType);                     //设置糖果类型数组

        task = csvDataSet.getString(taskX,level + 1);
        state = csvDataSet.getString(stateX,level + 1);
        noCandy = csvDataSet.getString(notCandyX,level + 1);

        // Types 1, 2 and 3 route the parsed array to starScore, taskScore and noCandyType
        // respectively.
        setScore(star,starScore,1);        //设置1到3星的条件
        setScore(task,taskScore,2);         //设置任务的条件
        // An empty cell would make parseInt throw, so it is mapped to null before parsing.
        if(noCandy.length() == 0){
            noCandyType = null;
        }else  setScore(noCandy,noCandyType,3);

        // Runs on every construction and replaces the shared static arrays, including any award
        // arrays installed through the setters.
        effectCsvData();
        audioCsvData();
        giftCsvData();
        loginCsvData();
    }
    public static void effectCsvData(){                                    // 读取特效表的相关数据
        int pathX = 1;
        int loopX = 4;
        // Slot 0 is left unset so effects are indexed from 1. Slot i comes from row i + 1, e.g.
        // index 1 reads row 2 and index 37 reads row 38.
        effectPath = new String[38];
        effectLoop = new boolean[38];
        for(int i=0;i<37;i++){
            effectPath[i + 1] = effectcsvDataSet.getString(pathX,i + 2);
            // Only a cell value of exactly 1 means looping; any other number gives false.
            effectLoop[i + 1] = (effectcsvDataSet.getInteger(loopX,i + 2) == 1);                //是否循环播放
        }
    }

    public static void audioCsvData(){                                    // 读取音频表的相关数据
        int pathX = 2;
        // Uses the same 1-based layout as the effect table: indexes 1 to 56 come from rows 2 to
        // 57, each prefixed with the audio folder.
        audioPath = new String[57];
        for(int i=0;i<56;i++){
            audioPath[i + 1] = "data/audio/" + audioDataSet.getString(pathX,i + 2);
        }
    }

    public static void giftCsvData() {                                   // 读取礼包表的相关数据
        int typeY = 0;
        int probabilityY = 1;
        int spinCountY = 2;
        // Unlike the effect and audio tables, these arrays are 0-based: index i comes from row i +
        // 1, in columns 0 to 2.
        spinType = new int[8];
        probability = new int[8];
        spinCount = new int[8];

        for (int i = 0; i < 8; i ++) {
            spinType[i] = giftDataSet.getInteger(typeY, i + 1);
            probability[i] = giftDataSet.getInteger(probabilityY, i + 1);
            spinCount[i] = giftDataSet.getInteger(spinCountY, i + 1);
        }
    }

    public static void loginCsvData() {
        int awardY = 4;
        int awardCountY = 5;
        // Holds 25 login entries from columns 4 and 5 of the gift sheet, rows 1 to 25. They are
        // kept as raw strings and parsed on demand.
        awardType = new String[25];
        awardCount = new String[25];

        for (int i = 0; i < 25; i ++) {
            awardType[i] = giftDataSet.getString(awardY, i + 1);
            awardCount[i] = giftDataSet.getString(awardCountY, i + 1);
        }
    }

    public static int[] getSpinType() {
        return spinType;
    }

    public static int[] getProbability() {
        return probability;
    }

    public static int[] getSpinCount() {
        return spinCount;
    }

    public static String getAudioPath(int num) {
        return audioPath[num];
    }

    public static String getEffectPath(int num){
        return effectPath[num];
    }

    public static boolean getEffectLoop(int num){
        return effectLoop[num];
    }         // 获取特效是否循环播放

    public String getState(){
        return state;
    }

    public String getTarget(){
        return target;
    }

    public String getTask(){
        return task;
    }

    public int getStep(){
        return step;
    }

    /**
     * Takes a 1-based entry number, so i = 1 reads awardType[0]. With the loaded 25-entry table,
     * any i outside 1 to 25 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] getAwardType(int i) {
        return setAward(awardType[i - 1], null);
    }

    public static int[] getAwardCount(int i) {
        return setAward(awardCount[i - 1], null);
    }

    public static void setAwardType(String[] awardtype) {
        awardType = awardtype;
    }

    public static void setAwardCount(String[] awardcount) {
        awardCount = awardcount;
    }

    public static String[] getAwardType() {
        return awardType;
    }

    public static String[] getAwardCount() {
        return awardCount;
    }

    /**
     * Reads the sheet again with the live level rather than returning the cached time field.
     */
    public int getTime(){
        return csvDataSet.getInteger(timeX,PlayerInfo.getLevel() + 1);
    }

    public int getBombCandyCount(){
        return bombCandyCount;
    }

    public int getBombCandy(){
        return bombCandy;
    }

    public String getCandy(){
        return candy;
    }

    public  int[] getNoCandyType(){
        // A single 0 in the cell is treated like an empty cell and reported as null.
        if (noCandyType != null && noCandyType.length == 1 && noCandyType[0] == 0) {
            return null;
        }
        return noCandyType;
    }

    public void setNoCandyType(int[] newNoCandyType){
        this.noCandyType = newNoCandyType;
    }

    public int[] getStarScore(){
        return starScore;
    }

    public void setStarScore(int[] newStarScore){
        this.starScore = newStarScore;
    }

    public int[] getTaskScore(){
        return taskScore;
    }

    public void setTaskScore(int[] newTaskScore){
        this.taskScore = newTaskScore;
    }

    public int[] getCandyType(){
        return candyType;
    }

    public void setCandyType(int[] newCandyType){
        this.candyType = newCandyType;
    }

    public String[] getTargetType(){
        return targetType;
    }

    public void setTargetType(String[] newTargetType){
        this.targetType = newTargetType;
    }

    /**
     * Splits on ';' and parses each piece, e.g. "10;20;30" gives {10, 20, 30} and "5" gives {5};
     * the incoming award value is never read. An empty string, or an empty piece as in "1;;2",
     * throws NumberFormatException.
     */
    public static int[] setAward(String InputValue,int[] award){
        if(InputValue.contains(";")){
            String[] InputValueSub = InputValue.split(";");
            award = new int[InputValueSub.length];
            for(int i = 0;i < InputValueSub.length;i++){
                award[i] = Integer.parseInt(InputValueSub[i]);
            }
        }
        else {
            award = new int[]{Integer.parseInt(InputValue)};
        }
        return award;
    }

    /**
     * 设置得分要求
     */
    public void setScore(String InputValue,int[] count,int type){         //将要求值分拆（如1,2,3星分别的要求值）
        // count is only a local reference, so the result reaches the field through the matching
        // setter. A type other than 1, 2 or 3 parses the text but stores nothing.
        if(InputValue.contains(";")){
            String[] InputValueSub = InputValue.split(";");
            count = new int[InputValueSub.length];
            for(int i = 0;i < InputValueSub.length;i++){
                count[i] = Integer.parseInt(InputValueSub[i]);
            }
            if(type == 1)setStarScore(count);
            else if(type == 2) setTaskScore(count);
            else if(type == 3) setNoCandyType(count);
        }
        else {
            count = new int[]{Integer.parseInt(InputValue)};
            if(type == 1) setStarScore(count);
            if(type == 2) setTaskScore(count);
            if(type == 3) setNoCandyType(count);
        }
    }

    /**
     * Parses the candy cell the same way as setScore and stores it through setCandyType, e.g.
     * "1;3;4" gives {1, 3, 4}. The candyType parameter serves only as a local.
     */
    private void parseCandyType(String InputValue,int[] candyType){
        if(InputValue.contains(";")){
            String[]InputValueSub = InputValue.split(";");
            candyType = new int[InputValueSub.length];
            for(int i = 0;i < InputValueSub.length;i++){
                candyType[i] = Integer.parseInt(InputValueSub[i]);
            }
            setCandyType(candyType);
        }
        else {
            int[] intcandy = new int[1];
            intcandy[0] = Integer.parseInt(InputValue);
            setCandyType(intcandy);
        }
    }

    /**
     * Splits the target cell into strings without parsing numbers, e.g. "x;y" gives {"x", "y"},
     * and stores the result through setTargetType.
     */
    private void setTargetTyp(String InputValue,String[] targetType){
        if(InputValue.contains(";")){
            String[] InputValueSub = InputValue.split(";");
            targetType = new String[InputValueSub.length];
            for(int i = 0;i < InputValueSub.length;i++){
                targetType[i] = InputValueSub[i];
            }
            setTargetType(targetType);
        }
        else {
            targetType = new String[]{InputValue};
            setTargetType(targetType);
        }
    }

}
