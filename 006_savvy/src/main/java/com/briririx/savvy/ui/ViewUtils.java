package com.briririx.savvy.ui;

public final class ViewUtils {
}
