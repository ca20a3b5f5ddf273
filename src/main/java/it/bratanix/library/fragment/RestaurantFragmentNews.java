/*
 * Loads the news list from the server and shows it once loading ends, with a progress bar until
 * then. onCreateView sets up the list and starts RestaurantDAO.getNews with this fragment as the
 * fetcher. onDataFetched parses the JSON reply, stores the items in RestaurantApplication and sets
 * the adapter, while a failure or a parse error only hides the bar. A tap passes just the row
 * position to RestaurantFragmentNewsDetail.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterNewsList;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantFragmentNews extends SherlockFragment implements RestaurantHttpDataFetecher{

	private RestaurantFragmentsInterface listener;
	private String TAG = "FragmentNews";
	private ListView list;
	private ArrayList<RestaurantAppNews> dataList;
	private ProgressBar bar;
	/**
	 * Handed out through getHandler; it only logs the messages it receives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "handle message");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Only logs each message's expire date.
		for(int i=0;i<RestaurantApplication.getMessages().size();i++){
			Log.d(TAG, RestaurantApplication.getMessages().get(i).getExpireDate());
		}
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface) getSherlockActivity();


		View v = inflater.inflate(R.layout.fragment_news,
				parent, false);
		list = (ListView) v.findViewById(R.id.list);
		bar = (ProgressBar) v.findViewById(R.id.bar);
		dataList = new ArrayList<RestaurantAppNews>();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Bundle arg = new Bundle();
				// Only the position is sent; it matches the order of dataList, which is stored
				// with setNewsList once loaded.
				arg.putInt("index", index);
				RestaurantFragmentNewsDetail fd = new RestaurantFragmentNewsDetail();
				fd.setArguments(arg);
				listener.switchFragment(fd);
			}
		});

		listener.setActionBarTitle(getString(R.string.actionbar_news_title), false, false);
		RestaurantDAO.getNews(this, (RestaurantApplication)getSherlockActivity().getApplication());
		return v;
	}

	public void onDataFetched(String data, RestaurantConnParams params){
		Log.d(TAG, "data feteched " + data);
		try {
			JSONObject prod = new JSONObject(data);
			JSONArray news;
			// A reply without a news key yields an empty list: the bar is hidden and an empty
			// adapter is set.
			if(prod.has("news")	)
				news = prod.getJSONArray("news");
			else news = new JSONArray();
			for(int i=0;i<news.length();i++){
				// Items are appended; dataList is created fresh in onCreateView, so each view
				// starts empty.
				dataList.add(RestaurantAppNews.valueOf(news.getJSONObject(i)));
			}
			bar.setVisibility(View.GONE);
			RestaurantApplication.setNewsList(dataList);
			list.setAdapter(new RestaurantAdapterNewsList(getSherlockActivity(), dataList));
		} catch (JSONException e) {
			e.printStackTrace();
			bar.setVisibility(View.GONE);
		}
	}

	public void onDataFetchFailed(Throwable throwable, RestaurantConnParams params){
		Log.d(TAG, "data not feteched :( ");
		bar.setVisibility(View.GONE);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

}
