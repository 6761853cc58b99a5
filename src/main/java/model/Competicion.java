package model;

import java.io.Serializable;

/**
 * A competition of a sport. The id -99 stands for the whole sport.
 */
public class Competicion implements Serializable {

    private Integer id;
    private String name;
    private String flag_url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag_url() {
        return flag_url;
    }

    public void setFlag_url(String flag_url) {
        this.flag_url = flag_url;
    }
}
