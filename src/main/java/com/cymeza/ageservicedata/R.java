package com.cymeza.ageservicedata;

public final class R {
    private R() {} // Prevent instantiation
}
