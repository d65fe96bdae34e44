/*
 * Fragment that only inflates the notifications layout and sets the host activity's title to
 * "Notifications".
 */
package bravabex.nailed.them;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NotificationsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // With a null parent, the root layout params from the XML are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_notifications,null);
        getActivity().setTitle("Notifications");
        return view;
    }
}
