package com.briririx.savvy.model;

public class LabelledModel extends Device$Model {
}
