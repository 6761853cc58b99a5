/*
 * Base sport type, with id, name, icon URL and a selection flag. Subclasses override the resource
 * getters to give each sport its own look. Identity depends only on the id: equals and hashCode
 * both use it, so sports with the same id match in sets and maps.
 */
package model;

import com.jalvafen.mob.R;

import java.io.Serializable;

/**
 * Base
 */
public class Sport implements Serializable
{
    private int id;
    private String name;
    private String mobile_icon_url;
    private boolean selected = false;

    public Sport(){}


    /**
     * Copies every field, including the selection flag. Subclasses use it to turn a generic Sport
     * into their own type.
     */
    protected Sport(Sport s)
    {
        id = s.getId();
        name = s.getName();
        mobile_icon_url = s.getMobile_icon_url();
        selected = s.isSelected();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String v) {
        this.name = v;
    }

    public String getMobile_icon_url() {
        return mobile_icon_url;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Any Sport subclass with the same id is equal, so an Others and a plain Sport with id 3
     * match. Null gives false through the instanceof check.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Sport)) return false;
        Sport s = (Sport)obj;

        return s.getId() == getId();
    }

    /**
     * Returns the id itself, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMobile_icon_url(String v) {
        this.mobile_icon_url = v;
    }

    /**
     * These resource getters are the defaults for any sport type without its own subclass.
     */
    public int getItemMenuBackground(){
        return R.drawable.bluesport;
    }

    public int getCircleColor(){
        return R.drawable.circle_gray_color;
    }

    public int getDefaultColor(){
        return R.color.others;
    }

    public int getDefaultIcon(){
        return R.drawable.ic_settings_white_24dp;
    }

    public int getDetalleEventoBackground(){
        return R.drawable.evento_competicion_otros_shape;
    }

    public int getDrawableProgressBar(){
        return R.drawable.progress_others_shape;
    }

    public int getDrawableProgressBarBck(){
        return R.drawable.progress_bar_others_bck;
    }

    public int getDrawableThumbProgressBar(){
        return R.drawable.thumb_others_progress_bar;
    }

    public int getDrawablebuttonBck(){
        return R.drawable.button_others_bck;
    }

    public int getHelpText(){
        return R.string.event_help_others;
    }

    public int getStrokeShape(){
        return R.drawable.cell_stroke_others;
    }
}
