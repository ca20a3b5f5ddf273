/*
 * Shows one news item picked from the application's news list by the "index" argument: its title,
 * its date reformatted through the two date patterns, and its content rendered from HTML. When the
 * hosting activity implements RestaurantFragmentsInterface, it also gets the news title for the
 * action bar.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppNews;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RestaurantFragmentNewsDetail extends SherlockFragment {

	private RestaurantAppNews model;
	
	private String TAG = "FragmentNews";

	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvContent;
	
	/**
	 * Parses the stored date string; "HH" is the 0-23 hour field.
	 */
	private SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Output pattern. Parsing with the input pattern yields an instant, and formatting it here
	 * renders it in the device's default time zone, so the shown hour can differ from the stored
	 * one.
	 */
	private SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	private RestaurantFragmentsInterface listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Debug output only: logs the expire date of every entry in the application's message
		// list.
		for (int i=0;i<RestaurantApplication.getMessages().size();i++) {
			Log.d(TAG,RestaurantApplication.getMessages().get(i).getExpireDate() );
		}
		
		if (getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface) getSherlockActivity();
		
		View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
		
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvDate = (TextView) rootView.findViewById(R.id.tv_date);
		tvContent = (TextView) rootView.findViewById(R.id.tv_content);
		
		Bundle bundle = getArguments();
		
		// Without arguments no item is chosen, and the inflated layout is returned with its
		// default texts.
		if (bundle != null) {
			
			int index = bundle.getInt("index");
			model = RestaurantApplication.getNews().get(index);
			tvTitle.setText(model.getTitle());
			
			try {
				// On a ParseException the date view keeps its layout text, while title and content
				// are still filled.
				tvDate.setText(sdfOut.format(sdfIn.parse(model.getDate())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			tvContent.setText(Html.fromHtml(model.getContent()));
			
			listener.setActionBarTitle(model.getTitle(), false, false);
		}
		
		return rootView;
		
	}
	
}
