package com.draletra.spl2;

/*
Empty abstract class with no members.
 */
public abstract class AbstractPlaceholder {

}
