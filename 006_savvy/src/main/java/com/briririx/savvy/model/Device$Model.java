package com.briririx.savvy.model;

public class Device$Model {
}
