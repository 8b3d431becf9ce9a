/*
 * A full-screen fragment for the like-parent screen that reports to its host activity through two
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

public class LikeParentFragment extends Fragment {

    View view;
    LPFragment lpFragment;
    ConstraintLayout parent;
    OnClickLPF onClickLPF;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.like_parents_fragment,container,false);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        parent = view.findViewById(R.id.parentLPF);
        parent.setOnClickListener(view1 -> {
            onClickLPF.onClickLPF();
        });
        lpFragment.onLPFragment("created");
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement both LPFragment and OnClickLPF; otherwise these casts
        // throw ClassCastException when the fragment is attached.
        Activity activity = (Activity) context;
        lpFragment = (LPFragment) activity;
        onClickLPF = (OnClickLPF) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the host hears "created" twice, once from onCreateView and once here.
        lpFragment.onLPFragment("created");
    }

    public interface LPFragment{
        void onLPFragment(String data);
    }
    public interface OnClickLPF{
        void onClickLPF();
    }
}
