/*
 * The level for values 27 to 29, with the high resources. It keeps its value in its own valor
 * field and leaves Level's at 1.
 */
package model;

import com.jalvafen.mob.R;

public class LevelHigh extends Level {
    private int valor;

    public LevelHigh() {
        valor = 1;
    }

     public LevelHigh(Integer value){
        valor = value;
    }

    public int getValor() {
        return valor;
    }

    public int getFriendsBckShape(){
        return R.drawable.friends_high_drk_shape;
    }

    public int getdonut(){return R.drawable.donut_high;}
}
