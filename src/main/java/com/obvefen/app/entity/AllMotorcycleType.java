/*
 * Holds ten named lists of strings, each behind a plain getter and setter with no checks. Each
 * list is null until its setter is called, because no field is initialised.
 */
package com.obvefen.app.entity;

import java.util.List;

public class AllMotorcycleType {
    private List<String> AfterTreatment;
    private List<String> Electronic;
    private List<String> Engine;
    private List<String> Mechanical;
    private List<String> NER;
    private List<String> Natural;
    private List<String> Obd;
    private List<String> Reflash;
    private List<String> Vehicle;
    private List<String> Obvefen;

    /**
     * Getters return the stored list itself, so changes a caller makes to it are seen through this
     * object.
     */
    public List<String> getElectronic() {
        return Electronic;
    }

    /**
     * Setters keep the caller's list by reference rather than copying it.
     */
    public void setElectronic(List<String> electronic) {
        Electronic = electronic;
    }

    public List<String> getAfterTreatment() {
        return AfterTreatment;
    }

    public void setAfterTreatment(List<String> afterTreatment) {
        AfterTreatment = afterTreatment;
    }

    public List<String> getReflash() {
        return Reflash;
    }

    public void setReflash(List<String> reflash) {
        Reflash = reflash;
    }

    public List<String> getObd() {
        return Obd;
    }

    public void setObd(List<String> obd) {
        Obd = obd;
    }

    public List<String> getMechanical() {
        return Mechanical;
    }

    public void setMechanical(List<String> mechanical) {
        Mechanical = mechanical;
    }

    public List<String> getEngine() {
        return Engine;
    }

    public void setEngine(List<String> engine) {
        Engine = engine;
    }

    public List<String> getNatural() {
        return Natural;
    }

    public void setNatural(List<String> natural) {
        Natural = natural;
    }

    public List<String> getVehicle() {
        return Vehicle;
    }

    public void setVehicle(List<String> vehicle) {
        Vehicle = vehicle;
    }

    public List<String> getNER() {
        return NER;
    }

    /**
     * Needs this. because the parameter has the same name as the field, unlike the other setters.
     */
    public void setNER(List<String> NER) {
        this.NER = NER;
    }

    public List<String> getObvefen() {
        return Obvefen;
    }

    public void setObvefen(List<String> obvefen) {
        Obvefen = obvefen;
    }
}
