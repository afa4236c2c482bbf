/*
 * Shows the instruction layout, and its back button swaps a new StartFragment into the
 * fragmentHolder container.
 */
package air.com.DeathBreath2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class InstructionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instruction, container, false);

        ImageButton backBTN = (ImageButton) rootView.findViewById(R.id.buttonBackInt);

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new StartFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // The replace is not added to the back stack, so the system back key does not
                // return here. MainActivity.onBackPressed handles this screen separately.
                fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
            }
        });

        return rootView;
    }
}
