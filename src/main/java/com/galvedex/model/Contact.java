/*
 * A mutable holder that is filled through setters after the no-argument constructor. Each field
 * stays null until it is set, and nothing here checks the values given.
 */
package com.galvedex.model;

/**
 * Internal class. A friend read from the Facebook friends list.
 */
public class Contact {

    private String id;
    private String name;
    private String urlFoto;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlFoto() {
        return urlFoto;
    }

    public void setUrlFoto(String urlFoto) {
        this.urlFoto = urlFoto;
    }
}
