/*
 * A full-screen fragment for the baby-name screen that reports to its host activity through two
 * interfaces. When its view is created and again on every resume, it sends "created" to the host.
 * A tap anywhere on the root layout is forwarded to the host.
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

public class BabyNameFragment extends Fragment {

    View view;
    BNFragment bnFragment;
    OnClickBNF onClickBNF;
    ConstraintLayout parent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.baby_name_fragment,container,false);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        bnFragment.onBNFragment("created");
        parent = view.findViewById(R.id.parentBNF);
        parent.setOnClickListener(view1 -> {
            onClickBNF.onclickBNF();
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement both BNFragment and OnClickBNF; otherwise these casts
        // throw ClassCastException when the fragment is attached.
        Activity activity = (Activity) context;
        bnFragment = (BNFragment) activity;
        onClickBNF = (OnClickBNF) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the host hears "created" twice, once from onCreateView and once here.
        bnFragment.onBNFragment("created");
    }

    public interface BNFragment{
        void onBNFragment(String data);
    }

    public interface OnClickBNF{
        void onclickBNF();
    }
}
