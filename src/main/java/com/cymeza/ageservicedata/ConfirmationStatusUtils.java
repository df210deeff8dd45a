/*
 * Maps textual user status names to the integer confirmation codes carried in the age JSON.
 */
package com.cymeza.ageservicedata;

import java.util.Objects;

public class ConfirmationStatusUtils {

    public static String VERIFIED_STR = "VERIFIED";
    public static String DECLARED_STR = "DECLARED";
    public static String SUPERVISED_STR = "SUPERVISED";
    public static String SUPERVISED_APPROVAL_PENDING_STR = "SUPERVISED_APPROVAL_PENDING";
    public static String SUPERVISED_APPROVAL_DENIED_STR = "SUPERVISED_APPROVAL_DENIED";

    /**
     * The codes do not follow the order in which the names are declared: DECLARED is 5 and UNKNOWN
     * is 4, so the numbers, not their positions, define the mapping.
     */
    public static int VERIFIED = 0;
    public static int DECLARED = 5;
    public static int SUPERVISED = 1;
    public static int SUPERVISED_APPROVAL_PENDING = 2;
    public static int SUPERVISED_APPROVAL_DENIED = 3;
    public static int UNKNOWN = 4;

    /**
     * Matching is exact and case-sensitive. Null yields null, while any other unmatched string,
     * including "" or "verified", yields UNKNOWN (4).
     */
    public static Integer ToStatusCode(String status) {
        if (status == null)
            return null;
        if (Objects.equals(status, VERIFIED_STR))
            return VERIFIED;
        if (Objects.equals(status, DECLARED_STR))
            return DECLARED;
        if (Objects.equals(status, SUPERVISED_STR))
            return SUPERVISED;
        if (Objects.equals(status, SUPERVISED_APPROVAL_PENDING_STR))
            return SUPERVISED_APPROVAL_PENDING;
        if (Objects.equals(status, SUPERVISED_APPROVAL_DENIED_STR))
            return SUPERVISED_APPROVAL_DENIED;

        return UNKNOWN;
    }
}
