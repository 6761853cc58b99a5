package model;

import java.util.Date;

/**
 * A user's entry in a pick sheet: right and wrong picks and the prize won.
 */
public class BetQuiniela {

    private int rights;
    private int wrongs;
    private double prize;
    private Quiniela quiniela;
    private Date createdDate;

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getWrongs() {
        return wrongs;
    }

    public void setWrongs(int wrongs) {
        this.wrongs = wrongs;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }

    public void setQuiniela(Quiniela quiniela) {
        this.quiniela = quiniela;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
