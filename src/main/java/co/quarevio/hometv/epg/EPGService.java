/*
 * Runs as a repeating background service that loads the channel list and the viewer's reminders
 * over REST. It then hands the channels to EPGDataCollectorManager to fetch programme data and
 * passes the result to waiting callers. Each run marks collection as in progress, builds a fresh
 * Synchronizer and fires both requests; each success handler calls notifyDataSync, and the
 * Synchronizer's onSynced callback starts the collector. Results come back through
 * onDataCollected, which links programmes to reminders, clears the in-progress flag and flushes
 * queued DataRequesters. State is shared through the static self instance and the static maps in
 * EPGData.
 */
package co.quarevio.hometv.epg;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.HttpResponseException;
import org.lucasr.twowayview.TwoWayView;
import org.simpleframework.xml.core.Persister;

public class EPGService extends BackgroundService implements DataCollectorListener {

	private static final String TAG = "EPGService";

	/**
	 * Static handle used by the REST and collector callbacks. The first constructed instance
	 * claims it and onDestroy clears it, so callbacks that check it for null do nothing after
	 * destruction.
	 */
	private static EPGService self;
	/**
	 * Pairs a channel's id (stored as videoID) with its EPG channel id; onSynced builds one per
	 * channel for the collector.
	 */
	public static class IDsMap {
		public long videoID;
		public long channelID;

		public IDsMap(long videoID, long channelID) {
			this.videoID = videoID;
			this.channelID = channelID;
		}
		
	}

	/**
	 * Set at the start of run and cleared in onDataCollected; while it is set, getDataAsync queues
	 * requesters instead of answering them.
	 */
	private boolean collectingData = false;
	private List<DataRequester> mDataRequester= new ArrayList<DataRequester>();
	/**
	 * createSynchronizer also assigns this field, and run replaces it on every execution, so a
	 * notifySync before the first run reaches this initial instance built with a count of 3.
	 */
	private Synchronizer dataSourceSync = createSynchronizer(3);

	private EPGDatabaseHelper mDbManager;

	/**
	 * Builds a Synchronizer with the given count, stores it in dataSourceSync and returns it. Its
	 * onSynced callback returns early if no channel list has been stored yet.
	 */
	public Synchronizer createSynchronizer(int count) {
		dataSourceSync = new Synchronizer(count, new SynchronizationObserver() {
			@Override
			public void onSynced(Synchronizer sync) {

				if (EPGData.channelMap == null) return;

				// A key view captured once per sync; the progress callbacks below skip all UI work
				// when it is empty.
				Set<Long> channelIds = EPGData.channelMap.keySet();
				List<IDsMap> idsMap = new ArrayList<EPGService.IDsMap>();

				for (Channel channel : EPGData.channelMap.toArray()) {
					idsMap.add(new IDsMap(channel.id, channel.epgChannelId));
				}

				long now = Utilities.getCurrentLocalTime();
				long tomorrow = Utilities.getTomorrowsStart();
		    	String start = Utilities.formatTime(now, "yyyy-MM-dd HH:mm:ss");
		    	String end = Utilities.formatTime(tomorrow, "yyyy-MM-dd HH:mm:ss");
		    	SQLiteDatabase database = null;

				try {
					// A failed open is only logged, and init below still receives the null
					// database.
					database = EPGDatabaseHelper.getHelper().getReadableDatabase();
				} catch (Exception e) {
					Logger.e(TAG,
							"getReadableDatabase Error: ",
							e);
				}

				EPGDataCollectorManager.init(database, EPGData.channelMap);
				EPGDataCollectorManager.setTaskObserver(new AsyncTaskObserver() {

					// setPercentVisibility returns 0 on every path, so initVal is 0 and progress
					// maps straight onto 0–100.
					private int initVal;

					@Override
	 				public void onPreExecute() {
						if (channelIds.size() == 0) return;

						initVal = setPercentVisibility(true);
					}

					@Override
					public void onProgressUpdate(float value) {
						if (channelIds.size() == 0) return;

						if (value < 100) {
							// Scales the collector's 0–100 value into the range above initVal. For
							// example, initVal 20 and value 50 give 20 + 0.5 × 80 = 60. The value
							// 100 itself is left to onPostExecute.
							setLoadingPercent(initVal + (value / 100) * (100 - initVal));
						}

					};

					@Override
					public void onPostExecute() {
						if (channelIds.size() == 0) return;

						setLoadingPercent(100);
						setPercentVisibility(false);
					}

					// Cached on first use, so this observer keeps updating the activity it first
					// found even if another one comes to the front.
					private BaseActivity currentActivity;
					private BaseActivity getCurrentActivity() {
						if (currentActivity == null) {
							currentActivity = App.getCurrentActivity();
						}

						return currentActivity;
					}
					
					// MainActivity gets no progress UI here. For other activities the progress
					// text is shown or hidden, and the logo loader is hidden when progress becomes
					// visible.
					private int setPercentVisibility(boolean visible) {						
						if (getCurrentActivity() instanceof MainActivity) return 0;
						
						TextField progress;
						ImageView loader;
						try {
							progress = (TextField)getCurrentActivity().findViewById(R.id.progress_text);
							loader = (ImageView)getCurrentActivity().findViewById(R.id.logo_loader);
							
							if (progress == null) return 0;
						} catch (Exception e) { return 0; }
							
						progress.setVisibility(visible ? View.VISIBLE : View.GONE);
						Integer.parseInt(progress.getText().toString().replace("%", ""));
							
						if (visible) loader.setVisibility(View.GONE);
							
						return 0;
					}
					
					private void setLoadingPercent(float percent) {
						if (getCurrentActivity() == null || getCurrentActivity() instanceof MainActivity) return;
						
						TextField progress = (TextField)getCurrentActivity().findViewById(R.id.progress_text);
						
						if (progress == null) return;
						
						// The shown percentage never goes backwards: with 40% displayed, a request
						// for 35.4 rounds to 35 and 40% stays. The text must be digits with an
						// optional percent sign, or parseInt throws.
						int prevPercent = Integer.parseInt(progress.getText().toString().replace("%", ""));
						progress.setText(String.valueOf(Math.max(Math.round(percent),
								prevPercent)) + "%");
					}
				});
				// Each onFinished result goes to onDataCollected. onFinshedAll replaces both
				// channel maps with the final map and refreshes a visible HomeActivity.
				EPGDataCollectorManager.executeInOrder(
						new EPGDataCollectorManager.Observer() {

							@Override
							public void onFinished(ChannelMap channelMap) {
								if (self != null) {
									self.onDataCollected(channelMap);
								}
							}

							@Override
							public void onFinshedAll(ChannelMap channelMap) {
								EPGData.recommendedChannelsMap = channelMap;
								EPGData.channelMap = channelMap;
								
								if (App.getCurrentActivity() instanceof HomeActivity) {				
									((HomeActivity)App.getCurrentActivity()).onStart();
									((HomeActivity)App.getCurrentActivity()).refreshAdapter();
								}
								
								boolean attached = false;								
								
								// Tries attachReminders up to three times, sleeping 500 ms after
								// each failure, so this callback can block for about 1.5 s. A
								// third failure is dropped without a log.
								for (int i = 0; i < 3; i++) {
									if (!attached) {
										try {
											EPGData.attachReminders();
											attached = true;
										} catch (Exception e) {
											SystemClock.sleep(500);
										}											
									} else {
										break;
									}
								}
							}
						},
						Utilities.spreadList(idsMap, IDsMap.class));

				// Copies each reminder's channel logo from the current channel map; reminders
				// whose channel is not in the map keep their existing logo URL.
				for (Reminder reminder : EPGData.reminderMap.values()) {
					if (EPGData.channelMap.get(reminder.channelId) != null) {
						reminder.channelLogoUrl = EPGData.channelMap
								.get(reminder.channelId).logoUrl;
					}
				}
				
			}
		});
		
		return dataSourceSync;
	}

	/**
	 * Creates an instance on demand when none is registered; the constructor then stores it in
	 * self.
	 */
	public static EPGService getSelf() {
		if (self == null) {
			self = new EPGService();
		}
		return self;
	}

	public EPGService() {
		if (self == null) {
			self = this;
		}
	}

	@Override
	public void onDataCollected(ChannelMap channelMap) {
		// Holds the service lock for the whole pass, so results from several collector callbacks
		// are applied one at a time.
		synchronized(this) {
			for (Channel channel : channelMap.toArray()) {
				if (channel.programmesMap != null) {
					synchronized(this) {
						try {
							// Only today's programmes are linked. A channel with no list for
							// today, or any other exception, silently ends that channel's linking,
							// and the loop moves on to the next channel.
							for (ProgrammeItem programme : channel.programmesMap.get(Utilities.getTodaysDay())) {
							
								if (programme == null) continue;
								
									// Looks up by the programme's database id. A match links
									// programme and reminder both ways and unescapes the
									// reminder's HTML description; a miss clears hasReminder.
									Reminder reminder = EPGData.reminderMap.get(programme.dbId);
		
									if (reminder == null) {
										programme.hasReminder = false;
									} else {
										programme.hasReminder = true;
										programme.reminder = reminder;
										reminder.programme = programme;
										reminder.description = StringEscapeUtils.unescapeHtml(reminder.description);
									}
							}
						} catch (Exception e) {}
					}
				}
			}

			// Requesters queued during collection get the new map, once.
			collectingData = false;

			if (mDataRequester != null) {
				for (DataRequester requester : mDataRequester) {
					// Requesters receive EPGData.channelMap, not the map passed into this call.
					requester.onDataObtained(EPGData.channelMap);
				}
				mDataRequester.clear();
			}
			
			// Starts EPGCleaner after each pass; onDestroy stops it.
			ServiceManager.startService(EPGCleaner.class);
			
		}
	}


	/**
	 * Answers at once when a channel map exists and no collection is running; otherwise the
	 * requester waits for the next onDataCollected. A null requester is ignored.
	 */
	public void getDataAsync(DataRequester requester) {
		if (requester == null) return;

		if (collectingData || EPGData.channelMap == null) {
			mDataRequester.add(requester);
		} else {
			requester.onDataObtained(EPGData.channelMap);
		}
	}

	public void notifyDataSync() {
		dataSourceSync.notifySync();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.e(TAG, "onCreate");
	}

	@Override
	protected void run(boolean firstExecution) {
		collectingData = true;

		// The first execution builds the Synchronizer with a count of 3 and later ones with 2,
		// while the two requests below each call notifyDataSync once on success.
		self.createSynchronizer(firstExecution ? 3 : 2);
		SpectarRestClient.Channel.list(AppData.sessionId, AppData.accessToken, "hls", 0L, 0,
				null,
				new XMLListResponseHandler<Channel>(ChannelList.class) {

				public void handleError() {
					
					if (App.getCurrentActivity() == null) return;
					
					App.getCurrentActivity().terminate();
				}

				@Override
				public void onFailure(Throwable t, final String response) {
					// An empty server response is treated as an empty channel list. With no
					// current activity the run goes on silently; otherwise the user chooses
					// between continuing with no channels and closing the activity.
					if ("Response is empty!".equals(t.getMessage()) && "Response is empty!".equals(response)) {
						final BaseActivity currentActivity = App.getCurrentActivity();

						if (currentActivity == null) {
							
							onSuccessWithData(new ArrayList<Channel>());
							
							return;
						}

						currentActivity.showYesNo(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_error_epg_content", "EPG cannot be displayed!"), L10N.getTarget("messages/lbl_try_again"), L10N.getTarget("messages/lbl_cancel"), new BaseActivity.PopupCallback() {

							@Override
							public void onSuccess() {
								currentActivity.showOverlay();
								ArrayList<Channel> channelList = new ArrayList<Channel>();
								onSuccessWithData(channelList);
							}

							@Override
							public void onFailure() {
								currentActivity.terminate();
							}
						}
								);

					} else {
						Logger.e("RestClient", "Error while downloading channels list: " + t);
						// Matches only an exception with no message, since Throwable.toString
						// appends the message after a colon.
						if(t.toString().equals("java.net.ConnectException")){	
							Logger.e("RestClient", "Server responded with: " + response);
						}
						
						handleError();
					}
				}
				@Override
				public void onSuccessWithError(String error) {
					Logger.e("RestClient", "Error while downloading channels list: " + error);
					handleError();
				}

				@Override
				public void onSuccessWithData(List<Channel> channelList) {
					// Both maps point to the same ChannelMap until onFinshedAll replaces them.
					EPGData.recommendedChannelsMap = EPGData.channelMap = new ChannelMap(channelList);
					
					
					if (App.getCurrentActivity() instanceof MainActivity) ((MainActivity)App.getCurrentActivity()).initChannelList();
					
					// Resolves pending intent data once channels are known. It is skipped when a
					// linear-player start is under way or the intent data is already resolved,
					// unless a browsable intent is stored, which always forces it; MainActivity
					// gets that intent through onNewIntent.
					if (App.getCurrentActivity() != null && ((!App.getCurrentActivity().isStartingLinearPlayer() && !App.getCurrentActivity().isIntentDataResolved()) ||  App.browsableIntent != null)) {
						if (App.getCurrentActivity() instanceof MainActivity && App.browsableIntent != null) ((MainActivity) App.getCurrentActivity()).onNewIntent(App.browsableIntent);
						else App.getCurrentActivity().resolveImplicitIntentData(App.browsableIntent);
					}
					
					Logger.d("RestClient", "List of channels (" + ((channelList == null) ? "null" : channelList.size()) + ") successfully acquired...");
					
					if (self != null){						
						self.notifyDataSync();
					}
					
					// HomeActivity starts its own database work in onStart. Elsewhere the service
					// syncs the main database when a database name is configured, and the second
					// database otherwise.
					if (App.getCurrentActivity() instanceof HomeActivity) {				
						((HomeActivity)App.getCurrentActivity()).onStart();
					} else {
						if (SpectarRestClient.Database.getDBName() != null) {
							EPGDatabaseHelper.getHelper().syncDatabase();
						} else {
							EPGDatabaseHelper.getSecondDbHelper().syncSecondDatabase();
							EPGDatabaseHelper.dbLoaded = true; // HomeActivity.onStart does not start it again
						}
					}
				}
				});




				SpectarRestClient.Reminder.list(0, AppData.sessionId, AppData.accessToken, new XMLListResponseHandler<Reminder>(ReminderList.class) {

					public void handleError() {
						final BaseActivity currentActivity = App.getCurrentActivity();
						
						if (currentActivity == null) {
							return;
						}
						
						currentActivity.showYesNo(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_reminders_content", "Error obtaining reminders!"), L10N.getTarget("messages/lbl_try_again"), L10N.getTarget("messages/lbl_cancel"), new BaseActivity.PopupCallback() {

							@Override
							public void onSuccess() {
								currentActivity.showOverlay();
								
								// Retries the same reminder request; the cancel button instead
								// continues with no reminders.
								handler.resendRequest();
							}

							@Override
							public void onFailure() {
								
								// This local shadows the static self and holds the home activity
								// for the current app type; without one, the current activity is
								// terminated.
								BaseActivity self = null;
			
								if (App.getCurrentType() == App.Type.HRT) {
									self = HRTHomeActivity.getSelf();
								} else {
									self = HomeActivity.getSelf();
								}
								
								if (self == null) {
									App.getCurrentActivity().terminate();
									return;
								}

								TwoWayView homeCoverTable = (TwoWayView) self.findViewById(self instanceof HRTHomeActivity ? R.id.home_channel_table : R.id.home_cover_table);

			    				// The overlay is shown only when no popup is pending and the
			    				// channel table has no adapter yet.
			    				if (!self.checkPendingPopups() && (homeCoverTable != null && homeCoverTable.getAdapter() == null))
			    					self.showOverlay();
			    				
			    				// Default -> go to show all channels without reminders
			    				ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
								onSuccessWithData(reminderList);
							}
						}
								);

					}
					
					public void echoError(Throwable error, String data) {
						Logger.e("RestClient", "Error obtaining reminders " + error);
						Logger.e("RestClient", "Server responded with: " + data);
						handleError();
					}
					
					@Override
					public void onFailure(Throwable t, String data) {
						// Checks run in order. An empty body means no reminders. Non-HTTP errors,
						// and HTTP errors other than 404 "Not Found", go to echoError. A 404 body
						// is parsed with Simple XML as an ErrorResponse and its message passed to
						// onSuccessWithError; if parsing fails, handleError runs.
						if ("Response is empty!".equals(data)) {
							onSuccessWithData(new ArrayList<Reminder>());
						} else if (!(t instanceof HttpResponseException)) {
							echoError(t, data);
						} else {
							HttpResponseException e = (HttpResponseException)t;
							if (e.getStatusCode() == 404 && e.getMessage().equals("Not Found")) {
								try {
									ErrorResponse ret = new Persister().read(ErrorResponse.class, data);
									onSuccessWithError(ret.getMessage());
								} catch (Exception e1) {
									Logger.e("RestClient", "Error deserializing error response: " + e1.toString());
									Logger.e("RestClient", "Error obtaining reminders " + t);
									if("java.net.ConnectException".equals(t.toString())){	
										Logger.e("RestClient", "Server responded with: " + data);
									}
									
									handleError();
								}
							} else {
								echoError(t, data);
							}
						}
					}
					
					@Override
					public void onSuccessWithData(List<Reminder> reminders) {
						// A null list is stored as an empty ReminderMap, so this handler never
						// leaves reminderMap null.
						if (reminders != null) {
							if (reminders.size() <= 0) {
								Logger.d("RestClient", "Zero reminders obtained!");
							} else {
								Logger.d("RestClient", "List of " + reminders.size() + " remainders obtained");
							}

							EPGData.reminderMap = new ReminderMap(reminders);

						} else {
							EPGData.reminderMap = new ReminderMap(new ArrayList<Reminder>());
						}

						if (self != null){
							self.notifyDataSync();
						}
						
					}

					@Override
					public void onSuccessWithError(String error) {
						Logger.e("RestClient", "Error obtaining reminders: " + error);
						// Only the exact message java.net.ConnectException shows the error popup,
						// which terminates the activity on close. Every other message, including
						// the two empty-list messages, continues with no reminders.
						if ("java.net.ConnectException".equals(error) && (!"Reminder list is empty.".equals(error) && !"Lista podsjetnika je prazna.".equals(error))) {
							Utilities.showErrorMessage(L10N.getTarget("messages/lbl_server_error_reminders_content", "Cannot obtain reminders!"), new BaseActivity.ErrorPopupCallback() {
								@Override
								public void onClose() {
									App.getCurrentActivity().terminate();
								}
							});
						} else {
							onSuccessWithData(new ArrayList<Reminder>());
						}
					}

				});		}

	

	@Override
	protected long getRepeatDelay() {
		return REPEAT_DELAY;
	}



	@Override
	public void onDestroy() {
		// Stops the cleaner and clears self, so later REST and collector callbacks skip
		// notifyDataSync and onDataCollected.
		ServiceManager.stopService(EPGCleaner.class);
		self = null;
		super.onDestroy();
		
	}

	/**
	 * 90 × 60 × 1000 = 5,400,000 ms, that is 90 minutes.
	 */
	private static final long REPEAT_DELAY = 90 * 60 * 1000;


}
