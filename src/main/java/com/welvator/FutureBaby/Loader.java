/*
 * A plain dialog with no title bar that shows the advertisement_loader layout. LikeParents uses it
 * as a non-cancelable loading cover while a picked picture is decoded and checked for faces.
 */
package com.welvator.FutureBaby;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public class Loader extends Dialog {

    /**
     * Kept from the constructor so onCreate can get the layout inflater from it.
     */
    private Context mContext;

    public Loader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.advertisement_loader,
                findViewById(R.id.loading_cont));
        setContentView(layout);
    }
}
