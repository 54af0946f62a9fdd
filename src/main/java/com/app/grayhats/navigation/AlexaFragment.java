/*
 * Shows the Alexa setup image and a link that opens AlexaFaqFragment in place of this screen. It
 * sets the shared HomeActivity toolbar title to "Amazon Alexa Setup" each time its view is
 * created.
 */
package com.app.grayhats.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.bumptech.glide.Glide;

public class AlexaFragment extends Fragment {
    ImageView img_alexa;
    TextView tv_fAQ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alexa, container, false);


        img_alexa = (ImageView) rootView.findViewById(R.id.img_alexa);
        tv_fAQ = (TextView) rootView.findViewById(R.id.tv_fAQ);

        tv_fAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new AlexaFaqFragment();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Replaces whatever R.id.container holds. Adding the transaction to the back stack
                // lets Back bring this fragment back, and its onCreateView then resets the toolbar
                // title.
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                //commit transaction
                fragmentTransaction.commit();
            }
        });
        Glide.with(this).load(R.drawable.alexasetup).into(img_alexa);
        HomeActivity.tv_toolbar.setText("Amazon Alexa Setup");
        return rootView;
    }
}
