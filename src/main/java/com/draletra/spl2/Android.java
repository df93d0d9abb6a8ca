/*
 * Shows a long toast whose text is built at runtime by joining five Base64 fragments in order and
 * decoding them.
 */
package com.draletra.spl2;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

public class Android {

    public static void showToast(Context context){

        final  String ENCODED_PART_1 = "TW9kIEFQSyBj";
        final String ENCODED_PART_2 = "cmVhdGVkIGJ5";
        final String ENCODED_PART_3 = "IEBzb2JvZ2Ft";
        final String ENCODED_PART_4 = "ZXIgfCB3d3cu";
        final String ENCODED_PART_5 = "cGxhdGlubW9kcy5jb20=";

        // The fragments are joined before decoding, so reordering them changes the decoded text.
        byte[] data = Base64.decode(ENCODED_PART_1.concat(ENCODED_PART_2).concat(ENCODED_PART_3).concat(ENCODED_PART_4).concat(ENCODED_PART_5), Base64.DEFAULT);
        // new String(data) decodes the bytes with the platform default charset.
        Toast.makeText(context, new String(data), Toast.LENGTH_LONG).show();

    }

}
