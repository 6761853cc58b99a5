/*
 * The level for values 14 to 21, using the regular shape and donut. Its valor shadows Level's, so
 * only getValor here sees it.
 */
package model;

import com.jalvafen.mob.R;

public class LevelRegular extends Level {
    private int valor;

    public LevelRegular() {
        valor = 1;
    }

    public LevelRegular(Integer value){
        valor = value;
    }

    public int getValor() {
        return valor;
    }

    public int getFriendsBckShape(){
        return R.drawable.friends_regular_drk_shape;
    }

    public int getdonut(){
        return R.drawable.donut_regular;
    }
}
