/* Stand-in for Google Play Games' client (see Games): it keeps the view its popups show on. */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {

    private View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public View getViewForPopups() {
        return viewForPopups;
    }
}
