/*
 * Copies a string to the system clipboard as unlabeled plain text and, when the toast text is
 * non-empty, shows that text as a short Toast on the given activity.
 */
package com.cymeza.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ClipboardApi {
    public static void CopyLink(String linkCode, String toast, Activity activity) {
        ClipData clip = ClipData.newPlainText("", linkCode);

        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        if(!toast.equals(""))
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }
}
