/*
 * A repeating background job fetches the channel map from the EPG service and recalculates
 * progress for each of today's programmes. It then refreshes whichever known screen is current. On
 * the main player screen it also rebuilds the channel and programme views. It then checks the
 * playing channel's and programme's age ratings against the stored parental limit, and either
 * blocks playback with an error or asks for a PIN. A NullPointerException anywhere in the callback
 * is printed and ends that pass.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;

public class EPGCleaner extends BackgroundService {
    private static final String TAG = "EPGCleaner";
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000, reported through getRepeatDelay.
     */
    private static final long REPEAT_DELAY = 2 * 60 * 1000;

    @Override
    protected void run(boolean newDataAlreadyObtained) {
        // All cleaning work happens in this callback once the service hands over the channel map,
        // not directly in run.
        EPGService.getSelf().getDataAsync(new DataRequester() {
            @Override
            public void onDataObtained(ChannelMap channelMap) {
                try {
                    Log.i(TAG, "Cleaning EPG data...");

                    Channel[] channArray = channelMap.toArray();
                    for (Channel channel : channArray) {
                        // Null slots in today's list are skipped, and calculateProgress runs on
                        // every other programme.
                        for (int i = 0; i < channel.todayProgrammes.size(); i++) {
                            if (channel.todayProgrammes.get(i) != null) {
                               channel.todayProgrammes.get(i).calculateProgress();
                            }
                        }
                    }
                    // Each check compares the exact class, so a subclass of these activities is
                    // not refreshed. A null current activity throws here, and the catch below
                    // handles it.
                    if (App.getCurrentActivity().getClass().equals(EPGActivity.class)) {
                        ((EPGActivity)App.getCurrentActivity()).refreshEPGBottomsUP();
                    }
                    if (App.getCurrentActivity().getClass().equals(HomeActivity.class)) {
                        ((HomeActivity)App.getCurrentActivity()).notifyDataSetChanged();
                    }

                    if (App.getCurrentActivity().getClass().equals(HRTHomeActivity.class)) {
                        ((HRTHomeActivity)App.getCurrentActivity()).notifyDataSetChanged();
                    }
                    if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                        ((MainActivity) App.getCurrentActivity()).initChannelList();
                        // Quick look is rebuilt only when the player is ready. The other three
                        // refreshes always run on this screen.
                        if(MainActivity.isPlayerReady)
                            ((MainActivity) App.getCurrentActivity()).initQuickLook();
                        ((MainActivity) App.getCurrentActivity()).initProgrammesItem();
                        ((MainActivity) App.getCurrentActivity()).refreshAdapter();


                        // feed stays empty when there is no current programme, and ch stays null
                        // when no channel matches the playing id. Both are passed to the rating
                        // checks below.
                        String feed = "";
                        String ch   = null;
                        for (Channel channel : channArray) {
                            if (channel.id == MainActivity.getChannelId()) {
                                ch = channel.getRating();
                                int ch2 = channel.getRatingInt();
                                // The programme rating comes from the static current programme
                                // item, not from the matched channel's programme list.
                                ProgrammeItem pi =  MainActivity.currentProgrammeItem;
                                if(pi != null) {
                                    feed = pi.ageRating;
                                    int feed2 = pi.ageRatingInt;
                                }
                                break;
                            }
                        }


                        // With adult content enabled, the views are refreshed but no rating check
                        // or PIN prompt follows.
                        if(JustData.isAdultEnable())
                            return;
                        // Playback is blocked outright when hidden programmes are on and either
                        // the programme rating or the channel rating is not allowed by the stored
                        // limit.
                        if(JustData.hidePrograms() && ( (!Utilities.allowRating(JustData.getRating(),feed)) || (!Utilities.allowRating(JustData.getRating(), ch)) )) {
                            ((MainActivity) App.getCurrentActivity()).pausePlay();
                            KeyValueStorage storage = App.getStorage();
                            // Falls back to hr when storage is missing or holds no language. Only
                            // en selects the English text.
                            String lang = storage != null ? storage.readString("app-lang", "hr") : "hr";
                            String msg = "";
                            if ("en".equals(lang)) {
                                msg = "Current content is not available due to the parental control settings.";
                            } else {
                                msg = "Trenutni sadržaj nije dostupan zbog postavki roditeljske zaštite.";
                            }
                            // Closing the popup calls finishSoft on whichever activity is current
                            // at that moment.
                            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_warning"), msg, new BaseActivity.ErrorPopupCallback() {
                                @Override
                                public void onClose() {
                                    ((MainActivity) App.getCurrentActivity()).finishSoft();
                                }
                            });
                            return;
                        }

                        // In all other cases the PIN prompt decides: success restarts the video
                        // and failure goes back to the previous channel. When enterPin returns
                        // false, playback is paused.
                        if(!App.getCurrentActivity().enterPin(5, feed, ch, new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                              ((MainActivity) App.getCurrentActivity()).restartVideo();
                            }

                            @Override
                            public void onFailure() {
                              ((MainActivity) App.getCurrentActivity()).startPrevious();
                            }
                        }, false)) {
                            ((MainActivity) App.getCurrentActivity()).pausePlay();
                        }
                    }
                }catch (NullPointerException e) {
                    // Catching here keeps a missing activity, map or programme list from escaping
                    // the callback. The rest of this pass is skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }

    public EPGCleaner() {
    }
}
