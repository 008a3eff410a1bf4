package com.galsania.avlib;

public final class R {
    private R() { }
}
