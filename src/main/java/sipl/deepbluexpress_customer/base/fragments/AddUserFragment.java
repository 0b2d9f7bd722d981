/*
 * Inflates the fragment_add_user layout into the container without attaching it, leaving
 * attachment to the fragment manager; it adds no listeners, state or network calls.
 */
package sipl.deepbluexpress_customer.base.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sipl.deepbluexpress_customer.R;

public class AddUserFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_user,container,false);
    }
}
