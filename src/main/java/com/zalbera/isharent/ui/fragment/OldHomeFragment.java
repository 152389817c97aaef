/*
 * Shows a home screen as a RecyclerView whose first row is a banner header and whose other rows
 * are tag clusters with up to four item thumbnails. The header holds a looping ViewPager and two
 * shortcut views, and each cluster row opens a tag screen when clicked. onResume calls loadData,
 * which runs one LoadHomeInfoTask at a time. On code 200 the task notifies the adapter, and
 * otherwise it shows the error. The banner loops by surrounding the real pages with copies of the
 * last and first element and jumping silently between a copy and its real page. A per-header
 * Handler advances the page every BANNER_CHANGE_TIME ms and pauses while the user drags.
 */
package com.zalbera.isharent.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.AnimationAdapter;
import com.zalbera.isharent.entity.BannerInfo;
import com.zalbera.isharent.entity.HomeTagWithItemsInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.HomeApiService;
import com.zalbera.isharent.ui.activity.AllScAndOnlineActivity;
import com.zalbera.isharent.ui.activity.NearbyOwnerActivity;
import com.zalbera.isharent.ui.activity.OnlineDetailActivity;
import com.zalbera.isharent.ui.activity.STagActivity;
import com.zalbera.isharent.ui.activity.SpecialCollectionActivity;
import com.zalbera.isharent.ui.widget.JSLoadingHelper;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.ScreenUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.HomeResponse;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OldHomeFragment extends Fragment {
	
	private LayoutInflater mInflater;
	private HomeTabAdapter mHomeTabAdapter;
	private AnimationAdapter mAnimationAdapter;
	/**
	 * True from loadData until the task's onPostExecute, so repeated resumes never start
	 * overlapping requests.
	 */
	private boolean mIsDataLoading;
	@InjectView(R.id.rv_home_tab)
	RecyclerView mRecyclerView;
	private JSLoadingHelper mLoadingHelper;

	public OldHomeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, and the mIsDataLoading flag drops the call if a request is
		// still running.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View homeView = mInflater.inflate(R.layout.fragment_old_home, container, false);
		// Injection must come before initViews, because initViews uses mRecyclerView at once.
		ButterKnife.inject(this, homeView);
		initViews(homeView);
		return homeView;
	}
	
	private void initViews(View view){
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mHomeTabAdapter = new HomeTabAdapter();
		// The RecyclerView gets this wrapper rather than HomeTabAdapter itself, so getAdapter() in
		// onPostExecute returns the wrapper.
		mAnimationAdapter = new AnimationAdapter(mHomeTabAdapter);
		mAnimationAdapter.setAnimationResourceId(R.anim.rv_home_slidein_anim);
		mAnimationAdapter.setInterpolator(new DecelerateInterpolator());
		mAnimationAdapter.setStartPosition(0);
		mRecyclerView.setAdapter(mAnimationAdapter);
		
		// LoadHomeInfoTask.onPreExecute uses this helper, so loadData works only after
		// onCreateView; onResume follows onCreateView in the fragment lifecycle.
		mLoadingHelper = new JSLoadingHelper(view);
	}
	
	/**
	 * Starts at most one LoadHomeInfoTask at a time. loadData sets the flag, and onPostExecute
	 * clears it.
	 */
	private void loadData(){
		if(!mIsDataLoading){
			mIsDataLoading = true;
			new LoadHomeInfoTask().execute();
		}
	}

	private class LoadHomeInfoTask extends AsyncTask<Void, Void, HomeResponse>{

		/**
		 * Written in doInBackground on the worker thread and read in onPostExecute on the main
		 * thread. AsyncTask runs these in that order.
		 */
		private int code;
		private String error;
		
		@Override
		protected void onPreExecute() {
			mLoadingHelper.checkAndShowLoadingAnimationAtBeginning();
		}
		
		@Override
		protected HomeResponse doInBackground(Void... params) {
			HomeResponse resp = null;
			HomeApiService apiService = ApiServiceManager.getInstance().getApiService(HomeApiService.class);
			try{
				// On JSClientException resp stays null, and the status code and message come from
				// the exception instead of the response.
				resp = apiService.getHomeInfo();
				code = resp.getCode();
				error = resp.getError();
			}catch(JSClientException e){
				e.printStackTrace();
				code = e.getCode();
				error = e.getError();
			}
			return resp;
		}
		
		@Override
		protected void onPostExecute(HomeResponse result) {
			// The indicator is stopped and the flag cleared before the branch, so a later resume
			// can reload after either success or failure.
			mLoadingHelper.stopLoadingOrRefresh();
			mIsDataLoading = false;
			if(code == 200){
				mRecyclerView.getAdapter().notifyDataSetChanged();
			}else{
				UiNoticeUtils.notifyErrorInfo(getActivity(), error);
			}
		}
		
	}

	public class HomeTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

		/**
		 * Position 0 is always the header, and every other position is a cluster, as decided in
		 * getItemViewType.
		 */
		private static final int VIEW_TYPE_HEADER = 0x0;
		private static final int VIEW_TYPE_CLUSTER = 0x1;
		
		private List<BannerInfo.Element> mBannerElementList;
		private List<HomeTagWithItemsInfo> mTagList;
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// getItemViewType returns only the two constants, so the default branch that returns
			// null is not reached.
			RecyclerView.ViewHolder holder = null;
			switch(viewType){
			case VIEW_TYPE_HEADER:
				View headerView = mInflater.inflate(R.layout.list_item_home_header, parent, false);
				holder = new HeaderViewHolder(headerView);
				break;
			case VIEW_TYPE_CLUSTER:
				View clusterItemView = mInflater.inflate(R.layout.list_item_home_cluster, parent, false);
				holder = new ClusterItemViewHolder(clusterItemView);
				break;
			default:
					
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if(getItemViewType(position) == VIEW_TYPE_HEADER){
				final HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
				// Banner pages wrap around: a copy of the last element first, a copy of the first element last
				List<View> vpViews = new ArrayList<View>();
				List<BannerInfo.Element> bannerElementList = new ArrayList<BannerInfo.Element>();
				// A null banner list counts as empty, which gives a pager with no pages. With size
				// 3 [A,B,C] the pages become [C,A,B,C,A] (count 5). With size 1 there is a single
				// page [A] and no copies.
				int size = mBannerElementList != null ? mBannerElementList.size() : 0;
				if(size > 0){
					View vpView = mInflater.inflate(R.layout.vp_item_feed_banner, null);
					vpViews.add(vpView);
					bannerElementList.add(mBannerElementList.get(size - 1));
					
					if(size > 1){
						for(int i = 0; i < size; i++){
							vpView = mInflater.inflate(R.layout.vp_item_feed_banner, null);
							vpViews.add(vpView);
							bannerElementList.add(mBannerElementList.get(i));
						}
						
						vpView = mInflater.inflate(R.layout.vp_item_feed_banner, null);
						vpViews.add(vpView);
						bannerElementList.add(mBannerElementList.get(0));
					}
				}
				
				// This override does not call super, so the base class's jump in
				// onPageScrollStateChanged does not run for this pager. Wrapping is left to
				// onPageScrolled and the touch listener below.
				final BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(
						viewHolder.mViewPager, vpViews, bannerElementList){
					@Override
					public void onPageScrollStateChanged(int state) {
						switch(state){
						// Idle schedules the next automatic advance. Dragging sends
						// MSG_KEEP_SILENT, whose only effect in handleMessage is removing the
						// pending MSG_UPDATE, which pauses auto change during the drag.
						case ViewPager.SCROLL_STATE_IDLE:
							viewHolder.mAutoChangeBannerHandler
								.sendEmptyMessage(MSG_BREAK_SILENT);
							break;
						case ViewPager.SCROLL_STATE_DRAGGING:
							viewHolder.mAutoChangeBannerHandler
								.sendEmptyMessage(MSG_KEEP_SILENT);
							break;
						}
					}
				};
				
				viewHolder.mViewPager.setAdapter(bannerPagerAdapter);
				viewHolder.mViewPager.setOnPageChangeListener(bannerPagerAdapter);
				// Index 1 is the first real page when there are copies. Without animation the user
				// never sees the leading copy.
				viewHolder.mViewPager.setCurrentItem(1, false);
				viewHolder.mViewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On touch down, a pager resting on a copy jumps silently to the matching
						// real page before the drag starts. With count 5, index 0 goes to 3 and
						// index 4 goes to 1. Returning false lets the ViewPager still handle the
						// touch.
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							int size = bannerPagerAdapter.getCount();
							int current = -1;
							if(size > 1){
								current = viewHolder.mViewPager.getCurrentItem();
								if(current == 0){
									current = size - 2;
									viewHolder.mViewPager.setCurrentItem(current, false);
								}else if(current == size - 1){
									current = 1;
									viewHolder.mViewPager.setCurrentItem(current, false);
								}
							}
						}
						return false;
					}
				});
				
				// start the automatic banner change
				viewHolder.mAutoChangeBannerHandler
					.sendEmptyMessage(MSG_BREAK_SILENT);
				
				viewHolder.mViewPreviousScView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =  new Intent(getActivity(), AllScAndOnlineActivity.class);
						startActivity(intent);
					}
				});

				viewHolder.mNearByOwnerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =  new Intent(getActivity(), NearbyOwnerActivity.class);
						startActivity(intent);
					}
				});
			}else if(getItemViewType(position) == VIEW_TYPE_CLUSTER){
				ClusterItemViewHolder viewHolder = (ClusterItemViewHolder)holder;
				// Minus one because position 0 is the header, so row n shows mTagList entry n-1.
				HomeTagWithItemsInfo tagInfo = mTagList.get(position - 1);
				String clusterName = tagInfo.getTag();
				// Kept so that onClick can pass it to STagActivity as the "stag_name" extra.
				viewHolder.mClusterName = clusterName;
				viewHolder.mClusterTitleTextView.setText("#" + clusterName);
				
				List<ItemInfo> itemList = tagInfo.getItemList();
				int count = 0;
				if(itemList != null){
					// At most CLUSTER_ITEM_IMAGE_COUNT (4) images are shown. For a tag with 2
					// items, slots 0 and 1 are loaded and slots 2 and 3 are cleared by the loop
					// below.
					count = Math.min(CLUSTER_ITEM_IMAGE_COUNT, itemList.size());
					for(int i = 0; i < count; i++){
						ItemInfo itemInfo = itemList.get(i);
						// A null entry below count leaves its slot untouched, so that slot keeps
						// whatever the recycled holder showed before.
						if(itemInfo != null){
							Picasso.with(getActivity())
								.load(ImageHelper.getItemCoverThumb(itemInfo.getImageCover()))
								.placeholder(R.drawable.ic_pic_ph)
								.fit()
								.into(viewHolder.mItemImageViews[i]);
						}
					}
				}
				// Cancelling first stops a pending load from an earlier binding of this recycled
				// holder from filling the slot after it is cleared.
				for(int i = count; i < viewHolder.mItemImageViews.length; i++){
					Picasso.with(getActivity()).cancelRequest(viewHolder.mItemImageViews[i]);
					viewHolder.mItemImageViews[i].setImageDrawable(null);
				}
			}
		}
		
		@Override
		public int getItemCount() {

			// One header row always, plus one row per tag. A null tag list gives 1.
			return 1 + (mTagList != null ? mTagList.size() : 0);
		}
		
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CLUSTER;
		}

		public class ClusterItemViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener{
			
			@InjectView(R.id.text_cluster_item_title)
			TextView mClusterTitleTextView;
			
			@InjectView(R.id.home_tab_cluster_item_container)
			View mClusterItemContainerView;
			
			@InjectView(R.id.cluster_item_image_container)
			View mClusterItemImageContainerView;
			
			@InjectViews({R.id.img_cluster_item_1, R.id.img_cluster_item_2,
				R.id.img_cluster_item_3, R.id.img_cluster_item_4})
			ImageView[] mItemImageViews;
			
			private String mClusterName;

			public ClusterItemViewHolder(View itemView) {
				super(itemView);
				ButterKnife.inject(this, itemView);
				
				// Sets the image strip height to the width of one image so that each thumbnail is
				// square. The width is the screen width minus the paddings and three 8dp gaps,
				// divided by 4. For example, a 1080px screen with no padding, where dp2px(8) is
				// 24, gives (1080 - 72) / 4 = 252.
				mClusterItemImageContainerView.getLayoutParams().height = 
						(ScreenUtils.getScreenWidthAsPx() 
								- itemView.getPaddingLeft()
								- itemView.getPaddingRight()
								- mClusterItemContainerView.getPaddingLeft()
								- mClusterItemContainerView.getPaddingRight()
								- ScreenUtils.dp2px(8) * (mItemImageViews.length - 1))
						/ mItemImageViews.length;
				
				// The whole row is the click target, and it opens STagActivity for this cluster's
				// tag.
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), STagActivity.class);
				intent.putExtra("stag_name", mClusterName);
				startActivity(intent);
			}
			
		}
		
		public class HeaderViewHolder extends RecyclerView.ViewHolder{

			@InjectView(R.id.vp_home_tab_banner)
			ViewPager mViewPager;
			
			@InjectView(R.id.sc_activity_container)
			View mViewPreviousScView;
			
			@InjectView(R.id.nearby_owner_container)
			View mNearByOwnerView;
			
			/**
			 * One handler per header holder. It drives the automatic banner advance, and
			 * onBindViewHolder and the pager's scroll-state callback send it messages.
			 */
			private Handler mAutoChangeBannerHandler;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				ButterKnife.inject(this, itemView);
				
				mAutoChangeBannerHandler = new BannerHandler(this);
				
				int viewPagerWidth = ScreenUtils.getScreenWidthAsPx();
				// Height is 0.46875 of the screen width, so a 1080px width gives 506px (506.25
				// truncated).
				int viewPagerHeight = (int)(viewPagerWidth * 0.46875f);
				mViewPager.setLayoutParams(new RelativeLayout.LayoutParams
						(viewPagerWidth, viewPagerHeight));
			}
			
		}
		
	}
	
	/**
	 * Static and holding the holder only through a WeakReference, so delayed messages do not keep
	 * the holder alive. Once the holder is collected, incoming messages are ignored.
	 */
	private static class BannerHandler extends Handler{
		
		private WeakReference<HomeTabAdapter.HeaderViewHolder> mHeaderViewHolderWeakReference;
		
		public  BannerHandler(HomeTabAdapter.HeaderViewHolder headerViewHolder){
			mHeaderViewHolderWeakReference = new WeakReference<HomeTabAdapter.HeaderViewHolder>(headerViewHolder);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeTabAdapter.HeaderViewHolder headerViewHolder = mHeaderViewHolderWeakReference.get();
			if(headerViewHolder != null){
				// Every message first removes any pending MSG_UPDATE, so at most one advance is
				// queued. This is why MSG_KEEP_SILENT pauses the rotation, and why repeated binds
				// that send MSG_BREAK_SILENT reschedule rather than stack timers.
				if(headerViewHolder.mAutoChangeBannerHandler.hasMessages(MSG_UPDATE)){
					headerViewHolder.mAutoChangeBannerHandler.removeMessages(MSG_UPDATE);
				}
				
				switch(msg.what){
				case MSG_UPDATE:
					// Advances one page with animation and queues the next advance. Landing on the
					// trailing copy makes onPageScrolled jump back to index 1.
					headerViewHolder.mViewPager.setCurrentItem(headerViewHolder.mViewPager.getCurrentItem() + 1);
					headerViewHolder.mAutoChangeBannerHandler
						.sendEmptyMessageDelayed(MSG_UPDATE, BANNER_CHANGE_TIME);
					break;
				case MSG_KEEP_SILENT:
					
					break;
				case MSG_BREAK_SILENT:
					headerViewHolder.mAutoChangeBannerHandler
						.sendEmptyMessageDelayed(MSG_UPDATE, BANNER_CHANGE_TIME);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Handler message codes: MSG_UPDATE advances a page, MSG_KEEP_SILENT only cancels the pending
	 * advance, and MSG_BREAK_SILENT schedules one.
	 */
	private static final int MSG_UPDATE = 0x0;
	private static final int MSG_KEEP_SILENT = 0x1;
	private static final int MSG_BREAK_SILENT = 0x2;
	
	private static final int CLUSTER_ITEM_IMAGE_COUNT = 4;
	
	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	private static final int BANNER_CHANGE_TIME = 4000;

	private class BannerPagerAdapter extends PagerAdapter
			implements ViewPager.OnPageChangeListener{
		
		private ViewPager mViewPager;
		/**
		 * Parallel to mBannerElementList: page i shows view i with element i, so both lists must
		 * have the same length and order.
		 */
		private List<View> mViews;
		private List<BannerInfo.Element> mBannerElementList;
		
		public BannerPagerAdapter(ViewPager viewPager, List<View> views,
				List<BannerInfo.Element> bannerElementList) {
			this.mViewPager = viewPager;
			this.mViews = views;
			this.mBannerElementList = bannerElementList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored view, which instantiateItem adds back later. Page views are
			// reused from mViews rather than inflated again.
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViews.get(position);
			// Reloads the image and resets the click listener each time the page is instantiated,
			// using the element at the same index as the view.
			final BannerInfo.Element bannerElement = mBannerElementList.get(position);
			final ImageView imageView = (ImageView)view.findViewById(R.id.img_banner_vp_item);
			Picasso.with(getActivity())
				.load(ImageHelper.getScHeaderThumb(bannerElement.getPicUrl()))
				.placeholder(R.drawable.placeholder_subject)
				.fit()
				.into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the Special and OnlineActivity types react to a tap. Any other element
					// type does nothing.
					BannerInfo.ElementType elementType = bannerElement.getElementType();
					if(elementType.equals(BannerInfo.ElementType.Special)){// 跳转专题详情页面
						int[] cor = new int[2];
						// The image's y position in the window and its height are passed to
						// startWithAnim.
						imageView.getLocationInWindow(cor);
						SpecialCollectionActivity.startWithAnim(getActivity(), bannerElement.getElementId(), cor[1], imageView.getHeight());
					}else if(elementType.equals(BannerInfo.ElementType.OnlineActivity)){ // 跳转活动详情页面
						int[] cor = new int[2];
						imageView.getLocationInWindow(cor);
						OnlineDetailActivity.startWithAnim(getActivity(), bannerElement.getElementId(), cor[1], imageView.getHeight());
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return view == object;
		}
		
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixel) {
			int size = mViews.size();
			if(size > 1){
				// Position 0 with no pixel offset means the pager has settled on the leading copy,
				// so it jumps to the real last page at size-2. At the trailing copy it jumps to
				// index 1. With count 5: 0 goes to 3, and 4 goes to 1.
				if((position == 0) && (offsetPixel <= 0)){
					mViewPager.setCurrentItem(size - 2,false);
				}else if((position == (size - 1)) && (offsetPixel <= 0)){
					mViewPager.setCurrentItem(1,false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Same copy-to-real jump, applied when the pager goes idle or starts settling. The
			// anonymous subclass in onBindViewHolder replaces this method, so this version does
			// not run for the home banner.
			int size = mViews.size();
			int current = -1;
			
			if(((state == ViewPager.SCROLL_STATE_IDLE) || (state == ViewPager.SCROLL_STATE_SETTLING))
					&& (size > 1)){
				current = mViewPager.getCurrentItem();
				if(current == 0){
					current = size - 2;
					mViewPager.setCurrentItem(current, false);
				}else if(current == size - 1){
					current = 1;
					mViewPager.setCurrentItem(current, false);
				}
			}
		}
	}
}
