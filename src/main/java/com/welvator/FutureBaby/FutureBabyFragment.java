/*
 * A full-screen fragment for the future-baby screen that reports to its host activity through two
 * interfaces. A tap anywhere on the root layout is forwarded to the host. When its view is created
 * and again on every resume, it sends "created" to the host.
 */
package com.welvator.FutureBaby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

public class FutureBabyFragment extends Fragment{

    View view;
    FBFragment fbFragment;
    OnClickFBF onClickFBF;
    ConstraintLayout parent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.future_baby_fragment,container,false);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        parent = view.findViewById(R.id.parentFBF);
        parent.setOnClickListener(view1 -> {
            onClickFBF.onClickFBF();
        });
        fbFragment.onFBFragment("created");
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement both FBFragment and OnClickFBF; otherwise these casts
        // throw ClassCastException when the fragment is attached.
        Activity activity = (Activity) context;
        fbFragment = (FBFragment) activity;
        onClickFBF = (OnClickFBF) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the host hears "created" twice, once from onCreateView and once here.
        fbFragment.onFBFragment("created");
    }

    public interface FBFragment{
        void onFBFragment(String data);
    }
    public interface OnClickFBF{
        void onClickFBF();
    }
}
