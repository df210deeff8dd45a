package com.cymeza.ageservice;

public final class R {
    private R() {}
}
