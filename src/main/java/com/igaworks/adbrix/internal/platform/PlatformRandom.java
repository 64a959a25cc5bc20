package com.igaworks.adbrix.internal.platform;

import java.util.Random;

/** A source of random numbers backed by a java.util.Random the platform provides. */
public abstract class PlatformRandom {
    public abstract Random getRandom();
}
