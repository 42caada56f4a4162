/*
 * Shows a popup listing the tracks of one renderer from ExoPlayer's mapped track info and turns a
 * click into a setting on a DefaultTrackSelector. showSelectionDialog stores the track info and
 * renderer index and flags which groups can adapt. It then builds the rows (an Auto row when the
 * renderer index is 0, then each group's tracks by ascending bitrate) and opens the popup over the
 * anchor. onClick updates the disabled flag and override, pushes both to the selector, refreshes
 * check marks and dismisses the popup. onClick and updateViews read the state left by the last
 * showSelectionDialog, so that method must run first.
 */
package co.quarevio.hometv.player.exo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import co.quarevio.hometv.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for displaying track selection dialogs.
 */
public final class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener
{
    private static final String TAG = "TrackSelectionHelper";

    private static final TrackSelection.Factory FIXED_FACTORY
            = new FixedTrackSelection.Factory();
    private static final TrackSelection.Factory RANDOM_FACTORY
            = new RandomTrackSelection.Factory();

    private final DefaultTrackSelector selector;
    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    private MappingTrackSelector.MappedTrackInfo trackInfo;
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    /**
     * Per group, true only when an adaptive factory was supplied, the renderer reports adaptive
     * support and the group holds more than one track. For such groups, onClick toggles tracks in
     * and out of the override instead of replacing it.
     */
    private boolean[] trackGroupsAdaptive;
    /**
     * Set only when the last track is removed from an adaptive override; handed to
     * setRendererDisabled on every click.
     */
    private boolean isDisabled;
    /**
     * Null means Auto: no override exists, and the selector's overrides for this renderer are
     * cleared.
     */
    private DefaultTrackSelector.SelectionOverride override;

    private CheckedTextView disableView;

    private CheckedTextView defaultView;
    private CheckedTextView enableRandomAdaptationView;
    private CheckedTextView[][] trackViews;
    /**
     * Original (unsorted) track indices of the last clicked video and audio rows; -1 leaves every
     * video row unchecked until a click.
     */
    private int selectedVideoTrackIndex = -1;
    private int selectedAudioTrackIndex = 0;
    /**
     * Kept across show calls and only recreated after removeSelectionDialog has nulled it; onClick
     * dismisses it but keeps the instance.
     */
    PopupWindow popup;
    /**
     * @param selector                          The selector.
     * @param adaptiveVideoTrackSelectionFactory A factory for creating selections that contain
     *                                          video tracks from multiple mTrackGroups available to adapt between. If
     *                                          null then no track group is treated as adaptive.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector,
                                TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }

    /**
     * Shows a popup window for the given renderer.
     *
     * @param activity The parent activity.
     * @param title Not used.
     * @param trackInfo The mapped track info.
     * @param rendererIndex The renderer index.
     * @param v The view for which the popup should be displayed
     */
    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo,
                                    int rendererIndex,
                                    View v) {
        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;

        trackGroups = trackInfo.getTrackGroups(rendererIndex);

        trackGroups.get(0);

        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            trackGroupsAdaptive[i] = adaptiveVideoTrackSelectionFactory != null
                    && trackInfo.getAdaptiveSupport(rendererIndex, i, false)
                    != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    && trackGroups.get(i).length > 1;
        }
        if(popup == null) {
            popup = new PopupWindow(activity);
        }
        View popupView = buildView(activity);
        // Measuring with unspecified specs gives the content's natural height. The negative y
        // offset below uses it so the popup's bottom edge lines up with the anchor's bottom
        // instead of hanging under it.
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(specWidth, specHeight);
        popup.setContentView(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        int offsetY = -popupView.getMeasuredHeight();
        popup.showAsDropDown(v, 0, offsetY);
    }

    public void removeSelectionDialog()
    {
        if(popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    // Internal methods
    @SuppressLint("ResourceType")
    private View buildView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.track_selection_dialog, null);

        ViewGroup root = (ViewGroup) view.findViewById(R.id.root);

        // Resolves the theme's selectableItemBackground resource for the row backgrounds, 0 when
        // the theme lacks it; the TypedArray must be recycled after reading.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
        new int[]{android.R.attr.selectableItemBackground});
        int itemBackground = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();

        // Video track selection
        if(rendererIndex == 0) {
            defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
            defaultView.setBackgroundResource(itemBackground);
            defaultView.setTextColor(Color.WHITE);
            defaultView.setText(R.string.selection_auto);
            defaultView.setFocusable(true);
            defaultView.setOnClickListener(this); // Invoke onClick for "Auto" option
            root.addView(inflater.inflate(R.layout.list_divider, root, false));
            root.addView(defaultView);
        }

        // Rows are stored by group and by original track index. Tags, check states and the
        // selector therefore all use the indices from trackInfo, not the sorted display order.
        trackViews = new CheckedTextView[trackGroups.length][];

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);

            Format[] tracks = new Format[group.length];
            group.getFormat(0);
            for(int k = 0; k < group.length; k++) {
                tracks[k] = group.getFormat(k);
            }
            try {
                // Arrays.asList is backed by tracks, so sorting reorders the array itself:
                // bitrates 3000k, 800k and 1500k end up as 800k, 1500k, 3000k. If sorting throws,
                // the failure is logged and the array keeps whatever order it has.
                List<Format> tracksList = Arrays.asList(tracks);
                Collections.sort(tracksList, new Comparator<Format>() {
                    @Override
                    public int compare(Format r1, Format r2) {
                        if (r2.bitrate > r1.bitrate) {
                            return -1;
                        } else if (r2.bitrate == r1.bitrate) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG,"Sorting collections exception: " + e);
            }
            // This rebuilt group only sets the display order; selector indices still come from
            // trackGroups.
            group = new TrackGroup(tracks);

            boolean trackGroupAdaptive = trackGroupsAdaptive[groupIndex];
            trackViews[groupIndex] = new CheckedTextView[group.length];
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (trackIndex == 0) {
                    View divider = inflater.inflate(R.layout.list_divider, root, false);
                    root.addView(divider);
                }
                int trackViewLayoutId = android.R.layout.simple_list_item_single_choice;
                CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root,
                        false);
                trackView.setBackgroundResource(itemBackground);
                trackView.setTextColor(Color.WHITE);
                trackView.setText(buildTrackName(group.getFormat(trackIndex)));
                // Maps the displayed row back to its position in the unsorted group: in a group
                // [3000k, 800k], the 800k row shows first but keeps original index 1.
                int originalTrackIndex = trackGroups.get(groupIndex).indexOf(group.getFormat(trackIndex));

                // Only tracks the renderer reports as handled become clickable and get a (group,
                // track) tag. Other rows stay disabled, so onClick only ever sees tagged rows or
                // the Auto row.
                if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, originalTrackIndex)
                        == RendererCapabilities.FORMAT_HANDLED) {
                    trackView.setFocusable(true);
                    trackView.setTag(Pair.create(groupIndex, originalTrackIndex));
                    trackView.setOnClickListener(this);
                } else {
                    trackView.setFocusable(false);
                    trackView.setEnabled(false);
                }
                trackViews[groupIndex][originalTrackIndex] = trackView;
                root.addView(trackView);
            }
        }

        updateViews();

        return view;
    }

    /**
     * For renderer 0, Auto is checked when the renderer is enabled and no override exists. A track
     * row is checked only when the override targets its group, contains it and it is the last
     * clicked video track. For other renderers with no override, every row of the group whose
     * index equals selectedAudioTrackIndex is checked. With an override, the same three tests
     * apply using the audio index.
     */
    private void updateViews() {
        if(rendererIndex == 0) {
            defaultView.setChecked(!isDisabled && override == null);
            for (int i = 0; i < trackViews.length; i++) {
                for (int j = 0; j < trackViews[i].length; j++) {
                    trackViews[i][j].setChecked(override != null
                            && override.groupIndex == i && override.containsTrack(j)
                        && j == selectedVideoTrackIndex);
                }
            }
        }
        else {
            for (int i = 0; i < trackViews.length; i++) {
                for (int j = 0; j < trackViews[i].length; j++) {
                    if (override == null) {
                        trackViews[i][j].setChecked(i == selectedAudioTrackIndex);
                    } else {
                        trackViews[i][j].setChecked(override.groupIndex == i && override.containsTrack(j)
                            && j == selectedAudioTrackIndex);
                    }

                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Log.e(TAG, "Dialog onClick:" + dialog);
    }

    /**
     * Auto clears the override. A track click records its index and, unless its group is adaptive
     * and already overridden, replaces the override with that single track. In an adaptive group
     * it toggles the track instead: with override {0, 2}, a click on 2 gives {0}. Clicking 0 then
     * clears the override and disables the renderer.
     */
    @Override
    public void onClick(View v)
    {
        Log.e(TAG, "View.OnClickListener view:" + v);
        if (v == defaultView) {
            isDisabled = false;
            override = null;
        } else {
            isDisabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) v.getTag();
            int groupIndex = tag.first;
            int trackIndex = tag.second;
            if(rendererIndex == 0)
                selectedVideoTrackIndex = trackIndex;
            else
                selectedAudioTrackIndex = trackIndex;
            if (!trackGroupsAdaptive[groupIndex] || override == null
                    || override.groupIndex != groupIndex) {
                override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
            } else {
                // The group being modified is adaptive and we already have a non-null override.
                boolean isEnabled = override.containsTrack(trackIndex);
                int overrideLength = override.length;
                if (isEnabled) {
                    // Remove the track from the override.
                    if (overrideLength == 1) {
                        // The last track is being removed, so the override becomes empty.
                        override = null;
                        isDisabled = true;
                    } else {
                        setOverride(groupIndex, getTracksRemoving(override, trackIndex), false);
                    }
                } else {
                    // Add the track to the override.
                    setOverride(groupIndex, getTracksAdding(override, trackIndex), false);
                }
            }
        }
        // The disabled flag is applied first; then the override is set or, when null, every
        // override for this renderer is cleared, before the check marks are refreshed.
        selector.setRendererDisabled(rendererIndex, isDisabled);
        if (override != null) {
            selector.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            selector.clearSelectionOverrides(rendererIndex);
        }
        updateViews();
        if(popup != null)
            popup.dismiss();
    }

    // Internal methods
    private void setOverride(int group, int[] tracks, boolean enableRandomAdaptation) {
        override = new DefaultTrackSelector.SelectionOverride(group, tracks);
    }

    /**
     * Copies the override's tracks into an array one longer and appends the new one: [0, 2] plus 1
     * gives [0, 2, 1].
     */
    private static int[] getTracksAdding(DefaultTrackSelector.SelectionOverride override, int addedTrack) {
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = addedTrack;
        return tracks;
    }

    /**
     * Copies every track except removedTrack into an array one shorter: [0, 2, 1] minus 2 gives
     * [0, 1]. The track must be present, which onClick checks with containsTrack before calling.
     */
    private static int[] getTracksRemoving(DefaultTrackSelector.SelectionOverride override, int removedTrack) {
        int[] tracks = new int[override.length - 1];
        int trackCount = 0;
        for (int i = 0; i < tracks.length + 1; i++) {
            int track = override.tracks[i];
            if (track != removedTrack) {
                tracks[trackCount++] = track;
            }
        }
        return tracks;
    }

    /**
     * Video and non-audio tracks are labelled by height and bitrate, audio tracks by language; an
     * empty label becomes "unknown".
     */
    private static String buildTrackName(Format format) {
        String trackName;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName = buildBitrateString(format);
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            trackName = buildLanguageString(format);
        } else {
            trackName = buildBitrateString(format);
        }
        String result = trackName.length() == 0
                ? "unknown" : trackName;
        return result;
    }

    /**
     * Gives, for example, "1280x720", or an empty string when either dimension is unset (-1).
     */
    private static String buildResolutionString(Format format) {
        return format.width != -1 && format.height != -1
                ? format.width + "x" + format.height : "";
    }

    private static String buildAudioPropertyString(Format format) {
        return format.channelCount != -1 && format.sampleRate != -1
                ? format.channelCount + "ch, " + format.sampleRate + "Hz" : "";
    }

    /**
     * An empty code or "und" (undetermined) yields an empty string, which buildTrackName shows as
     * "unknown".
     */
    private static String buildLanguageString(Format format) {
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
                : format.language;
    }

    /**
     * Height 720 and bitrate 2500000 give "720p (2500k)". The bitrate is rounded to whole
     * kilobits, and with no positive height only the bitrate part remains.
     */
    private static String buildBitrateString(Format format) {
        String bitrateString = format.bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "(%.0fk)", (float) format.bitrate / 1000f);
        return format.height > 0 ? format.height + "p " + bitrateString : bitrateString;
    }

    private static String joinWithSeparator(String first, String second) {
        // Joins two parts with ", ", dropping the separator when either side is empty.
        return first.length() == 0 ? second : (second.length() == 0 ? first : (first + ", " + second));
    }

    private static String buildTrackIdString(Format format) {
        return format.id == null ? "" : ("id:" + format.id);
    }

    /**
     * Passes C.TRACK_TYPE_AUDIO as the renderer index to getTrackGroups and returns the number of
     * groups there; null track info gives 0.
     */
    public int getAudioTrackCount(MappingTrackSelector.MappedTrackInfo mappedTrackInfo)
    {
        if (mappedTrackInfo != null) {
            return mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_AUDIO).length;
        }
        else {
            return 0;
        }
    }
}
