// Part of the stand-in for Play's in-app review (see ReviewManagerFactory.java).
package com.google.android.play.core.review;

public final class ReviewInfo {
}
