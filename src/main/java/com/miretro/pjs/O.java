package com.miretro.pjs;

/**
 * EntityStore的简称
 */
public class O extends EntityStore {
}
