package com.obvefen.app.entity;

/**
 * A saved ECU report file: its name ("01".."06") and the folder under the ECU report path that
 * holds it.
 */
public class Transfer {
    private String name;
    private String foler;

    public Transfer() {
    }

    public Transfer(String name, String foler) {
        this.name = name;
        this.foler = foler;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFoler() {
        return foler;
    }

    public void setFoler(String foler) {
        this.foler = foler;
    }
}
