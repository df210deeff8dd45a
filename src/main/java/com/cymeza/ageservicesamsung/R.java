package com.cymeza.ageservicesamsung;

public final class R {
    private R() {} // Prevent instantiation
}
