/*
 * Shows one orderable dish, passed as the parcelable "order" argument, and edits the application's
 * current cart for it. initCart reuses or creates that cart, then one size button per
 * RestaurantOrderType is built with its takeaway or delivery price. Clicking a size stores it in
 * the cart, selects only that button and recomputes the cost label. Below the sizes come buttons
 * that open RestaurantFragmentExtra and RestaurantFragmentNote, each first saving the cart back to
 * the application. Confirm appends the cart to the application's cart list, goes back and asks the
 * activity to refresh its cart count.
 */
package it.bratanix.library.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.model.RestaurantOrderType;
import it.bratanix.library.widget.RestaurantAppHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RestaurantFragmentOrderDetail extends SherlockFragment {

    private RestaurantOrder order;
    private ArrayList<RestaurantOrderType> types;
    private ArrayList<Button> orderButtons;

    /**
     * Layout params shared by the created bases and buttons. createSizeButton assigns a new
     * instance each time, and the extra and note rows reuse the last one.
     */
    private RelativeLayout.LayoutParams p;
    /**
     * Padding in pixels, read from a dimension resource in onCreateView; it is also the right
     * margin of each price label.
     */
    private int padding;
    
    private RestaurantCart cart;
    
    private RestaurantFragmentsInterface listener;

    private LinearLayout buttonsLayout;

    private TextView sizeCost;

    private TextView ingredients;

    private ImageButton confirm;
    
    private RelativeLayout extraBase;
    private RelativeLayout noteBase;

    /**
     * Set to at least two fraction digits, so a cost of 7.5 is shown as 7.50, with the separator
     * of the default locale.
     */
    private DecimalFormat df;
    private String TAG = "RestaurantFragmentOrderDetail";

    private class SizeButtonListener implements View.OnClickListener {

        private Button button;
        private RestaurantOrderType type;

        public SizeButtonListener(Button button, RestaurantOrderType type) {
            this.button = button;
            this.type = type;
        }

        @Override
        public void onClick(View v) {

            // Deselects every other size button so only one stays selected; the list holds only
            // the buttons added so far.
            for (int i = 0; i < orderButtons.size(); i++) {
                Button current = orderButtons.get(i);
                if (current != this.button)
                    current.setSelected(false);
            }
            this.button.setSelected(true);
            cart.setType(this.type);
            Log.d(TAG, this.type.getName());

            // The total is computed for a one-element list holding just this cart.
            ArrayList<RestaurantCart> clist = new ArrayList<RestaurantCart>();
            clist.add(cart);
            RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
            if (app.getTakeAway())
                sizeCost.setText(df.format(RestaurantAppHelper.getTotalCost(clist))
                        + " €");
            else
                sizeCost.setText(df.format(RestaurantAppHelper.getTotalCost(clist))
                        + " €");
            
            // On the first onCreateView, extraBase is still null during the performClick from
            // createSizeButton, because the extra row is built after all size buttons. The null
            // checks skip it then, and onCreateView hides the row itself.
            if (extraBase != null && cart.getType().getExtras().size() > 0)
                extraBase.setVisibility(View.VISIBLE);
            else if (extraBase != null && cart.getType().getExtras().size() == 0)
                extraBase.setVisibility(View.GONE);

        }
    }

    private RelativeLayout createButtonBase() {
        RelativeLayout b = new RelativeLayout(getSherlockActivity());
        b.setPadding(padding, padding, padding, padding);
        b.setLayoutParams(p);
        return b;
    }

    private Button createButton() {
        Button b = new Button(getSherlockActivity());
        b.setLayoutParams(p);
        b.setTextColor(Color.WHITE);
        return b;
    }

    private void createSizeButton(RestaurantOrderType type) {
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout b = this.createButtonBase();
        Button innerButton = this.createButton();
        innerButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.t2e_button_no_arrow));
        innerButton.setText(type.getName());
        b.addView(innerButton);

        innerButton.setOnClickListener(new SizeButtonListener(innerButton, type));
        // Reference comparison: only the very same type object as the cart's is clicked, which
        // selects it and fills the cost label. A new cart's type is types.get(0), so for a new
        // cart the first button is clicked.
        if (type == cart.getType())
            innerButton.performClick();
        // Added after the possible performClick, so that click's deselect loop does not see this
        // button.
        orderButtons.add(innerButton);

        TextView price = new TextView(getSherlockActivity());
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pp.setMargins(0, 0, padding, 0);
        pp.addRule(RelativeLayout.CENTER_VERTICAL);
        pp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        price.setTextColor(Color.WHITE);
        
        
        RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
        
        // The row price depends on the application's takeaway flag.
        if (app.getTakeAway())
            price.setText(df.format(type.getTakeAwayPrice()) + " €");
        else
            price.setText(df.format(type.getDeliveryPrice()) + " €");
        price.setLayoutParams(pp);
        b.addView(price);

        buttonsLayout.addView(b);

    }

    /**
     * Relies on the order having at least one type. A reused cart keeps its type and contents, and
     * its cost is shown at once. A new cart starts with the first type, no extras, count 1 and the
     * application's takeaway flag, and is registered as the current cart; its cost is filled in by
     * the first size button's click.
     */
    private void initCart() {
        RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
        cart = app.getCurrentCart();
        if (cart == null) {
            cart = new RestaurantCart();
            cart.setType(types.get(0));
            cart.setName(order.getName());
            cart.setExtras(new ArrayList<>());
            cart.setCount(1);
            cart.setTakeAway(app.getTakeAway());
            app.setCurrentCart(cart);
        } else {
            ArrayList<RestaurantCart> clist = new ArrayList<RestaurantCart>();
            clist.add(cart);
            if (app.getTakeAway())
                sizeCost.setText(df.format(RestaurantAppHelper.getTotalCost(clist))
                        + " €");
            else
                sizeCost.setText(df.format(RestaurantAppHelper.getTotalCost(clist))
                        + " €");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (getSherlockActivity() instanceof RestaurantFragmentsInterface)
            listener = (RestaurantFragmentsInterface) getSherlockActivity();
        
        padding = (int) getSherlockActivity().getResources().getDimension(
                R.dimen.order_buttons_padding);
        df = new DecimalFormat();
        df.setMinimumFractionDigits(2);

        View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);

        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.buttons_base);
        orderButtons = new ArrayList<Button>();

        ingredients = (TextView) rootView.findViewById(R.id.ingredients);
        sizeCost = (TextView) rootView.findViewById(R.id.sizeCost);

        confirm = (ImageButton) rootView.findViewById(R.id.confirm);

        Bundle arg = getArguments();

        if (arg != null) {
            // Without arguments, none of the order content, buttons or confirm action is set up.
            order = arg.getParcelable("order");
            types = order.getTypes();
            
            initCart();
            
            for (int i = 0; i < types.size(); i++) {
                this.createSizeButton(types.get(i));
            }

            ingredients.setText(order.getDesc());
            listener.setActionBarTitle(order.getName(), true, false);
            
            extraBase = this.createButtonBase();
            Button eb = this.createButton();
            eb.setBackgroundDrawable(getResources().getDrawable(R.drawable.t2e_button_arrow));
            eb.setText(getSherlockActivity().getString(R.string.extra_button_text));
            eb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
                    app.setCurrentCart(cart);
                    RestaurantFragmentExtra fragment = new RestaurantFragmentExtra();
                    listener.switchFragment(fragment);
                }
                
            });
            extraBase.addView(eb);
            buttonsLayout.addView(extraBase);
            
            // The extra row is visible only when the cart's current type offers extras; size
            // clicks update this afterwards.
            if (cart.getType().getExtras().size() == 0)
                extraBase.setVisibility(View.GONE);
            
            noteBase = this.createButtonBase();
            Button nb = this.createButton();
            nb.setBackgroundDrawable(getResources().getDrawable(R.drawable.t2e_button_arrow));
            nb.setText(getSherlockActivity().getString(R.string.note_button_text));
            nb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
                    app.setCurrentCart(cart);
                    RestaurantFragmentNote fragment = new RestaurantFragmentNote();
                    listener.switchFragment(fragment);
                }
                
            });
            noteBase.addView(nb);
            buttonsLayout.addView(noteBase);
            

            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
                    // Adds this cart to the application's list and stores the list back before
                    // navigating.
                    ArrayList<RestaurantCart> cl = app.getCart();
                    cl.add(cart);
                    app.setCart(cl);
                    getSherlockActivity().onBackPressed();
                    // Runs after onBackPressed, through the activity reference held by the
                    // application.
                    app.getActivityInstance().refreshCartOrdersAmount();
                }
            });

        }

        return rootView;

    }

}
