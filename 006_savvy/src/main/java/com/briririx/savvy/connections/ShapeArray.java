package com.briririx.savvy.connections;

public class ShapeArray {
}
