package com.briririx.savvy.connections;

/**
 * A screen size preset for the operator panel window (one line of data/displaySizes.txt):
 * width is the longer side; kind 0 HMI, 1 smartphone, 2 tablet.
 */
class DisplaySize {

    final String name;
    final String resolution;
    final double scale;
    final int width;
    final int height;
    final int kind;

    DisplaySize(String name, String resolution, double scale, int width, int height, int kind) {
        this.name = name;
        this.resolution = resolution;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name + " (" + resolution + ")";
    }
}
