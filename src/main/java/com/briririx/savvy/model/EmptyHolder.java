package com.briririx.savvy.model;

/**
 * Has no members.
 */
class EmptyHolder
{
}
