package com.briririx.savvy.model;

/**
 * Empty package-private class with no members.
 */
class Placeholder {}
