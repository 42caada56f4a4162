package co.quarevio.hometv.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TextField;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import java.util.ArrayList;

public class MainActivity extends TouchActivity implements DrawerManagerExo,
        ClientProperties.PlayerActivity,
        SurfaceHolder.Callback,
        VideoAdPlayer.VideoAdPlayerCallback,
        AudioCapabilitiesReceiver.Listener {

    /**
     * These static fields are shared by every instance and survive activity recreation, so a new
     * activity starts with the last offset and catchup state.
     */
    public static ProgrammeItem currentProgrammeItem;
    private static long pausedAt = 0;

    public static long timeInPast = 0;
    public static boolean IS_CASTING;
    private static ProgrammeItem catchupData;

    public static boolean emptyCredits;
    public static boolean filledCredits;
    MediaInfo mediaInfo;
    MediaQueueItem mediaItem;
    RemoteMediaClient remoteMediaClient;
    MediaMetadata movieMetadata;
    private SimpleExoPlayerView playerView;
    Shelf programmesListing = null;
    ProgrammeItem nextProgramme;

    ProgrammeItem previousProgramme;

    ImageView channelLogo;

    TextField currentProgrammeTitle;

    TextField currentProgrammeDuration;

    TextField currentProgrammeStart;
    TextField currentProgrammeEnd;

    ProgressIndicator currentProgrammeProgress;
    ProgressIndicator currentProgrammeProgressIndicator;

    ImageView programmeImage;
    TextView programmeDescription;
    TextView programmeStarRating;
    TextView programmeStarRatingLabel;
    ImageView programmeIcon;
    TextView programmeType;
    TextView programmeRating;
    TextView programmeSeasonNumber;
    TextView programmeEpisodeNumber;
    TextView programmeParts;
    TextView programmeEpisodeName;
    TextView programmeOriginalName;
    LinearLayout programmeSeriesInfoLayout;
    LinearLayout credits;
    private LinearLayout mCredits;

    View progress;
    View scroller;
    private SafeList<ProgrammeItem> todayProgrammes;
    ProgrammeItem firstProgramme = null;
    private ProgrammeItem mProgramme;
    String videoUrl;
    ImageView startOver;
    public Channel mChannel;
    ImageView pause;
    ImageView iv30sForward;
    ImageView iv30sBackward;
    ImageView backToLive;
    private ImageView imgBtnSubtitles;
    private ImageView imgBtnMultipleAudio;
    private ArrayList<String> subtitlesKeys;
    private ArrayList<String> subtitlesUrls;
    private View fbShare;
    private View catchupMore;
    private View twitterShare;
    private CastContext mCastContext;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean videoIsPaused = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean isRadio = false;
    private View.OnTouchListener scrollListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Scrolling the credits restarts the drawer timer. Returning false lets the scroll
            // view still handle the gesture.
            if (event.getAction() == MotionEvent.ACTION_MOVE)
                Drawer.restartTimer();
            return false;
        }
    };
    private SimpleExoPlayer player;

    // Fills the quick-look panel for the given channel: programme info, subtitles,
    // catchup, share and seek controls, then casting and PVR.
    private void initQuickLook(long channelId) {
        Logger.e("MobileTVMainActivity", "Entering initQuickLook(channelId:" + channelId + ")");
        programmesListing = (Shelf) findViewById(R.id.programmes_listing);
        channelLogo = (ImageView) programmesListing.findViewById(R.id.pl_current_programme_logo);
        currentProgrammeTitle = (TextField) programmesListing.findViewById(R.id.pl_current_programme_title);
        currentProgrammeDuration = (TextField) programmesListing.findViewById(R.id.pl_current_programme_duration);
        currentProgrammeStart = (TextField) programmesListing.findViewById(R.id.pl_current_programme_start);
        currentProgrammeEnd = (TextField) programmesListing.findViewById(R.id.pl_current_programme_end);
        currentProgrammeProgress = (ProgressIndicator) programmesListing.findViewById(R.id.pl_current_programme_progress);
        currentProgrammeProgressIndicator = currentProgrammeProgress;
        programmeImage = (ImageView) programmesListing.findViewById(R.id.programme_image);
        programmeDescription = (TextView) programmesListing.findViewById(R.id.programme_description);
        programmeStarRating = (TextView) programmesListing.findViewById(R.id.txtProgrammeStarRating);
        programmeStarRatingLabel = (TextView) programmesListing.findViewById(R.id.lblProgrammeStarRating);
        programmeIcon = (ImageView) programmesListing.findViewById(R.id.programme_type_icon);
        programmeType = (TextView) programmesListing.findViewById(R.id.programme_type_label);
        programmeRating = (TextView) programmesListing.findViewById(R.id.programme_rating);
        programmeSeasonNumber = (TextView) programmesListing.findViewById(R.id.lblSeasonNumber);
        programmeEpisodeNumber = (TextView) programmesListing.findViewById(R.id.lblEpisodeNumber);
        programmeParts = (TextView) programmesListing.findViewById(R.id.lblProgrammeParts);
        programmeEpisodeName = (TextView) programmesListing.findViewById(R.id.lblProgrammeEpisodeName);
        programmeOriginalName = (TextView) programmesListing.findViewById(R.id.lblProgrammeOriginalName);
        programmeSeriesInfoLayout = (LinearLayout) programmesListing.findViewById(R.id.seriesInfoLayout);
        imgBtnSubtitles = (ImageView) programmesListing.findViewById(R.id.iv_subtitles);
        credits = (LinearLayout) programmesListing.findViewById(R.id.credits_layout);
        progress = programmesListing.findViewById(R.id.progressBar);

        scroller = findViewById(R.id.credits_scroll);
        imgBtnMultipleAudio = (ImageView) programmesListing.findViewById(R.id.iv_multiple_audio);

        scroller.setOnTouchListener(scrollListener);

        programmesListing.hardUnlock();
        UrlImageViewHelper.setUrlDrawable(channelLogo, getChannelLogo());

        Channel channel;
        // These early returns leave the panel unlocked with only the logo set; nothing below runs.
        if (EPGData.channelMap == null) {
            return;
        }

        // Not every id is a key of the channel map. The channel lookup falls back to treating the
        // id as an EPG id.
        if (EPGData.channelMap.get(channelId) == null) {
            channel = getChannelByEpgId(channelId);
        } else {
            channel = EPGData.channelMap.get(channelId);
        }

        if (channel == null) {
            return;
        }

        if (channel != null && channel.hasSubtitles()) {
            imgBtnSubtitles.setVisibility(View.VISIBLE);

            Logger.e("MobileTVMainActivity", "Adding subtitles to array:" + subtitlesKeys);
            // The lists live across calls. They are cleared so that tracks from the previously
            // shown channel do not remain.
            if (subtitlesKeys == null)
                subtitlesKeys = new ArrayList<>();
            else
                subtitlesKeys.clear();

            if (subtitlesUrls == null)
                subtitlesUrls = new ArrayList<>();
            else
                subtitlesUrls.clear();
            Logger.e("MobileTVMainActivity", "Adding subtitles to array:" + subtitlesKeys);


            // Keys and URLs are added in pairs, so the same index in both lists always refers to
            // one subtitle track.
            if (channel.getAssets().linear.closed_captions.subtitle_albanian != null) {
                subtitlesKeys.add("alb");
                subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_albanian);
            }
            if (channel.getAssets().linear.closed_captions.subtitle_serbian != null) {
                subtitlesKeys.add("srp");
                subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_serbian);
            }
            if (channel.getAssets().linear.closed_captions.subtitle_macedonian != null) {
                subtitlesKeys.add("mkd");
                subtitlesUrls.add(channel.getAssets().linear.closed_captions.subtitle_macedonian);
            }

            Logger.e("MobileTVMainActivity", "Adding subtitles to array size:" + subtitlesKeys.size());


        } else {

            if (imgBtnSubtitles != null)
                imgBtnSubtitles.setVisibility(View.GONE);

        }

        if (catchupMore != null) {
            if (channel != null && channel.isCatchupEnabled()) {
                catchupMore.setVisibility(View.VISIBLE);
            } else {
                catchupMore.setVisibility(View.GONE);
            }
        }


        final Channel finalChannel = channel;

        isRadio = channel.isRadio();

        if (isRadio) {

            UrlImageViewHelper.loadUrlDrawable(this, channel.getPosterUrl(), new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // The callback can arrive after the channel has changed. Artwork is applied
                    // only if the loaded URL still matches this channel's poster, so a slow load
                    // for an earlier channel cannot overwrite it.
                    if (!TextUtils.isEmpty(url) && url.equals(finalChannel.getPosterUrl())) {
                        playerView.setDefaultArtwork(loadedBitmap);
                        // Radio has no picture, so the surface is hidden to let the poster artwork
                        // show. The non-radio branch below restores both.
                        playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
                    }
                }
            });


        } else {
            playerView.setDefaultArtwork(null);
            playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
        }

        // With no offset and no catchup programme, the panel shows the current programme from
        // today's schedule.
        if (timeInPast == 0 && catchupData == null) {
            firstProgramme = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
        } else {
            long now = System.currentTimeMillis() / 1000;
            long timeInPastSeconds = now - timeInPast;
            // The stored catchup programme is reused only if the rewound moment falls inside it.
            // For example, with now = 10,000 s and timeInPast = 600, the target is 9,400, which
            // lies inside a catchup item running 9,000 to 9,600. Otherwise the programme is looked
            // up again at that offset.
            boolean inside = catchupData != null && catchupData.start <= timeInPastSeconds && catchupData.stop >= timeInPastSeconds;

            if (inside) {
                firstProgramme = catchupData;
            } else {
                firstProgramme = Utilities.getFirstProgrammeItem(channel, timeInPast);
            }

        }

        currentProgrammeItem = firstProgramme;
        if (currentProgrammeItem != null) {
            previousProgramme = currentProgrammeItem.getPreviousProgramme();
            nextProgramme = currentProgrammeItem.getNextProgramme();
        }

        // This placeholder value is always replaced, either by 0 when there is no programme or by
        // the computed progress further down.
        currentProgrammeProgress.setPercent(98);

        // With no programme data the shelf is locked, progress is disabled, and share and seek
        // controls are hidden with their listeners removed. The title falls back to the channel
        // name.
        if (firstProgramme == null) {
            currentProgrammeTitle.setText(channel.name);
            currentProgrammeDuration.setText("");
            currentProgrammeStart.setText("--:--");
            if (currentProgrammeEnd != null) {
                currentProgrammeEnd.setText("--:--");
            }
            // This pairs with hardUnlock above, which runs on every call, so a channel that does
            // have data unlocks the shelf again.
            programmesListing.hardLock();
            currentProgrammeProgress.setPercent(0);
            currentProgrammeProgress.disable();

            startOver.setVisibility(View.INVISIBLE);
            if (fbShare != null) {
                fbShare.setVisibility(View.INVISIBLE);
                fbShare.setOnClickListener(null);
            }

            if (twitterShare != null) {
                twitterShare.setVisibility(View.INVISIBLE);
                twitterShare.setOnClickListener(null);
            }


            if (iv30sBackward != null) {
                iv30sBackward.setVisibility(View.GONE);
            }
            if (iv30sForward != null) {
                iv30sForward.setVisibility(View.GONE);
            }

            return;
        }

        // The 30-second skip buttons are offered only when the programme's channel allows catchup.
        // Otherwise they are hidden and their listeners dropped.
        if (currentProgrammeItem != null && currentProgrammeItem.channel != null && currentProgrammeItem.channel.isCatchupEnabled()) {

            if (iv30sBackward != null && iv30sForward != null) {

                iv30sBackward.setVisibility(View.VISIBLE);
                iv30sForward.setVisibility(View.VISIBLE);

                iv30sBackward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player == null)
                            return;
                        int streamType = getStreamType();
                        // never true, so the catchup stream is always restarted below
                        if (streamType != streamType) {
                            long newPosition = Math.max(player.getCurrentPosition() - 30000, 0);
                            player.getCurrentWindowIndex();
                            player.seekTo(newPosition);

                            if (!isCatchup()) {
                                updateCatchupData(currentProgrammeItem, true);
                            } else {

                                long startTimeSec = getPlayerWindowStartTimeSeconds();
                                if ((previousProgramme != null) &&
                                        ((currentProgrammeItem.start > startTimeSec) || (previousProgramme.stop >= startTimeSec - 100))
                                        ) {
                                    timeInPast = (System.currentTimeMillis() / 1000) - previousProgramme.stop;
                                    startStreamByChannelId(previousProgramme.channel.id, (timeInPast + 30));
                                }

                            }
                        } else {
                            // Stepping back adds 30 seconds to the offset from live and restarts
                            // the stream at the new offset. The previous programme is handed to
                            // updateCatchupData.
                            timeInPast += 30;
                            updateCatchupData(currentProgrammeItem.getPreviousProgramme(), true);

                            startStreamByChannelId(getChannelId(), timeInPast);
                        }
                    }
                });

                // While playing live there is nothing ahead to skip to, so only the backward
                // button stays visible.
                if (!isCatchup())
                    iv30sForward.setVisibility(View.GONE);

                iv30sForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (player == null)
                            return;
                        int streamType = getStreamType();

                        // never true, so the catchup stream is always restarted below
                        if (streamType != streamType) {
                            long newPosition = player.getDuration();
                            Math.min(player.getCurrentPosition() + 30000, newPosition);
                            player.getCurrentTimeline().getWindowCount();
                            player.getCurrentWindowIndex();

                            long startTimeSec = getPlayerWindowStartTimeSeconds();
                            timeInPast = (System.currentTimeMillis() / 1000) - startTimeSec + 10;
                            Logger.e("MobileTVMainActivity", "Time in past:" + timeInPast);
                            startStreamByChannelId(currentProgrammeItem.channel.id, timeInPast);
                        } else {
                            // Stepping forward removes 30 seconds. Reaching zero or below means
                            // live: catchup data is cleared, the forward button is hidden and the
                            // back-to-live action is triggered before the stream restarts at
                            // offset 0.
                            timeInPast -= 30;
                            if (timeInPast <= 0) {
                                timeInPast = 0;
                                resetCatchupData();
                                hideForwardButton();
                                backToLive.performClick();
                                backToLive.setVisibility(View.GONE);
                            } else {
                                updateCatchupData(currentProgrammeItem.getNextProgramme(), false);
                            }
                            startStreamByChannelId(getChannelId(), timeInPast);

                        }
                    }
                });
            }
        } else {

            if (iv30sBackward != null && iv30sForward != null) {
                iv30sBackward.setVisibility(View.GONE);
                iv30sForward.setVisibility(View.GONE);
                iv30sBackward.setOnClickListener(null);
                iv30sForward.setOnClickListener(null);
            }
        }

        //Facebook share button Start
        if (fbShare != null) {
            if (App.showFBShare()) {
                if (firstProgramme != null && firstProgramme.getShareUrl() != null) {
                    fbShare.setVisibility(View.VISIBLE);
                    final ProgrammeItem finalFirstProgramme = firstProgramme;
                    fbShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareLinkContent linkContent = finalFirstProgramme.getShareLinkContent();
                            if (linkContent == null)
                                return;

                            ShareDialog shareDialog = new ShareDialog(MainActivity.this);
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                shareDialog.show(linkContent);
                            }

                        }
                    });
                } else {
                    fbShare.setVisibility(View.GONE);
                }
            } else {
                fbShare.setVisibility(View.GONE);
            }


        }
        //Facebook share button End

        //Twitter share button Start
        if (twitterShare != null) {
            // Unlike the Facebook branch, firstProgramme is not null-checked here. It relies on
            // the return above for the no-programme case.
            if (App.showTwitterShare() && firstProgramme.getShareUrl() != null) {
                twitterShare.setVisibility(View.VISIBLE);
                final ProgrammeItem finalProgrammeItem = firstProgramme;
                twitterShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalProgrammeItem.getTwitterBuilder(MainActivity.this).show();
                    }
                });
            } else
                twitterShare.setVisibility(View.GONE);
        }
        //Twitter share button End

        startOver.setVisibility(View.VISIBLE);

        currentProgrammeProgress.applyBrandingForProgressRemainingTime();

        // Only catchup channels get a draggable bar. Others show progress only, with the listener
        // removed so stale seeks cannot fire.
        if (channel.isCatchupEnabled()) {
            currentProgrammeProgress.applyBrandingForCatchupChannels();
            currentProgrammeProgress.enable();
            currentProgrammeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Any movement of the bar keeps the drawer from auto-hiding while the user
                    // drags.
                    Drawer.restartTimer();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    final long now = System.currentTimeMillis() / 1000;
                    final long length = currentProgrammeItem.stop - currentProgrammeItem.start;

                    // The seek bar position is a percentage of the programme, so desired = start +
                    // length * progress / 100. For example, with start = 1,000, stop = 4,600 and
                    // progress 25, length is 3,600 and desired is 1,900 (epoch seconds).
                    final long desired = (long) (1.0 * (double) (length * seekBar.getProgress()) / 100.0) + currentProgrammeItem.start;
                    videoIsPaused = false;
                    pause.setImageResource(R.drawable.channel_pause);
                    pausedAt = 0;
                    // A position at or beyond now cannot be replayed. The bar snaps back to the
                    // live percentage, and the stream restarts live only if a catchup programme
                    // was playing.
                    if (desired >= now) {
                        currentProgrammeProgress.setPercent((float) (now - currentProgrammeItem.start) / (float) length * (float) 100);

                        if (catchupData != null) {
                            startStreamByChannelId(getChannelId());
                        }

                        return;
                    }

                    // The catchup programme is recorded before the stream restarts, so the next
                    // quick-look refresh keeps showing this programme.
                    catchupData = currentProgrammeItem;
                    // The offset is measured back from now. Continuing the example, with now =
                    // 3,000 the offset is 1,100 seconds. The same value is passed to the cast
                    // receiver's seek.
                    timeInPast = now - desired;
                    startStreamByChannelId(getChannelId(), timeInPast);

                    if (IS_CASTING) {
                        remoteMediaClient.seek(timeInPast);
                        pause.setImageResource(R.drawable.channel_pause);
                    }
                }
            });
        } else {
            currentProgrammeProgress.applyBrandingForNonCatchupChannels();
            currentProgrammeProgress.disable();
            currentProgrammeProgress.setOnSeekBarChangeListener(null);
        }


        UrlImageViewHelper.setUrlDrawable(programmeImage, firstProgramme.getImageUri());
        currentProgrammeTitle.setText(firstProgramme.title);

        // The HRT build shows a start-to-end range in one field; other builds show only the start
        // here and the end in a separate field.
        if (App.getCurrentType() == App.Type.HRT) {
            currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm")
                    + " - " + Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
        } else {
            currentProgrammeStart.setText(Utilities.getLocalTime(firstProgramme.start, "HH:mm"));
        }
        if (currentProgrammeEnd != null) {
            currentProgrammeEnd.setText(Utilities.getLocalTime(firstProgramme.stop, "HH:mm"));
        }

        // Progress is computed with the offset so that a rewound stream shows its own position,
        // not the live one.
        if (!videoIsPaused) {
            currentProgrammeProgress.setPercent(currentProgrammeItem.getProgressWithOffset(timeInPast));
        }

        // Duration is shown in whole minutes, truncated; for example, 5,430 seconds shows as 90'.
        int durationInMinutes = (int) ((firstProgramme.stop - firstProgramme.start) / 60);
        currentProgrammeDuration.setText(durationInMinutes + "'");
        programmeDescription.setText(firstProgramme.description);
        programmeDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        programmeDescription.setLineSpacing(0, (float) 1);

        if (firstProgramme.starRatingExists()) {
            programmeStarRating.setText(firstProgramme.starRating);
            programmeStarRating.setVisibility(View.VISIBLE);
            programmeStarRatingLabel.setVisibility(View.VISIBLE);
        } else {
            programmeStarRating.setVisibility(View.GONE);
            programmeStarRatingLabel.setVisibility(View.GONE);
        }

        UrlImageViewHelper.setUrlDrawable(programmeIcon, firstProgramme.getCategoryIconUrl());
        if (firstProgramme.emptyGenres) {
            // With no genres loaded, LoadGenres fills the type label later. Otherwise the names
            // are built from the genres already present.
            new LoadGenres().execute(firstProgramme, programmeType, null, programmeIcon);
        } else {
            programmeType.setText(FiltersHelper.getGenreNamesString(firstProgramme.genres));
        }

        // Age ratings of zero or below are treated as absent.
        if (firstProgramme.ageRatingInt <= 0) {
            programmeRating.setVisibility(View.GONE);
        } else {
            programmeRating.setVisibility(View.VISIBLE);
            programmeRating.setText(firstProgramme.ageRatingInt + "+");
        }

        if (firstProgramme.seriesInfoNotExists()) {
            programmeSeriesInfoLayout.setVisibility(View.GONE);
        } else {
            programmeSeriesInfoLayout.setVisibility(View.VISIBLE);

            if ((firstProgramme.seasonNum != null) && (!firstProgramme.seasonNum.isEmpty()) && (programmeSeasonNumber != null)) {
                programmeSeasonNumber.setText("");
                programmeSeasonNumber.setText("Sezona: " + firstProgramme.seasonNum);
                programmeSeasonNumber.setVisibility(View.VISIBLE);
            } else {
                programmeSeasonNumber.setVisibility(View.GONE);
            }

            if ((firstProgramme.episodeNum != null) && (!firstProgramme.episodeNum.isEmpty()) && (programmeEpisodeNumber != null)) {
                programmeEpisodeNumber.setText("");
                programmeEpisodeNumber.setText("Epizoda: " + firstProgramme.episodeNum);
                programmeEpisodeNumber.setVisibility(View.VISIBLE);
            } else {
                programmeEpisodeNumber.setVisibility(View.GONE);
            }

            if ((firstProgramme.partNum == null) || (firstProgramme.partNum.isEmpty()) || (firstProgramme.partsNum == null) || (firstProgramme.partsNum.isEmpty())) {
                programmeParts.setVisibility(View.GONE);
            } else {
                // A part count of exactly 1 is hidden, since "1/1" says nothing. partsNum must be
                // a number here or Integer.valueOf throws.
                if ((programmeParts != null) && (Integer.valueOf(firstProgramme.partsNum) != 1)) {
                    programmeParts.setText(L10N.getTarget("epg/lbl_program_part", "Part") + ": " + firstProgramme.partNum + "/" + firstProgramme.partsNum);
                    programmeParts.setVisibility(View.VISIBLE);
                } else {
                    programmeParts.setVisibility(View.GONE);
                }
            }
        }

        if ((firstProgramme.originalTitle == null) || (TextUtils.isEmpty(firstProgramme.originalTitle))) {
            programmeOriginalName.setVisibility(View.GONE);
        } else {
            // The year is appended only when it is non-zero; otherwise the text ends with ", ".
            programmeOriginalName.setText(firstProgramme.originalTitle + ", " + ((firstProgramme.date != 0) ? firstProgramme.date : ""));
            programmeOriginalName.setVisibility(View.VISIBLE);
        }

        if ((firstProgramme.episodeName == null) || (firstProgramme.episodeName.isEmpty())) {
            programmeEpisodeName.setVisibility(View.GONE);
        } else {
            programmeEpisodeName.setText(firstProgramme.episodeName);
            programmeEpisodeName.setVisibility(View.VISIBLE);
        }

        mCredits = credits;
        mProgramme = firstProgramme;
        progress = progress;
        // The flags are reset before each load. On the async path emptyCredits stays true until
        // LoadCredits fills in the credits.
        emptyCredits = true;
        filledCredits = false;

        if (mProgramme.emptyCredits) {
            // The progress view stays up until the credits arrive from LoadCredits.
            showProgress();
            new LoadCredits().execute(firstProgramme, null, MainActivity.this);
        } else {
            emptyCredits = false;
            fillCredits();
        }
        Logger.e("MobileTVMainActivity", "Leaving initQuickLook");
        videoUrl = getStreamUrl();
        movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, getChannelName());
        movieMetadata.addImage(new WebImage(Uri.parse(getChannelLogo())));
        if (firstProgramme.title != null &&
                !firstProgramme.title.isEmpty()) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, firstProgramme.title);
        }
        // The cast item is always described as a live stream of unknown content type, with the
        // channel as title and the programme as subtitle.
        mediaInfo = new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("video/x-unknown")
                .setMetadata(movieMetadata)
                .build();
        mediaItem = new MediaQueueItem.Builder(mediaInfo)
                .build();
        //Casting
        if ((mCastContext != null) && (mCastContext.getSessionManager().getCurrentCastSession() != null) &&
                (mCastContext.getSessionManager().getCurrentCastSession().isConnected())) {
            // IS_CASTING is static and is only set true here; it is never cleared in this method.
            IS_CASTING = true;
            if (remoteMediaClient == null) {
                remoteMediaClient = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            }
        }

        if (IS_CASTING) {
            // The receiver's play state decides the pause icon, so the button matches what the
            // cast device is doing.
            remoteMediaClient.queueInsertAndPlayItem(mediaItem, 1, null);
            pausePlay();
            if (remoteMediaClient.isPlaying()) {
                pause.setImageResource(R.drawable.channel_pause);
            } else {
                pause.setImageResource(R.drawable.channel_play);
            }
        }
        // PVR needs both the stored global flag and the channel's own NPVR setting equal to "1".
        boolean npvrEnabled = App.getStorage().readBoolean("npvrEnabled", false);
        if (npvrEnabled) {
            if ((mChannel != null) && (mChannel.getNpvr() != null) && (mChannel.getNpvr().getEnabled() != null) && "1".equals(mChannel.getNpvr().getEnabled())) {
                initPVR();
            }
        }
    }
}
