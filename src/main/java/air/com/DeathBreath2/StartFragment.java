/*
 * Builds the start screen: it inflates the layout, hooks up each image button, and returns the
 * view for the host activity to show. Eight category buttons write a name into MainActivity's
 * selectedFromStart and then swap a BlowFragment into R.id.fragmentHolder; another button swaps in
 * an InstructionFragment instead. The exit button asks for confirmation before closing the
 * activity. A stored premium flag decides whether the remove-ads button is hidden or set up to
 * start an in-app purchase through the activity's mHelper.
 */
package air.com.DeathBreath2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class StartFragment extends Fragment {
	
	/**
	 * Set again from getFragmentManager() inside each click handler, so it holds whichever manager
	 * the last click used.
	 */
	private FragmentManager fragmentManager;
	private static final String TAG = "StartFragment";
	/**
	 * Public and stored on the instance, unlike the other buttons, so code outside this method can
	 * reach it after the view is built.
	 */
	public ImageButton removeAdsBTN;
	
	public StartFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_start, container,
				false);
		
		// Private to this app; the same file and key are read below to decide the remove-ads
		// state.
		final SharedPreferences prefDB = this.getActivity().getSharedPreferences("DeathBreath", Context.MODE_PRIVATE);
		
		ImageButton startBTN = (ImageButton) rootView.findViewById(R.id.imageButtonStart);
		ImageButton ashBTN = (ImageButton) rootView.findViewById(R.id.imageButtonAsh);
		ImageButton bioBTN = (ImageButton) rootView.findViewById(R.id.imageButtonBio);
		ImageButton buttBTN = (ImageButton) rootView.findViewById(R.id.imageButtonButt);
		ImageButton deathBTN = (ImageButton) rootView.findViewById(R.id.imageButtonDeath);
		ImageButton kissBTN = (ImageButton) rootView.findViewById(R.id.imageButtonKiss);
		ImageButton kittenBTN = (ImageButton) rootView.findViewById(R.id.imageButtonKitten);
		ImageButton winterBTN = (ImageButton) rootView.findViewById(R.id.imageButtonWinter);
		ImageButton intBTN = (ImageButton) rootView.findViewById(R.id.imageButtonINT);
		removeAdsBTN = (ImageButton) rootView.findViewById(R.id.imageButtonRemoveAds);
		ImageButton exitApp = (ImageButton) rootView.findViewById(R.id.imageButtonExit);
	
	
	/// OnCLick section
	intBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The replace is not added to the back stack, so pressing back does not bring this
			// screen back through the fragment manager.
			Fragment fragment = new InstructionFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
			
		}
	});
	
	
	startBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "start";

			// The cast assumes the host is MainActivity, and any other host throws
			// ClassCastException. The category name is stored on the activity before the swap.
			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	// This handler and the six that follow repeat the start pattern and differ only in the string
	// they store: "ash", "bio", "butt", "death", "kiss", "kitten", "winter".
	ashBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "ash";
			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	bioBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "bio";

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	buttBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "butt";

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	deathBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "death" ;

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	kissBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "kiss";

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	kittenBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "kitten";

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	winterBTN.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).selectedFromStart = "winter";

			Fragment fragment = new BlowFragment();
			fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.fragmentHolder, fragment).commit();
		}
	});
	
	exitApp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Because the dialog is cancelable, back or a tap outside dismisses it just as "No"
			// does.
			AlertDialog.Builder exitPopup = new AlertDialog.Builder(getActivity())
			.setTitle("Exit Death Breath?")
			.setCancelable(true);
			
			exitPopup.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Ends the whole host activity, not just this fragment.
					getActivity().finish();
				}
			});
			
			
			exitPopup.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
			
			AlertDialog alert = exitPopup.create();
			alert.show();
			
		}
	});
	
	/// OnClick Section Ends
	
	
	boolean booleanCHK = prefDB.getBoolean("mIsPremium", false);
	// A missing key reads as false, so a fresh install counts as not premium.
	Log.d(TAG, String.valueOf(booleanCHK));
	
	// The flag is read only when the view is created, so a change to it takes effect the next time
	// this view is built.
	if(booleanCHK){
		Log.d(TAG, "Premium");
		removeAdsBTN.setVisibility(View.GONE);
	}else{
		Log.d(TAG, "Not Premium");
		removeAdsBTN.setVisibility(View.VISIBLE);
		// The purchase listener is attached only in the non-premium branch; when premium, the
		// button is GONE and has no listener. The SKU, request code 10001 and extra string go to
		// mHelper, and the outcome goes to the activity's mPurchaseFinishedListener.
		removeAdsBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).mHelper.launchPurchaseFlow(getActivity(), "death_breath_no_ads", 10001, 
						((MainActivity)getActivity()).mPurchaseFinishedListener, "mypurchasetoken");
			}
		});
	}
	
		// Returned unattached for the framework to place in the container.
		return rootView;

	}
}
