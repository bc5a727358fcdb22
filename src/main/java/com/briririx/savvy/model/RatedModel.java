package com.briririx.savvy.model;

/**
 * A device model with its power rating (kW), as listed in a model selector.
 */
public class RatedModel extends Device$Model {

    private final double rating;

    public RatedModel(int id, String name, double rating) {
        super(id, name);
        this.rating = rating;
    }

    public double getRating() {
        return rating;
    }
}
