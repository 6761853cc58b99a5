/*
 * The level for 0 to 13 and for negative values, with the rookie resources. Its own valor shadows
 * Level's, which stays 1.
 */
package model;

import com.jalvafen.mob.R;

public class LevelRookie extends Level {
    private int valor;

    public LevelRookie() {
        valor = 1;
    }

    public LevelRookie(Integer value){
        valor = value;
    }

    public int getValor() {
        return valor;
    }

    public int getFriendsBckShape(){
        return R.drawable.friends_rookie_drk_shape;
    }

    public int getdonut(){return R.drawable.donut_rookie;}
}
