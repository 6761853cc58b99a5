/*
 * A base level holding one value, 1 by default, with the rookie friends shape and the settings
 * donut as its resources.
 */
package model;

import com.jalvafen.mob.R;

public class Level {
    private int valor;

    public Level() {
        valor = 1;
    }

    public Level(Integer value){
        valor = value;
    }

    public int getValor() {
        return valor;
    }

    public int getFriendsBckShape(){
        return R.drawable.friends_rookie_drk_shape;
    }

    public int getdonut(){
        return R.drawable.donut_settings;
    }
}
