/*
 * Supplies one ChannelColumn per channel to an EPGTable for a single Day. prepareData filters the
 * ChannelMap into mChannels, and getCount, getItem and getView all read from that list. The list
 * must therefore be rebuilt, through resetAdapter, changeChannelMap or the lock callback, before
 * the table is notified of a change of day, map or search mode. Each column splits its programmes
 * into an optional pinned first programme and the rest, and the rest go to a ChannelAdapter held
 * by the column's ProgrammeList. The isSearch flag set by prepareData is passed to the programme
 * rows together with channel.showPrevious.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.OverlayLayout;

import com.koushikdutta.urlimageviewhelper.PictureTask;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapter extends BaseAdapter {


	private List<Channel> mChannels;

	private EPGTable mEPGTable;
	private ChannelMap mChannelMap;
	private Context mContext;
	private Day mDay;
	private boolean mToday = true;

	private boolean isSearch;


	private List<PictureTask> mImageTasks = new ArrayList<>();

	public EPGAdapter(Context context, ChannelMap channelMap, Day day, EPGTable epgTable, boolean default_day) {
		mChannels = new ArrayList<>();
		Thread.currentThread().getStackTrace();
		mContext = context;
		mChannelMap = channelMap;
		mEPGTable = epgTable;
		mToday = default_day;
		mDay = day;

		// Column width in pixels; the height keeps a fixed ratio to it, e.g. a width of 355 gives
		// 355 / 1.775 = 200.
		int w = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
		int h = (int) (w/1.775f);

		// A width within 10 px of the home image width takes the home image's exact width and
		// height, e.g. 400 against 405 gives 405 and its height; otherwise the computed pair is
		// kept.
		if(Math.abs(w-JustData.homeImgWidth)<10){
			this.w = JustData.homeImgWidth;
			this.h = JustData.homeImgHeight;
		}
		else{
			this.w = w;
			this.h = h;
		}
		this.prepareData();


	}

	/**
	 * Cancels pending image loads before rebuilding the channel list for the new day and search
	 * mode; the caller still has to notify the table.
	 */
	public void resetAdapter(Day day, boolean default_day, boolean isSearch) {
		mToday = default_day;
		mDay = day;
		clearImageTasks();
		prepareData(isSearch);
	}

	public void changeChannelMap(ChannelMap channelMap) {
		mChannelMap = channelMap;
		// The no-argument form resets isSearch to false.
		this.prepareData();

	}

	final int w;
	final int h;

	/**
	 * Prefers the image of the channel's first programme and falls back to the channel's live
	 * image when that is null or empty.
	 */
	private String getCoverImage(Channel channel) {

		String url = null;

			if (channel.programmes != null) {
				ProgrammeItem programmeItem = channel.programmes.safeGet(0);
				if (programmeItem != null) {
					url = programmeItem.getImageUri();
				}
			}

		if (url == null || url.length() <= 0) {
			url = channel.liveImageUrl;
		}

		return url;
	}

	/**
	 * Cancels each recorded task with interruption allowed; a task with no async operation is
	 * skipped.
	 */
	public void clearImageTasks() {
		for (PictureTask task : mImageTasks) {
			AsyncTask<Void, Integer, Boolean> asyncTask = task.asyncOperation;
			if (asyncTask != null) {
				asyncTask.cancel(true);
			}
		}
	}

	public void prepareData() {
		this.prepareData(false);
	}

	public void prepareData(boolean search) {
		this.isSearch = search;
		// The EPGTable must be attached to a parent that contains the error overlay, because the
		// overlay is looked up there.
		ViewGroup parentTable = (ViewGroup) mEPGTable.getParent();
		View overlay = parentTable.findViewById(R.id.error_overlay);

		// With no channels at all, only the overlay is shown and mChannels keeps its previous
		// contents.
		if (mChannelMap == null || mChannelMap.size() == 0) {
			overlay.setVisibility(View.VISIBLE);
		} else {

			mChannels.clear();
			Channel[] channels = mChannelMap.toArray();

			for (Channel channel : channels) {

				boolean add = false;
				// A channel qualifies only when it has catch-up or the day number is above zero,
				// and then only if its show flag for this day is set.
				if ((channel.isCatchupEnabled() || mDay.getDayNumber() > 0)) {
					add = channel.show.get(mDay);
				}else{
					add=false;
				}

				if (add) {
					// LOCKED channels stay in the list but are marked hidden, so getView draws
					// them behind the lock; for HIDDEN channels, continue skips the add and moves
					// on to the next channel.
					switch (channel.getParentState()) {
						case VISIBLE:
							channel.hide = false;
							break;
						case LOCKED:
							channel.hide = true;
							break;
						case HIDDEN:
							continue;
					}

					mChannels.add(channel);
					prepareImages(channel);
				}
			}

			// The overlay is hidden only when at least one channel passed the filters.
			if (mChannels.size() == 0) {
				overlay.setVisibility(View.VISIBLE);
			} else {
				overlay.setVisibility(View.GONE);
			}

		}
	}

	public void prepareImages(Channel channel) {
	}

	public int getCount() {
		return mChannels.size();
	}

	public Channel getItem(int position) {
		return mChannels.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int id) {
		return 0;
	}

	public static class ViewHolder {
		public ProgrammeList programmesList;
		public ProgrammeRow firstProgramme;
		public OverlayLayout overlay;
		public LockView lock;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list must be an EPGTable and any recycled view a ChannelColumn, otherwise these
		// casts throw ClassCastException.
		return getView(position, (ChannelColumn) convertView, (EPGTable) parent);
	}

	/**
	 * Shared by all instances; counts inflated columns for the log line below.
	 */
	static int id = 0;


	/**
	 * One listener serves every lock view. After a PIN is accepted, it rebuilds the list with the
	 * current search mode, re-filters the programmes in the current EPGActivity and redraws; a
	 * failed PIN changes nothing.
	 */
	private View.OnClickListener lockCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			((BaseActivity) mContext).enterPin(5, new BaseActivity.PopupCallback() {
				@Override
				public void onSuccess() {
					prepareData(isSearch);
					((EPGActivity) App.getCurrentActivity()).filterProgrammes();
					getCount();
					notifyDataSetChanged();
				}

				@Override
				public void onFailure() {

				}
			});
		}
	};

	private View getView(int position, ChannelColumn view, EPGTable parent) {

		ViewHolder holder;
		// A new column builds its holder and wires the lock click once; a recycled column reuses
		// the holder from its tag.
		if (view == null) {
			id++;
			Log.d("testing", "number: " + id);
			view = (ChannelColumn) LayoutInflater.from(mContext).inflate(R.layout.epg_channel_column, parent, false);

			holder = new ViewHolder();
			holder.programmesList = (ProgrammeList) view.findViewById(R.id.epg_channel_programmes_list);
			holder.overlay = view.findViewById(R.id.channel_overlay);

			holder.lock = (LockView)view.findViewById(R.id.lockView);

			holder.lock.setOnClickListener(lockCLickListener);


			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Channel channel = getItem(position);

		// Stores the channel under a separate tag key so that the holder tag stays intact.
		view.setTag(R.id.attached_item, channel);
		view.setEPGTable(parent);

		Log.d("EPGAdapter DEBUG:",position+"");
		Log.d("EPGAdapter DEBUG:", String.valueOf(channel.logoUrl));
		holder.programmesList.addChannelHeader(channel, channel.id, channel.logoUrl);

		ProgrammeItem firstProgrammeItem;
		int index;
		// In today mode the pinned row shows the current programme; the lookup by channel id is
		// only a fallback, and any exception it throws leaves the item null.
		if (mToday) {
			firstProgrammeItem = Utilities.getFirstProgrammeItem(channel.programmesMap.get(mDay));
			if (firstProgrammeItem == null) {
				try {
					firstProgrammeItem = Utilities.getFirstProgrammeItem(channel.id);
				} catch (Exception e) {
				}

			}

			if (firstProgrammeItem == null) {
				// With no current programme, the column shows its overlay if the day has no
				// programmes. Otherwise the pinned row is hidden unless earlier programmes are
				// shown and catch-up is enabled.
				if ((channel.programmesMap.get(mDay) == null) || (channel.programmesMap.get(mDay).size() == 0)) {
					holder.overlay.setVisibility(View.VISIBLE);
				} else {
					holder.overlay.setVisibility(View.GONE);
					holder.programmesList.hideFirstProgramme((channel.showPrevious || isSearch) && channel.isCatchupEnabled());
				}

			} else {
				holder.overlay.setVisibility(View.GONE);
				holder.programmesList.addFirstProgramme(firstProgrammeItem, view, channel.showPrevious || isSearch);
			}
			// The list below the pinned row starts at index 1, so the day's first entry is
			// skipped.
			index = 1;
		} else {

			// Other days have no pinned row: the list starts at index 0, and the overlay shows
			// when the day's list has no first item.
			holder.programmesList.hideFirstProgramme(true);
			firstProgrammeItem = channel.programmesMap.get(mDay).safeGet(0);
			if (firstProgrammeItem == null) {
				holder.overlay.setVisibility(View.VISIBLE);
			} else {
				holder.overlay.setVisibility(View.GONE);
			}
			index = 0;
		}

		// Locked when the channel is adult and adult content is locked, or when parental control
		// is active and the channel is either hidden or adult with neither a PIN entered nor adult
		// content enabled. E.g. parental control on, hide false, adult channel, no PIN gives
		// locked.
		if ((channel.isAdultChannel() && App.adultContentLocked) ||
				(App.isParentalActive() && (channel.hide || (!(JustData.isPinEntered() || JustData.isAdultEnable()) && channel.isAdultChannel())))) {

			holder.lock.showLock();
			holder.programmesList.setDisableInteracting(true);

		} else {
			holder.lock.showProgram();
			holder.programmesList.setDisableInteracting(false);
		}

		ArrayList<ProgrammeItem> epgList = new ArrayList<>();

		try {
			// Skips the entry at index when it is the same object as the pinned programme, so it
			// is not listed twice. An out-of-range index or a missing list is swallowed and leaves
			// index unchanged.
			if (mToday && channel.programmesMap.get(mDay).get(index) == firstProgrammeItem) {
				index++;
			}
		} catch (Exception e) {
		}

		// Copies the remaining entries whose show flag is set. Any entry whose id matches
		// StaticsHelper.activeProgramme clears it, whether or not that entry is shown.
		int size = channel.programmesMap.get(mDay) == null ? 0 : channel.programmesMap.get(mDay).size();
		while (index < size) {
			ProgrammeItem programmeItem = channel.programmesMap.get(mDay).get(index);
			if (programmeItem != null) {
				if (StaticsHelper.activeProgramme != null) {
					if (StaticsHelper.activeProgramme.id.equals(programmeItem.id)) {
						StaticsHelper.activeProgramme = null;
					}
				}
				if (programmeItem.show) {
						epgList.add(programmeItem);
				}
			}
			index++;
		}

		// A ProgrammeList with header views wraps its adapter in a HeaderViewListAdapter, so the
		// ChannelAdapter is unwrapped before its data is replaced; a column seen for the first
		// time gets a new adapter.
		if (holder.programmesList.getAdapter() != null) {
			if (holder.programmesList.getAdapter() instanceof HeaderViewListAdapter) {
				ChannelAdapter adapter = (ChannelAdapter) ((HeaderViewListAdapter) holder.programmesList.getAdapter()).getWrappedAdapter();
				adapter.resetData(epgList, view, channel.showPrevious || isSearch, mDay == Utilities.getTodaysDay(), mDay);
			} else if (holder.programmesList.getAdapter() instanceof ChannelAdapter) {
				ChannelAdapter adapter = (ChannelAdapter) holder.programmesList.getAdapter();
				adapter.resetData(epgList, view, channel.showPrevious || isSearch, mDay == Utilities.getTodaysDay(), mDay);
			}

			} else {

				ChannelAdapter channelAdapter = new ChannelAdapter(mContext, epgList, view, channel.showPrevious, mDay == Utilities.getTodaysDay(), mDay);
				holder.programmesList.setAdapter(channelAdapter);

		}

		// Without this, a recycled column would keep its old scroll position.
		holder.programmesList.setSelection(0);

		// A recycled column may still carry an opened details column; it is removed and its
		// animation cancelled before reuse.
		if (view.getDetailsColumn() != null) {
			view.removeView(view.getDetailsColumn());
			view.cancelCurrentAnimation();
		}

		return view;
	}


	/**
	 * Switches to today mode for the given day and redraws, without rebuilding mChannels.
	 */
	public void notifyDataSetChanged(Day day) {
		mToday = true;
		mDay=day;
		super.notifyDataSetChanged();
	}

}
