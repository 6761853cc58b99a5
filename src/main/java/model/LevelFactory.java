/*
 * Maps a level value to a Level subclass: 0–13 rookie, 14–21 regular, 22–26 mid, 27–29 high, and
 * 30 or more god.
 */
package model;

public class LevelFactory {
    public Level createLevel(Integer value){
        if (value>=0 && value<=13){
            return new LevelRookie(value);
        }
        if (value>=14 && value<=21){
            return new LevelRegular(value);
        }
        if (value>=22 && value<=26){
            return new LevelMid(value);
        }
        if (value>=27 && value<=29){
            return new LevelHigh(value);
        }
        if (value>=30){
            return new LevelGod(value);
        }

        // Negative values land here. A null value fails on unboxing before any check.
        return new LevelRookie(value);
    }


}
