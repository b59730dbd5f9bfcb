/*
 * Shares an existing image file, with a message, through the system chooser by exposing it as a
 * FileProvider content URI with a temporary read grant; a missing path makes the call do nothing.
 */
package com.melletia;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Share {
    public static void share(String _path, String _message) {
        File path = new File(_path);
        if (!path.exists()) {
            return;
        }

        // The authority must match a provider declared for the app that covers this path, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(),
                                 "com.melletia.icepixel.tapeit.fileprovider",
                                 path);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, _message);
        Cocos2dxActivity.getContext().startActivity(Intent.createChooser(intent, "Tape it Up!"));
    }
}
