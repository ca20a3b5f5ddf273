/*
 * Edits the free-text note of the cart the application holds as its current cart. onCreateView
 * fetches that cart and pre-fills the text box with any existing note. The confirm button calls
 * setNote, which copies the box text into the cart and hands the cart back to the application,
 * then triggers the activity's back navigation.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantCart;

public class RestaurantFragmentNote extends SherlockFragment {
    
    /**
     * Static, so it is shared by every instance of this fragment; each onCreateView replaces it
     * with the application's current cart.
     */
    private static RestaurantCart cart;

    private static EditText editBox;

    private ImageButton confirm;

    private RestaurantFragmentsInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getSherlockActivity() instanceof RestaurantFragmentsInterface)
            listener = (RestaurantFragmentsInterface) getSherlockActivity();
        
        RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
        cart = app.getCurrentCart();

        View rootView = inflater.inflate(R.layout.fragment_note, container, false);

        editBox = (EditText) rootView.findViewById(R.id.edit_note);
        confirm = (ImageButton) rootView.findViewById(R.id.confirm);
        
        if (cart.getNote() != null) {
            editBox.setText(cart.getNote());
        }
        
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The note is saved before going back, so the previous screen reads the updated
                // cart.
                setNote();
                getSherlockActivity().onBackPressed();
            }
            
        });
        
        listener.setActionBarTitle(getString(R.string.actionbar_note_title), false, false);

        return rootView;
    }

    /**
     * Stores even an empty string as the note, replacing any previous one. Must run after
     * onCreateView has set cart and editBox.
     */
    public void setNote() {
        cart.setNote(editBox.getText().toString());
        RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
        app.setCurrentCart(cart);

    }
}
