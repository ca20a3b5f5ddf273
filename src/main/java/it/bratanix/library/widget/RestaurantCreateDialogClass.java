/*
 * Builds and shows the app's modal AlertDialogs: a plain message with one button, confirmations
 * for deleting cart entries, removing messages, deleting the account, saving a favourite place and
 * accepting an order delay. Each show helper starts from createDialog or createCustomViewDialog,
 * which return a dialog that neither the back key nor an outside tap can close. It then attaches a
 * positive button with setButton, often a negative one with setButton2, and shows the dialog. The
 * listeners call back into the passed fragment, activity or RestaurantApplication to change the
 * cart, the messages or the visible fragment.
 */
package it.bratanix.library.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantActivity;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterCartList;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.fragment.RestaurantFragmentConfirmOrder;
import it.bratanix.library.fragment.RestaurantFragmentMain;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.fragment.RestaurantFragmentOrder;
import it.bratanix.library.fragment.RestaurantFragmentRegistration;
import it.bratanix.library.fragment.RestaurantFragmentSettings;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantCart;

import java.util.ArrayList;

/**
 * The dialog helpers share this one static field, so only the most recently created dialog is
 * tracked; each button listener dismisses its own dialog.
 */
public class RestaurantCreateDialogClass {
	/**
	 * Reassigned by nearly every helper before it shows a dialog, and read back only in
	 * showLoadingDataErrorDialog.
	 */
	private static AlertDialog alert;

	/**
	 * Returns a dialog with only a message that the user cannot cancel. If anything throws while
	 * building, the Throwable is swallowed and the previous value of alert is returned, which may
	 * be null or an older dialog.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog createDialog(Context context, String message) {

		try {

			// The two-argument Builder constructor exists only from HONEYCOMB (API 11), so older
			// devices use the plain builder. With "<", API 11 itself gets THEME_TRADITIONAL.
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
				alert = new AlertDialog.Builder(context).create();
			else
				alert = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL).create();
			alert.setMessage(message);
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
		} catch (Throwable e) {

		}
		return alert;
		
	}

	/**
	 * Same non-cancelable setup as createDialog, but it uses the caller's view and title. The test
	 * here is ">", so API 11 takes the plain-builder branch, and there is no try/catch, so
	 * failures reach the caller.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog createCustomViewDialog(Context context, View view, String title) {

		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			alert = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL).setView(view).create();
		}
		else 
			alert = new AlertDialog.Builder(context).setView(view).create();

		alert.setTitle(title);
		
		alert.setCancelable(false);
		alert.setCanceledOnTouchOutside(false);
		return alert;
	}

	/**
	 * The alert parameter shadows the static field, so the button dismisses the dialog passed in
	 * even if another helper has since replaced the field.
	 */
	public static void setSimpleOkButton(final Context context, final AlertDialog alert) {

		alert.setCanceledOnTouchOutside(false);
		alert.setButton(context.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
	}


	public static void showNoConnectionDialog(Context context) {
		alert = createDialog(context,context.getString(R.string.dialog_no_internet_connection));	
		setSimpleOkButton(context,alert);
		alert.show();
	}

	/**
	 * price is formatted into the dialog_cart_confirm text. Yes returns to RestaurantFragmentMain
	 * through switchTitleFragment, and there is no negative button. If building fails, the error
	 * is swallowed and no dialog appears.
	 */
	public static void showConfirmDialog(final SherlockFragment fragment, int price,final RestaurantFragmentsInterface list) {

		try {

			alert = createDialog(fragment.getSherlockActivity(), fragment.getString(R.string.dialog_cart_confirm,price));
			alert.setButton(fragment.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					list.switchTitleFragment(new RestaurantFragmentMain());

				}
			});
			alert.show();

		} catch (Throwable e) {

		}
	}

	/**
	 * index must be a valid position in the fragment's cart list. An out-of-range index throws
	 * inside the click listener, which runs after this try block has already returned.
	 */
	public static void showDeleteOneDialog(final int index,final RestaurantFragmentCart fragment) {

		alert = RestaurantCreateDialogClass.createDialog(fragment.getSherlockActivity(), fragment.getString(R.string.dialog_cart_delete_current));
		try {
			alert.setButton(fragment.getString(R.string.app_yes), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					// The order matters: remove the entry, give the list to the fragment and the
					// application, recompute the total, rebuild the adapter, then refresh the
					// activity's cart count so that it matches the shorter list. Example: a cart
					// of three entries with index 1 keeps entries 0 and 2.
					ArrayList<RestaurantCart> list = fragment.getCartList();
					list.remove(index);
					fragment.setCartList(list);
					((RestaurantApplication)fragment.getSherlockActivity().getApplication()).setCart(list);
					fragment.setTotalCost(list);
					fragment.setListAdapter(new RestaurantAdapterCartList(fragment,list));
					((RestaurantApplication)fragment.getSherlockActivity().getApplication()).getActivityInstance().refreshCartOrdersAmount();

				}
			});

			alert.setButton2(fragment.getString(R.string.app_no), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (Throwable e) {

		}

	}

	public static void showTrashDialog(final RestaurantFragmentCart fragment) {

		try {
			alert = RestaurantCreateDialogClass.createDialog(fragment.getSherlockActivity(), fragment.getString(R.string.dialog_cart_reject));				
			alert.setButton(fragment.getString(R.string.app_yes), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// A new empty list replaces the cart in the fragment and the application,
					// followed by the same refresh sequence as a single delete.
					ArrayList<RestaurantCart> list = new ArrayList<RestaurantCart>();
					fragment.setCartList(list);
					((RestaurantApplication)fragment.getSherlockActivity().getApplication()).setCart(list);
					fragment.setTotalCost(list);
					fragment.setListAdapter(new RestaurantAdapterCartList(fragment,list));
					((RestaurantApplication)fragment.getSherlockActivity().getApplication()).getActivityInstance().refreshCartOrdersAmount();


				}
			});

			alert.setButton2(fragment.getString(R.string.app_no), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (Throwable e) {

		}
	}

	/**
	 * There is no negative button, and the dialog cannot be cancelled. Yes calls switchFragment
	 * with a new RestaurantFragmentSettings.
	 */
	public static void showSettingsDialog(final SherlockFragment fragment, final RestaurantFragmentsInterface list) {

		alert = RestaurantCreateDialogClass.createDialog(fragment.getSherlockActivity(), fragment.getString(R.string.settings_dialog));
		alert.setButton(fragment.getString(R.string.app_yes), new OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				list.switchFragment(new RestaurantFragmentSettings());

			}
		});


		alert.show();
	}

	public static void showLoadingDataErrorDialog(final RestaurantActivity context) {

		// Any dialog that is still showing and was the last one stored in alert, not just an
		// earlier error dialog, blocks a new one. Yes finishes the activity.
		if (alert == null || !alert.isShowing()) {
			alert = createDialog(context,context.getString(R.string.dialog_load_data_error));
			alert.setCanceledOnTouchOutside(false);
			alert.setButton(context.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					context.finish();
				}

			});
			alert.show();
		}
	}

	/**
	 * Yes empties the application cart, refreshes the count, stores flag through setTakeAway, then
	 * opens RestaurantFragmentOrder with arg as its arguments.
	 */
	public static void showDeleteCurrentOrderDialog(final RestaurantActivity context, final Bundle arg,final RestaurantFragmentsInterface listener ,final boolean flag) {

		alert = createDialog(context,context.getString(R.string.dialog_delete_current_orders));
		alert.setCanceledOnTouchOutside(false);
		alert.setButton(context.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				((RestaurantApplication)context.getApplication()).setCart(new ArrayList<RestaurantCart>());
				context.refreshCartOrdersAmount();
				((RestaurantApplication)context.getApplication()).setTakeAway(flag);
				SherlockFragment delivery = new RestaurantFragmentOrder();
				delivery.setArguments(arg);
				listener.switchFragment(delivery);

			}


		});
		alert.setButton2(context.getString(R.string.app_no), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	public static void showEnableProviderDialog(final Context context, String message) {

		alert = createDialog(context,message);
		alert.setCanceledOnTouchOutside(false);
		alert.setButton(context.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location-source settings screen with the caller's context
				// before the dialog closes.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				dialog.dismiss();

			}
		});
		alert.setButton2(context.getString(R.string.app_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		alert.show();
	}

	public static void showRemoveMessagesDialog(final RestaurantFragmentMessage parent, final ArrayList<RestaurantAppMessage> listToRemove) {

		// An empty listToRemove picks the "trash all" text and any other list picks the "trash
		// selected" text. Either way the same list goes to removeMessages, so the messages manager
		// decides what an empty list removes.
		if (listToRemove.size() == 0)
			alert = createDialog(parent.getSherlockActivity(),parent.getSherlockActivity().getString(R.string.dialog_trash_all_msg));
		else 
			alert = createDialog(parent.getSherlockActivity(), parent.getSherlockActivity().getString(R.string.dialog_trash_sel_msg));

		alert.setButton(parent.getString(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((RestaurantApplication)parent.getSherlockActivity().getApplication()).getActivityInstance().getMessagesManager().removeMessages(listToRemove);
				parent.refreshList();
			}
		});


		alert.setButton2(parent.getString(R.string.app_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		alert.setCanceledOnTouchOutside(false);
		alert.show();

	}

	public static void showDeleteAccDialog(final RestaurantFragmentSettings parent) {

		// The password is read from the EditText only when Yes is clicked and is passed as plain
		// text to deleteAccount.
		final View view = LayoutInflater.from(parent.getSherlockActivity()).inflate(R.layout.dialog_remove_account, null);
		final EditText pass = (EditText) view.findViewById(R.id.password);
		
		alert = createCustomViewDialog(parent.getSherlockActivity(), view, parent.getString(R.string.dialog_delete_account_title));
		alert.setCancelable(false);
		alert.setMessage(parent.getString(R.string.dialog_delete_account_body));
		alert.setCanceledOnTouchOutside(false);
		alert.setButton(parent.getString(R.string.app_yes), new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
				parent.deleteAccount(pass.getText().toString());
				dialog.dismiss();
				
		
			}
		});
		alert.setButton2(parent.getString(R.string.app_no), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	public static void showRegisteredDialog(final RestaurantFragmentRegistration parent,String message) {
		alert = createDialog(parent.getSherlockActivity(), message);
		alert.setCanceledOnTouchOutside(false);
		alert.setButton(parent.getString(R.string.app_yes), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			
				// After the dialog closes, the activity's back action leaves the registration
				// screen.
				parent.getSherlockActivity().onBackPressed();
			}
		});
		

		alert.show();
	}

	/**
	 * Yes calls saveToFav on the confirm-order fragment. No only closes the dialog.
	 */
	public static void showSetFavPlaceDialog(final RestaurantFragmentConfirmOrder parent) {

		alert = createDialog(parent.getSherlockActivity(), parent.getString(R.string.dialog_set_as_default));
		
		alert.setButton(parent.getString(R.string.app_yes), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		
				parent.saveToFav();
				dialog.dismiss();

			}
		});
		
		alert.setButton2(parent.getString(R.string.app_no), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * The context and all strings come from RestaurantApplication.getActivityInstance(), so an
	 * activity instance must already be set. id and delay fill the dialog_delay_order text, and
	 * Yes passes listener, id and app to RestaurantDAO.acceptDelay.
	 */
	public static void showDelayOrderDialog(final RestaurantApplication app,final RestaurantHttpDataFetecher listener, final String id, String delay) {

		alert = createDialog(RestaurantApplication.getActivityInstance(), RestaurantApplication.getActivityInstance().getString(R.string.dialog_delay_order,id,delay));
		alert.setCanceledOnTouchOutside(false);
		alert.setButton(RestaurantApplication.getActivityInstance().getString(R.string.app_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				RestaurantDAO.acceptDelay(listener,id,app);
				
			}
		});
		alert.setButton2(RestaurantApplication.getActivityInstance().getString(R.string.app_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


		// The flag is written before the user answers, so it is set whichever button is pressed.
		// Example: id "42" stores order_delay_42 = true. commit writes synchronously.
		RestaurantApplication.getActivityInstance().getMessagesManager().getPref().edit().putBoolean("order_delay_"+id, true).commit();
		alert.show();
	}


}
